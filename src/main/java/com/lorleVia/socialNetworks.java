/*
 * Builds the social-networks screen: it sets up crash reporting, lays out the header from stored
 * preferences and themes the scroll area, then gives each channel panel a click that opens its
 * Config URL in another app. Every panel id must be in the socialnetworks layout.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * The channel's social pages: each panel opens its Config URL outside the app.
 */
public class socialNetworks extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// Replaces the process-wide default handler, so it covers every thread, not only this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.socialnetworks);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);

		new header().reportUserToCrashlytics(this, prefs);
		// Each AppUtils call takes what the call inside it returns, so they run innermost first:
		// layout, image, layout with prefs, text, title update, header image, then image and text;
		// applyScrollTheme acts on the final result. The name falls back to "ismeretlen" when none
		// is stored.
		AppUtils.showHeaderImageAndText(
			AppUtils.showHeaderImage(
				AppUtils.updateHeaderText(
					AppUtils.showHeaderText(
						AppUtils.showHeaderOnLayoutWithPrefs(this,
							AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg),
							liveStatusCircle, prefs),
						(TextView) findViewById(R.id.textView66), prefs.getString("username", "ismeretlen"), prefs),
					(TextView) findViewById(R.id.cim), "Közösségi oldalak", prefs),
				avatarLogoImg, prefs),
			(ImageView) findViewById(R.id.adblock), (TextView) findViewById(R.id.adblock2), prefs
		).applyScrollTheme(prefs, (RelativeLayout) findViewById(R.id.topLayout), scrollview, null, 0);
		// A second header instance themes the scroll view's children after the chain has finished.
		new header().applyThemeToChildren(prefs, scrollview);

		Config config = new Config();
		openOnClick(R.id.twitchPanel, config.twitchUrl);
		openOnClick(R.id.youtubePanel, config.youtubeUrl);
		openOnClick(R.id.youtubeTechPanel, config.youtubeTechUrl);
		openOnClick(R.id.facebookPanel, config.facebookUrl);
		openOnClick(R.id.twitterPanel, config.twitterUrl);
		openOnClick(R.id.instagramPanel, config.instagramUrl);
		openOnClick(R.id.soundcloudPanel, config.soundcloudUrl);
	}

	/**
	 * The url is final so the click listener can capture it; a panel id missing from the layout
	 * makes setOnClickListener hit null.
	 */
	public void openOnClick(int panelId, final String url) {
		findViewById(panelId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The viewer opens in its own task; if no app handles the URI, startActivity
				// throws ActivityNotFoundException.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}
}
