/*
 * Builds the same themed header screen as the other activities, then logs the user out and ends
 * the app, all within onCreate. It reads the stored username and avatar address from default
 * shared preferences and starts an avatar download if an address is stored. It then runs the
 * AppUtils header chain and the theme pass over the scroll view. Finally it writes "0" under
 * "loggedin", stops backgroundService, and tears down the activity and the process.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.helper.DownloadTask;

import io.fabric.sdk.android.Fabric;

public class logout extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.logout);



        // These are the app-wide default preferences, the same store the other screens here read
        // the username, avatar and theme from.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(logout.this);
        String username = settings.getString("username", "ismeretlen");

        RelativeLayout liveStatusLayout = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cimText = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImg = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTxt = (TextView) findViewById(R.id.adblock2);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        String avatarLogo = settings.getString("avatarLogo", "");
        // An empty stored address means there is no avatar, so no download starts and the image
        // keeps its layout default.
        if (!avatarLogo.equals(""))
        {
            new DownloadTask(avatarLogoImg).execute(avatarLogo);
        }

        new header().reportUserToCrashlytics(logout.this, settings);

        // Java evaluates arguments before the call, so the setup runs from the inside out.
        // showHeaderOnLayout runs first, then showHeaderOnImage, showHeaderOnLayoutWithPrefs,
        // showHeaderText, updateHeaderText, showHeaderImage and showHeaderImageAndText, and
        // applyScrollTheme runs last on the result.
        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(logout.this,
                                                AppUtils.showHeaderOnImage(logout.this,
                                                        AppUtils.showHeaderOnLayout(logout.this, new header(), liveStatusLayout),
                                                        avatarLogoImg),
                                                liveStatusLayout, settings),
                                        usernameText, username, settings),
                                cimText, "Kilépés", settings),
                        avatarLogoImg, settings),
                adBlockImg, adBlockTxt, settings)
        .applyScrollTheme(settings, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(settings, scrollView);

            // commit blocks until the value is written, so "loggedin" is stored before System.exit
            // runs a few lines below.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("loggedin", "0");
            editor.commit();
        // stopService simply returns false if backgroundService is not running, so logging out
        // works either way.
        Intent i = new Intent(this, backgroundService.class);
        stopService(i);

        finish();
        moveTaskToBack(true);
        // System.exit normally does not return, so the killProcess line after it is reached only
        // if the exit call fails.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
