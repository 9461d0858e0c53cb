/*
 * Shows a contact menu under the shared themed header, where each of five panels reacts to a tap.
 * Two panels open this app's bug-report and idea screens, and three hand a web address to
 * whichever app can view it. Every launch is followed by a fade transition.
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

public class Kapcsolat extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.kapcsolat);
		super.onCreate(savedInstanceState);
		
		Fabric.with(this, new Crashlytics());
		// The process-wide default handler for uncaught exceptions is replaced with one bound to
		// this activity.
		ExceptionHandler exceptionHandler = new ExceptionHandler(Kapcsolat.this);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		RelativeLayout vrWebPanel = (RelativeLayout) findViewById(R.id.vrWebPanel);
		RelativeLayout webShopPanel = (RelativeLayout) findViewById(R.id.webShopPanel);
		RelativeLayout errorSubmitPanel = (RelativeLayout) findViewById(R.id.errorSubmitPanel);
		RelativeLayout ideaPanel = (RelativeLayout) findViewById(R.id.ideaPanel);
		RelativeLayout vrAppPanel = (RelativeLayout) findViewById(R.id.vrAppPanel);
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the username is read here; it feeds the header's name text.
		final String loginnamePref = defaultSharedPreferences.getString("username", "ismeretlen");
		RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		TextView loginName = (TextView) findViewById(R.id.textView66);
		TextView pageTitle = (TextView) findViewById(R.id.cim);
		ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
		ImageView adblockImg = (ImageView) findViewById(R.id.adblock);
		TextView adblock2 = (TextView) findViewById(R.id.adblock2);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);

		
		
		new header().reportUserToCrashlytics(this, defaultSharedPreferences);
		
		// The header chain runs the innermost call first and passes each result into the enclosing
		// call. "Kapcsolat" is the page title, and applyScrollTheme is applied last.
		AppUtils.showHeaderImageAndText(
			AppUtils.showHeaderImage(
				AppUtils.updateHeaderText(
					AppUtils.showHeaderText(
						AppUtils.showHeaderOnLayoutWithPrefs(
							this, 
							AppUtils.showHeaderOnImage(
								this, 
								AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, defaultSharedPreferences), loginName, loginnamePref, defaultSharedPreferences), pageTitle, "Kapcsolat", defaultSharedPreferences), avatarLogoImg, defaultSharedPreferences), adblockImg, adblock2, defaultSharedPreferences
			).applyScrollTheme(defaultSharedPreferences, topLayout, scrollview, null, 0);
		
		new header().applyThemeToChildren(defaultSharedPreferences, scrollview);
		
		errorSubmitPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Kapcsolat.this, Hibajelentes.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// overridePendingTransition has to follow startActivity directly to replace the
				// default animation with the fade.
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

			}
		});

		ideaPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Works the same as the panel above, but opens the idea form.
				Intent intent = new Intent(Kapcsolat.this, Otletek.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

			}
		});
		
		webShopPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri data = Uri.parse("http://shop.main-portal.example");
				// With both data and type set, only activities that accept the URL scheme and the
				// text/html type match. If none does, startActivity throws
				// ActivityNotFoundException, which nothing here catches.
				intent.setDataAndType(data, "text/html");
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);


			}
		});
		
		vrWebPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens the main portal site the same way as the shop panel.
				Uri data = Uri.parse("https://main-portal.example");
				intent.setDataAndType(data, "text/html");
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);


			}
		});
		
		vrAppPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Opens the app portal site, the same host the report and idea requests are sent
				// to.
				Uri data = Uri.parse("https://app-portal.example");
				intent.setDataAndType(data, "text/html");
				startActivity(intent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

			}
		});

	}
}
