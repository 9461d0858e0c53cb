/*
 * Shows a pushed message inside the shared header layout. This activity is the default target of
 * the intent built in notification. onCreate builds the header without a title step, themes the
 * title and body views, and sets the screen heading through setViewText along with a fixed icon.
 * It then copies the "cTitle" and "cMsg" extras into the title and body views. The preferences,
 * topLayout and scrollView fields hold what onCreate looked up.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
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

public class pushMessageFCM extends Activity {

    public SharedPreferences preferences;
    public RelativeLayout topLayout;
    public ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.pushmessageread);

        // Default preferences are tied to the package, so the application context opens the same
        // file the other screens open with their activity context.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String username = preferences.getString("username", "ismeretlen");

        RelativeLayout liveStatusLayout = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImg = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTxt = (TextView) findViewById(R.id.adblock2);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView outputView = (TextView) findViewById(R.id.output);
        TextView cimView = (TextView) findViewById(R.id.cim);
        TextView textView62 = (TextView) findViewById(R.id.textView62);

        String avatarLogo = preferences.getString("avatarLogo", "");
        if (!avatarLogo.equals(""))
        {
            new DownloadTask(avatarLogoImg).execute(avatarLogo);
        }


        new header().reportUserToCrashlytics(getApplicationContext(), preferences);

        // This is the same setup chain as the other screens but without updateHeaderText. The
        // title is set separately through setViewText below.
        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.showHeaderText(
                                AppUtils.showHeaderOnLayoutWithPrefs(pushMessageFCM.this,
                                        AppUtils.showHeaderOnImage(pushMessageFCM.this,
                                                AppUtils.showHeaderOnLayout(pushMessageFCM.this, new header(), liveStatusLayout),
                                                avatarLogoImg),
                                        liveStatusLayout, preferences),
                                usernameText, username, preferences),
                        avatarLogoImg, preferences),
                adBlockImg, adBlockTxt, preferences)
        .applyScrollTheme(preferences, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(preferences, scrollView);
        // The two text views are themed before any text is set, so the setText calls later change
        // only their content.
        new header().applyTextViewTheme(preferences, textView62);
        new header().applyTextViewTheme(preferences, outputView);

        new header().setViewText(cimView, "Push üzenet", preferences);

        icon.setImageResource(R.mipmap.info);

        // Only the "cTitle" and "cMsg" keys are used. Other extras, such as "cApp" or
        // "pushMessageTitle", are passed over here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key: extras.keySet())
            {
                if (key.equals("cTitle"))
                {
                    textView62.setText(extras.getString(key));
                }

                if (key.equals("cMsg"))
                {
                    outputView.setText(extras.getString(key));
                }
            }
        }

        // This second read sets the same two views again from the same extras, so its values are
        // the ones that remain. A missing key makes getString return null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
                String cTitle = bundle.getString("cTitle");
                String cMsg = bundle.getString("cMsg");

                textView62.setText(cTitle);
                outputView.setText(cMsg);
        }
    }
}
