/*
 * Shows the popup_ask layout as a focusable PopupWindow, centred in the anchor's window as soon as
 * the object is constructed.
 */
package com.wellenor.androidapp.popups;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.wellenor.androidapp.R;

public class PopUpAsk {

    public View view;

    public PopUpAsk(final AppCompatActivity activity, View anchor) {
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so its size comes from the WRAP_CONTENT values
        // passed to PopupWindow and not from the layout's root parameters.
        View popupView = inflater.inflate(R.layout.popup_ask, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);

        // The anchor only supplies the window token. Gravity.CENTER with zero offsets centres the
        // popup in that window.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // any touch on the popup closes it
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

    }

}
