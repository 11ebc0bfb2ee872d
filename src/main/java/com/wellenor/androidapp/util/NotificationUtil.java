package com.wellenor.androidapp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;

import java.util.Random;

/**
 * Shows and cancels one main notification. Every call reuses MAIN_NOTIFICATION_ID, so a new
 * notification replaces the one already shown.
 */
public class NotificationUtil {

    private static NotificationUtil instance;

    private final int MAIN_NOTIFICATION_ID = 1001;

    private NotificationUtil() {}

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static NotificationUtil getInstance() {

        if (instance == null) {
            instance = new NotificationUtil();
        }

        return instance;
    }

    /**
     * Show the main notification
     *
     * @param context the context
     * @param title the title of the notification
     * @param message the message to show
     */
    public void showMainNotification(Context context, String title, String message) {

        Intent intent = new Intent(context, HomeActivity.class);
        // A random request code gives each call its own PendingIntent instead of reusing an
        // earlier one that matches the same intent.
        PendingIntent pending = PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);

        showNotification(context, title, message, pending);
    }

    /**
     * Shows a notification with the corresponding message
     *
     * @param context the context
     * @param title the title of the notification
     * @param message the message
     * @param pendingIntent the pending intent
     */
    private void showNotification(Context context, String title, String message, PendingIntent pendingIntent) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logoshamrpng)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logoshamrpng))
                .setLights(context.getResources().getColor(R.color.white), 1000, 1000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(title)
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id every time, so a later call updates this notification instead of adding another.
        mNotificationManager.notify(MAIN_NOTIFICATION_ID, notification);
    }

    /**
     * Cancel the notification
     *
     * @param context the context
     */
    public void cancelMainNotification(Context context) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MAIN_NOTIFICATION_ID);
    }
}
