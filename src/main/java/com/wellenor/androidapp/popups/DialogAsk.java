/*
 * Shows a yes/no question on the popup_ask layout. The title and message are captured at
 * construction and shown in onCreate. Each button runs its optional listener and then the dialog
 * closes. Listeners can be set before or after show, since they are read only when a button is
 * clicked.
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

public class DialogAsk extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button yes, no;
    public TextView title;
    public TextView message;
    public String titleString;
    public String messageString;
    public View.OnClickListener yesOnClickListener, noOnClickListener, lol;

    public DialogAsk(Activity activity, String titleString, String messageString) {
        super(activity);
        this.activity = activity;
        this.titleString = titleString;
        this.messageString = messageString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to precede setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_ask);
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        title = (TextView) findViewById(R.id.text_title);
        message = (TextView) findViewById(R.id.txt_message);

        // The text is copied only here; changing titleString or messageString after the dialog is
        // created does not update the views.
        title.setText(titleString);
        message.setText(messageString);
    }

    @Override
    public void onClick(View v) {

        // Every click ends in dismiss, including ids that match no case. The second dismiss on an
        // already closed dialog has no effect.
        switch (v.getId()) {
            case R.id.btn_yes:
                if(yesOnClickListener != null)
                    yesOnClickListener.onClick(v);
                dismiss();
                break;
            case R.id.btn_no:
                if(noOnClickListener != null)
                    noOnClickListener.onClick(v);
                dismiss();
                break;
            default:
                break;
        }

        dismiss();
    }

    public void setYesOnClick(View.OnClickListener yesOnClickListener) {
        this.yesOnClickListener = yesOnClickListener;
    }
    public void setNoOnClick(View.OnClickListener noOnClickListener) {
        this.noOnClickListener = noOnClickListener;
    }
}
