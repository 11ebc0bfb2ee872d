/*
 * Parse save callback for the upload activity: it always dismisses the progress indicator, then on
 * success schedules a HomeRedirectTask on a new Timer to open home after one second, and on
 * failure logs the ParseException.
 */
package com.wellenor.androidapp.Activities;

import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.Timer;

class SaveTimerCallback implements SaveCallback{
    final UploadVideoActivity activity;

    SaveTimerCallback(UploadVideoActivity activity){
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        this.activity.dismissProgress();

        if (e == null) {
            this.activity.timer = new Timer();
            this.activity.timer.schedule(new HomeRedirectTask(this), 1000); //1 second
        } else {
            Log.wtf("error parse", e);
        }
    }
}
