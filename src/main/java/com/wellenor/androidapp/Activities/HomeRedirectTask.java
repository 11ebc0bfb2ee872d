/*
 * Timer task that, when it fires, cancels the upload activity's Timer and opens HomeActivity with
 * NEW_TASK and CLEAR_TASK flags, so home replaces the whole back stack.
 */
package com.wellenor.androidapp.Activities;

import android.content.Intent;

import java.util.TimerTask;

class HomeRedirectTask extends TimerTask {
    final SaveTimerCallback callback;

    HomeRedirectTask(SaveTimerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.timer.cancel();
        Intent intent = new Intent(this.callback.activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.callback.activity.startActivity(intent);
    }
}
