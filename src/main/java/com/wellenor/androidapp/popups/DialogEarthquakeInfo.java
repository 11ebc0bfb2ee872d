/*
 * Shows a one-button info dialog on the popup_earthquake_info layout, with the title and message
 * given at construction. When the info button is tapped, it calls the optional infoOnClickListener
 * and closes. It works like DialogAlert except for the layout and the button id.
 */
package com.wellenor.androidapp.popups;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wellenor.androidapp.R;

public class DialogEarthquakeInfo extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button info;
    public TextView title;
    public TextView message;
    public String titleString;
    public String messageString;
    public View.OnClickListener infoOnClickListener, noOnClickListener, lol;

    public DialogEarthquakeInfo(Activity activity, String titleString, String messageString) {
        super(activity);
        this.activity = activity;
        this.titleString = titleString;
        this.messageString = messageString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is requested before setContentView, as the window requires; the lookups below
        // depend on the layout already being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_earthquake_info);
        info = (Button) findViewById(R.id.btn_info);
        info.setOnClickListener(this);

        title = (TextView) findViewById(R.id.text_title);
        message = (TextView) findViewById(R.id.txt_message);

        title.setText(titleString);
        message.setText(messageString);
    }

    @Override
    public void onClick(View v) {

        // The listener runs before dismissal, so it can still use the dialog's views. Every click
        // path ends with the dialog closed.
        switch (v.getId()) {
            case R.id.btn_info:
                if (infoOnClickListener != null)
                    infoOnClickListener.onClick(v);
                dismiss();
                break;
        }

        dismiss();
    }

    public void setInfoOnClick(View.OnClickListener infoOnClickListener) {
        this.infoOnClickListener = infoOnClickListener;
    }

}
