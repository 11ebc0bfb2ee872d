/*
 * Shows a single-button alert. The title and message are captured at construction and copied into
 * the popup_alert layout when the dialog is first created. A tap on OK runs the optional listener
 * and then dismisses the dialog.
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

public class DialogAlert extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button ok;
    public TextView title;
    public TextView message;
    public String titleString;
    public String messageString;
    public View.OnClickListener okOnClickListener, noOnClickListener, lol;

    public DialogAlert(Activity activity, String titleString, String messageString) {
        super(activity);
        this.activity = activity;
        this.titleString = titleString;
        this.messageString = messageString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is added; the findViewById calls below also need the layout to be set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_alert);
        ok = (Button) findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);

        title = (TextView) findViewById(R.id.text_title);
        message = (TextView) findViewById(R.id.txt_message);

        title.setText(titleString);
        message.setText(messageString);
    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed at the end whichever view was clicked. The extra dismiss after
        // OK does no harm, because dismissing a closed dialog does nothing.
        switch (v.getId()) {
            case R.id.btn_ok:
                if (okOnClickListener != null)
                    okOnClickListener.onClick(v);
                dismiss();
                break;
        }

        dismiss();
    }

    public void setOkOnClick(View.OnClickListener okOnClickListener) {
        this.okOnClickListener = okOnClickListener;
    }

}
