/*
 * Handles Firebase Cloud Messaging messages. When the data key cTitle equals "liveStatus", cMsg is
 * stored under "serverstatus" and broadcast inside the app. Any other message is shown through the
 * notification class, and any notification field that cannot be read keeps its default.
 */
package com.lorleVia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class backgroundService extends FirebaseMessagingService {
    /**
     * Assigned only on the live-status path.
     */
    public SharedPreferences prefs;

    @Override
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String color = "red";
        // Each field has its own try so a failed read keeps that field's default; getNotification
        // returns null for data-only messages, which sends every field to its catch.
        try {
            color = remoteMessage.getNotification().getColor();
        } catch (Exception e) {
        }

        String title = "notSet";
        try {
            title = remoteMessage.getNotification().getTitle();
        } catch (Exception e) {
        }
        String body = "notSet";
        try {
            body = remoteMessage.getNotification().getBody();
        } catch (Exception e) {
        }


        //backend

        String cTitle = remoteMessage.getData().get("cTitle");
        String cMsg = remoteMessage.getData().get("cMsg");
        String cApp = remoteMessage.getData().get("cApp");

        // Comparing from the constant side keeps a missing cTitle from throwing.
        if("liveStatus".equals(cTitle))
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("serverstatus", cMsg);
            editor.apply();
            editor.commit();

            // Notify everyone that the live status changed
            Intent i = new Intent("liveStatusFromFCM");
            i.putExtra("liveStatus", cMsg);
            // LocalBroadcastManager delivers the action only to receivers registered in this app's
            // process.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);



        }
        else
        {
            try {
                String link = remoteMessage.getNotification().getLink();
                new notification().showNotification(backgroundService.this, title, title, body, color, link, cApp);
            } catch (Exception e) {
            }
        }



    }
}
