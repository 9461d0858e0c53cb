/*
 * Builds and posts one status-bar notification for a pushed message. showNotification skips empty
 * messages and takes the accent color from cHeader, falling back to a fixed default. It resolves
 * the target activity by class name inside the package and packs the title and message into the
 * intent extras. It then posts through a notification channel on Android 8 and later, or a
 * high-priority builder below that. The NotificationManager is looked up once and cached in the
 * field for later calls on the same instance. Failures are caught inside the method, so callers
 * never learn whether anything was shown.
 */
package com.lorleVia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class notification {
    public NotificationManager notificationManager;

    public void showNotification (Context context, String type, String cTitle, String cMsg, String cHeader, String activity, String cApp)
    {
        try {

            // A null cMsg makes the equals call throw, and the outer catch handles it, so null and
            // empty messages both post nothing.
            if (cMsg==""||cMsg.equals(""))
            {
                return;
            }

            int customColor = Color.parseColor("#673ab7");

            try {
                // parseColor accepts values such as "#ff0000". A null or unreadable cHeader throws
                // here, so customColor keeps the value set above.
                customColor = Color.parseColor(cHeader);
            } catch (Exception e) {
                // invalid color: keep the default one
            }


            // Android reads this array as alternating off and on times in milliseconds, starting
            // with a delay: wait 100 ms, vibrate 200 ms, wait 300 ms, and so on.
            long[] vibration = {100, 200, 300, 400, 500, 400, 300, 200, 400};

            String CHANNEL_ID = "lorleVia_notification";

            Intent intent = new Intent(context, pushMessageFCM.class);

            // The activity name is resolved inside com.lorleVia. An unknown name leaves the intent
            // pointing at pushMessageFCM, and a null name throws into the outer catch.
            if (!activity.equals("pushMessageFCM")) {
                try {
                    String sds = "com.lorleVia." + activity;
                    Class<?> c = Class.forName(sds);
                    intent = new Intent(context, c);
                    intent.setClassName(context, sds);

                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                }
            }

            intent.putExtra("cTitle", cTitle);
            intent.putExtra("cMsg", cMsg);
            intent.putExtra("cApp", cApp);
            intent.putExtra("pushMessageTitle", cTitle);
            intent.putExtra("pushMessageContent", cMsg);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target at the
            // top of the stack, handing it the intent through onNewIntent instead of creating
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target and
                // replaces its extras with the newest title and message.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (notificationManager == null) {
                    notificationManager =
                            (NotificationManager)
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);

                }

                NotificationCompat.Builder mBuilder = null;
                Notification notification;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

                    // The app cannot change a channel's vibration or importance once the channel
                    // exists. The channel is therefore built only when missing, and these settings
                    // take effect only on first creation.
                    if (notificationChannel == null) {

                        int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
                        notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
                        notificationChannel.setDescription(CHANNEL_ID);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(vibration);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }

                    mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    // The second setContentTitle replaces the first, so cTitle is shown as the
                    // title and cMsg as the body and ticker.
                    mBuilder.setContentTitle(cMsg).setSmallIcon(R.mipmap.newlogo).setContentText(cMsg).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setContentIntent(contentIntent).setTicker(cMsg).setColor(customColor).setContentTitle(cTitle).setVibrate(vibration);
                } else {
                    // Channels do not exist below Android 8, so the channel id is null and
                    // setPriority supplies the importance instead.
                    mBuilder = new NotificationCompat.Builder(context, null);
                    mBuilder
                        .setContentTitle(cMsg)
                        .setSmallIcon(R.mipmap.newlogo)
                        .setContentText(cMsg)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setTicker(cMsg)
                        .setVibrate(vibration)
                        .setColor(customColor)
                        .setContentTitle(cTitle)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                }

                notification = mBuilder.build();
                // Because the id 1002 is fixed, each new message replaces the previous
                // notification rather than adding another.
                notificationManager.notify(1002, notification);

            } catch (Exception e) {
                // notification could not be shown
            }
        } catch (Exception e) {
            // invalid message: nothing to show
        }

    }
}
