/*
 * Applies backgrounds and text colours to views, choosing the framework call by the device API
 * level held in sdk.
 */
package com.wellenor.androidapp.Utility.Models;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Util {


    /**
     * Read once at class load; every helper compares against this value instead of querying Build
     * again.
     */
    public static final int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * View.setBackground only exists from JELLY_BEAN, so older devices take the deprecated setter.
     */
    public static void setBackground(Context c, View v, int drawableId) {
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(ContextCompat.getDrawable(c, drawableId));
        } else {
            v.setBackground(ContextCompat.getDrawable(c, drawableId));
        }
    }

    public static void setTextColor(Context c, Button b, int colorId ){
        // Below M the Resources.getColor(int) overload is used; from M on, ContextCompat.getColor
        // resolves the colour against the context's theme.
        if (sdk < android.os.Build.VERSION_CODES.M) {
            b.setTextColor(c.getResources().getColor(colorId));
        } else {
            b.setTextColor(ContextCompat.getColor(c, colorId));
        }
    }

    public static void setTextColor(Context c, TextView t, int colorId){
        // Same API-level split as the Button overload, applied to any TextView.
        if (sdk < android.os.Build.VERSION_CODES.M) {
            t.setTextColor(c.getResources().getColor(colorId));
        } else {
            t.setTextColor(ContextCompat.getColor(c, colorId));
        }
    }
}
