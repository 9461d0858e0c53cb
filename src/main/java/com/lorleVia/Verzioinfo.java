/*
 * Shows a static information screen: the shared header with a fixed title, then themed scroll
 * content; it has no behaviour beyond onCreate.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Verzioinfo extends Activity {


	@SuppressLint("WrongViewCast")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		// Crash reporting and the default handler for all threads are installed before the layout
		// is set, so failures while building the screen reach them.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.verzioinfo);

		final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A fixed placeholder stands in for the username in the header when none is stored.
		String username =  mySPrefs.getString("username", "ismeretlen");
	
		
        //header module
		RelativeLayout liveStatusCircle  = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		TextView usernameText = (TextView) findViewById(R.id.textView66);
		TextView cim = (TextView) findViewById(R.id.cim);
		ImageView avatarLogoImg  = (ImageView) findViewById(R.id.avatarLogoImg);
		ImageView adblock  = (ImageView) findViewById(R.id.adblock);
		TextView adblock2 = (TextView) findViewById(R.id.adblock2);




		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);
		// Used only for reportUserToCrashlytics; the chain starts from its own new header
		// instance.
		header hed = new header();
		// As in PM, the innermost header call runs first. Here applyScrollTheme is applied to the
		// chain's result with 0 as its last argument, where PM passes a colour resource.
		hed.reportUserToCrashlytics(Verzioinfo.this, mySPrefs);

		//run header
		AppUtils.showHeaderImageAndText(
				AppUtils.showHeaderImage(
						AppUtils.updateHeaderText(
								AppUtils.showHeaderText(
										AppUtils.showHeaderOnLayoutWithPrefs(this,
												AppUtils.showHeaderOnImage(this,
														AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle),
														avatarLogoImg),
												liveStatusCircle, mySPrefs),
										usernameText, username, mySPrefs),
								cim, "V\u00e1ltoz\u00e1sok", mySPrefs),
						avatarLogoImg, mySPrefs),
				adblock, adblock2, mySPrefs)
						//end of header module



				.applyScrollTheme(mySPrefs, topLayout, mScrollView, null, 0);

		// applyThemeToChildren runs after the chain has applied the scroll theme, on yet another
		// new instance, with the same preferences and scroll view.
		new header().applyThemeToChildren( mySPrefs, mScrollView);
		//end of header
	}


	

}
