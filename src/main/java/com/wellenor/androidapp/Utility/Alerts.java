/*
 * Static helpers that show AlertDialogs and request push notifications through a Parse cloud
 * function. The three simple overloads build and show a dialog at once, so the Context must be
 * able to host a dialog, such as an Activity. sendPush puts its arguments into a parameter map and
 * fires the cloud call without waiting for it.
 */
package com.wellenor.androidapp.Utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class Alerts {

    /**
     * Shows a dialog with only a positive button; its empty listener does nothing beyond letting
     * the button close the dialog.
     */
    public static void simple(Context context, String title, String body, String okBtn) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public static void simple(Context context, String title, String body, String okBtn, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(okBtn, listener).show();
    }

    /**
     * Null listeners are swapped for empty ones below, so callers may pass null for either button
     * and it will still close the dialog.
     */
    public static void simple(Context context, String title, String body, String okBtn, DialogInterface.OnClickListener listener, String noBtn, DialogInterface.OnClickListener noListener) {
        if (listener == null) listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        if (noListener == null)
            noListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(okBtn, listener)
                .setNegativeButton(noBtn, noListener).show();
    }

    /**
     * Calls the sendNotification cloud function in the background and returns at once. Errors are
     * ignored.
     */
    public static void sendPush(String userId, String title, String message, String fromUserId, String fromAccountType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("title", title);
        params.put("message", message);
        params.put("fromId", fromUserId);
        params.put("fromAccountType", fromAccountType);
        // The whole parameter map is logged at wtf level, including the title and message text.
        Log.wtf("send push params", params.toString());
        ParseCloud.callFunctionInBackground("sendNotification", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e == null) {
                    Log.wtf("push-sended", "push sended successfully");
                }
            }
        });
    }

    public static void sendPush(String userId, String title, String message) {
        // The sender is read from GlobalVariables, so current_user must already be set, or
        // getObjectId is called on null and throws a NullPointerException.
        sendPush(userId, title, message, GlobalVariables.current_user.getObjectId(), GlobalVariables.accountType);
    }

}
