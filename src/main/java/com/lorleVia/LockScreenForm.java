/*
 * Ends the app when started with the int extra kill set to 1. It stores "0" under loggedin, stops
 * backgroundService, finishes the activity and ends the process; with any other value it does
 * nothing.
 */
package com.lorleVia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;

public class LockScreenForm extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check the intent extras
		Bundle extras = getIntent().getExtras();	
		// getInt gives 0 when the key is absent, so such launches do nothing. An intent with no
		// extras at all, however, makes getExtras return null and this line throw.
		int kill = extras.getInt("kill");
		if (kill == 1) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor restorePrefs = prefs.edit();
			restorePrefs.putString("loggedin", "0");
			// commit writes synchronously, so the logged-out flag is stored before the process
			// ends.
			restorePrefs.commit();
    		Intent serviceIntent = new Intent(LockScreenForm.this, backgroundService.class);
    		stopService(serviceIntent);
			finish();
			moveTaskToBack(true);
			System.exit(0);
			Process.killProcess(Process.myPid());
		}
	}
}
