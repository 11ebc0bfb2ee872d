package com.wellenor.androidapp.Utility.Models;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Util {


    /**
     * Read once at class load and used for each API-level branch below.
     */
    public static final int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * View.setBackground only exists from JELLY_BEAN, so older devices take the deprecated setter.
     * d is a drawable resource id.
     */
    public static void setBackground(Context c, View v, int d) {
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(ContextCompat.getDrawable(c, d));
        } else {
            v.setBackground(ContextCompat.getDrawable(c, d));
        }
    }

    /**
     * Resources.getColor(int) is deprecated from M on, so newer devices go through ContextCompat.
     */
    public static void setTextColor(Context c, Button b, int d ){
        if (sdk < android.os.Build.VERSION_CODES.M) {
            b.setTextColor(c.getResources().getColor(d));
        } else {
            b.setTextColor(ContextCompat.getColor(c, d));
        }
    }

    public static void setTextColor(Context c, TextView t, int d){
        if (sdk < android.os.Build.VERSION_CODES.M) {
            t.setTextColor(c.getResources().getColor(d));
        } else {
            t.setTextColor(ContextCompat.getColor(c, d));
        }
    }
}
