/*
 * Shows the admin menu: a red-themed common header plus three panels that each open another admin
 * screen, a chat box, a penalty point form and a ban form. The stored "admin" role string decides
 * whether the panels stay visible. Each panel's click starts its screen in a new task with a fade
 * transition. All state comes from the default shared preferences.
 */
package com.lorleVia.Admin;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.ExceptionHandler;
import com.lorleVia.R;
import com.lorleVia.header;

import io.fabric.sdk.android.Fabric;

public class Adminmenu extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting starts first; the next line then replaces the process-wide default
		// uncaught exception handler with one bound to this activity, overwriting any handler set
		// before.
		Fabric.with(this, new Crashlytics());
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// The layout must be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.adminmenu);

		final RelativeLayout adminChatboxPanel = (RelativeLayout) findViewById(R.id.adminChatboxPanel);
		final RelativeLayout bPanel = (RelativeLayout) findViewById(R.id.bPanel);
		final RelativeLayout banPanel = (RelativeLayout) findViewById(R.id.banPanel);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final String username = pref.getString("username", "ismeretlen");

		// COMMON UI START
		// declaring views
		final RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		TextView textView66 = (TextView) findViewById(R.id.textView66);
		TextView cim = (TextView) findViewById(R.id.cim);
		ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
		ImageView adblock = (ImageView) findViewById(R.id.adblock);
		TextView adblock2 = (TextView) findViewById(R.id.adblock2);
		ImageView headerAvatarDefLogo = (ImageView) findViewById(R.id.headerAvatarDefLogo);
		RelativeLayout headerLayer = (RelativeLayout) findViewById(R.id.headerLayer);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);

		new header().reportUserToCrashlytics(this, pref);		
				
		// chaining methods
		AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(Adminmenu.this,AppUtils.showHeaderOnImage(Adminmenu.this, AppUtils.showHeaderOnLayout(Adminmenu.this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, pref), textView66, username, pref), cim, "Admin menü", pref), avatarLogoImg, pref), adblock,adblock2, pref)
		.applyRedLiveTheme(headerLayer, headerAvatarDefLogo, getWindow());
		// COMMON UI END
		
		// status bar color and scroll theme
		new header().setStatusBarColor(Color.parseColor("#ffd71e24"), getWindow());
		new header().applyScrollTheme(pref, topLayout, scrollview, null, 0);
		
		// ellenőrzés
		final String admin = pref.getString("admin", "Ismeretlen");
		if (admin.equals("Felhasználó")) {
			adminChatboxPanel.setVisibility(View.GONE);
			bPanel.setVisibility(View.GONE);
		banPanel.setVisibility(View.GONE);
		} else if( (admin.equals("Felhasználó") || (admin.equals("VIP")))){
			adminChatboxPanel.setVisibility(View.GONE);
			bPanel.setVisibility(View.GONE);
		banPanel.setVisibility(View.GONE);
		}

			// Listeners are attached whatever the role; a panel set to GONE is not laid out and
			// receives no taps.
			adminChatboxPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Adminmenu.this, Adminchatbox.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					// overridePendingTransition must follow startActivity directly so the fade
					// replaces the default transition for this launch.
					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				}
			});

			banPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Adminmenu.this, Webban.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				}
			});

			bPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Adminmenu.this, Buntetopont.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				}
			});

	}
}
