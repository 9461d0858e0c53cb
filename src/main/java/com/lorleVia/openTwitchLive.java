/*
 * Opens a fixed Twitch channel in the Twitch app when that package is installed, or its Play Store
 * page when it is not, then finishes without showing a layout.
 */
package com.lorleVia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class openTwitchLive extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        ExceptionHandler exceptionHandler = new ExceptionHandler(openTwitchLive.this);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Limiting the view intent to the app's package makes the link open there. If
                // appinstallDetect reports the package missing, the intent is replaced with the
                // store link.
                intent.setPackage("tv.twitch.android.app");
                intent.setData(Uri.parse("https://www.twitch.tv/examplechannel"));

                if (!appinstallDetect.isAppInstalled(getApplicationContext(), "tv.twitch.android.app")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tv.twitch.android.app"));
                }

                // NEW_TASK is needed because the activity is started from the application context,
                // not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);

            } catch (Exception e) {
                // If starting either intent throws, for example when no store app can handle the
                // link, the channel URL is opened with no package set, so any browser may take it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://www.twitch.tv/examplechannel"));
                getApplicationContext().startActivity(intent);
            }

            finish();
    }
}
