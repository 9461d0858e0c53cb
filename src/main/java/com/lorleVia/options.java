/*
 * Lets the user switch between a light and a dark theme and repaints the screen at once. onCreate
 * builds the shared header layout titled "Beállítások". It reads the current theme through
 * header.getDarkThemeSetting and sets the two toggle buttons as a pair: the active theme's button
 * is checked and disabled, and the other is unchecked and enabled. Each click stores "0" or "1"
 * under "darkTheme", flips the pair, and reruns the scroll and child theming. The change therefore
 * shows without restarting the activity.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class options extends Activity {

    public boolean premium = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(options.this));

        setContentView(R.layout.options);


        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(options.this);
        String username = settings.getString("username", "ismeretlen");

        RelativeLayout liveStatusLayout = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cimText = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImg = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTxt = (TextView) findViewById(R.id.adblock2);
        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        ToggleButton themeChangeLight = (ToggleButton) findViewById(R.id.themeChange_light);
        ToggleButton themeChangeDark = (ToggleButton) findViewById(R.id.themeChange_dark);
        // Both listeners share this one editor and write the same key, so the last click decides
        // the stored theme.
        final SharedPreferences.Editor editor = settings.edit();

        new header().reportUserToCrashlytics(options.this, settings);

        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(options.this,
                                                AppUtils.showHeaderOnImage(options.this,
                                                        AppUtils.showHeaderOnLayout(options.this, new header(), liveStatusLayout),
                                                        avatarLogoImg),
                                                liveStatusLayout, settings),
                                        usernameText, username, settings),
                                cimText, "Beállítások", settings),
                        avatarLogoImg, settings),
                adBlockImg, adBlockTxt, settings)
        .applyScrollTheme(settings, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(settings, scrollView);


        final ToggleButton toDarkTheme = themeChangeDark;
        final ToggleButton toLightTheme = themeChangeLight;
        final String darkTheme = new header().getDarkThemeSetting(settings);

        // Only "0" counts as light. Any other returned value shows the dark button as the active
        // one.
        if (darkTheme.equals("0"))
        {
            toDarkTheme.setChecked(false);
            toLightTheme.setChecked(true);
            // The active button is disabled so it cannot be clicked off, which keeps exactly one
            // button of the pair checked.
            toLightTheme.setEnabled(false);
        } else {
            toDarkTheme.setChecked(true);
            toDarkTheme.setEnabled(false);
            toLightTheme.setChecked(false);
        }


        toLightTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("darkTheme", "0");
                // apply updates the in-memory preferences at once, so the repaint calls below
                // already read "0" from settings.
                editor.apply();
                editor.commit();
                Toast.makeText(getApplicationContext(), "Világos téma beállítva!", Toast.LENGTH_LONG).show();

                // Both buttons get explicit states here. This way the pair matches the stored
                // theme whatever state the ToggleButton's own click toggled to, and the initial
                // layout from onCreate is repeated.
                toLightTheme.setEnabled(false);
                toDarkTheme.setEnabled(true);
                toDarkTheme.setChecked(false);
                toLightTheme.setChecked(true);

                // Only the scroll area and its children are repainted. The header chain from
                // onCreate is not rerun.
                new header().applyScrollTheme(settings, topLayout, scrollView, null, 0);
                new header().applyThemeToChildren(settings, scrollView);
            }
        });

        toDarkTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the light-theme listener with "1": the new value is visible to the
                // repaint below, and the dark button becomes the disabled, checked one.
                editor.putString("darkTheme", "1");
                editor.apply();
                editor.commit();
                Toast.makeText(getApplicationContext(), "Sötét téma beállítva!", Toast.LENGTH_LONG).show();

                toDarkTheme.setEnabled(false);
                toLightTheme.setEnabled(true);
                toLightTheme.setChecked(false);
                toDarkTheme.setChecked(true);

                new header().applyScrollTheme(settings, topLayout, scrollView, null, 0);
                new header().applyThemeToChildren(settings, scrollView);
            }
        });

        Log.d("lorleviaPremium", "szar: "+premium);
    }
}
