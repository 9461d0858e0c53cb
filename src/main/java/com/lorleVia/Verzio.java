/*
 * Records a fixed version string under "verzio" in the default preferences, then starts Home when
 * "loggedin" is "1" and twitchLogin otherwise, each in a new task; this activity itself is not
 * finished here.
 */
package com.lorleVia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Verzio extends Activity {

	@SuppressLint("WrongViewCast")
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.verzio);
		super.onCreate(savedInstanceState);


		Fabric.with(this, new Crashlytics());
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = mySPrefs.edit();
		editor.putString("verzio", "0.13P");
		// commit writes synchronously, so the version is stored before the next screen starts.
		editor.commit();
		
			
			
			// An empty default sends users with no stored login flag to twitchLogin.
			String loggedIn = mySPrefs.getString("loggedin", "");
		
	        
	        if(loggedIn.equals("1") || loggedIn == "1")
	        {
	        	Intent intent = new Intent(Verzio.this, Home.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(intent); 	
	        }
	        else
	        {
	        	Intent intent = new Intent(Verzio.this, twitchLogin.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(intent); 
	        }
		

		
		
		
		
	}
}
