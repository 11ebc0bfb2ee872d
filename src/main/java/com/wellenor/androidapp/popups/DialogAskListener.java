/*
 * Callback pair for the yes and no answers of an ask dialog.
 */
package com.wellenor.androidapp.popups;

import android.view.View;

public interface DialogAskListener {

    void onYesClickListener(View v);

    void onNoClickListener(View v);
}
