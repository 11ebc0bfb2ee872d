/*
 * Shared base for activities: it sends volume keys to the music stream and owns one lazily created
 * ProgressDialog. The showProgress overloads all go through the three-argument form, which reuses
 * that dialog. cancelProgress and dismissProgress close it and drop the reference, so the next
 * show creates a new one. onDestroy closes the dialog and stops and releases the media player when
 * either is set.
 */
package com.wellenor.androidapp.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.wellenor.androidapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private MediaPlayer player;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this activity is in front, the hardware volume buttons adjust STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here stops a dialog that is still showing from outliving the destroyed
        // activity's window.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(player != null) {
            // stop is called only while playing; release then frees the player's native resources
            // either way.
            if(player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    protected void showProgress() {
        showProgress(getString(R.string.wait), null);
    }

    protected void showProgress(String message) {
        showProgress(message, null);
    }

    protected void showProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(message);
        // Back or outside taps can cancel the dialog only when a listener is given. For example,
        // showProgress() passes null, so the user cannot dismiss it.
        progressDialog.setCancelable(cancelListener != null);
        progressDialog.setOnCancelListener(cancelListener);

        progressDialog.show();
    }

    /**
     * cancel() runs the OnCancelListener passed to showProgress, while dismissProgress closes the
     * dialog without calling it.
     */
    protected void cancelProgress() {

        if(progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    protected void dismissProgress() {


        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void setProgressMessage(String message) {


        // Does nothing when no dialog has been shown since the last cancel or dismiss.
        if(progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Keys and values are decoded as UTF-8 and split at the first "=". For example,
     * "a=1&b=x%20y&a=2" gives {a=2, b=x y}: a repeated key keeps its last value but its first
     * position. A key without "=" gets an empty value, and a URL without a query gives an empty map.
     */
    protected static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                // A bare key such as "flag" becomes "flag=", so idx + 1 equals the length and the
                // value substring is "" instead of going out of range.
                idx = pair.length();
                pair = pair + "=";
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
