/*
 * Lets the user send a bug report. The screen builds its themed header, and on each button press
 * it joins the stored username, the typed message and the stored version string with "|", encrypts
 * the result with kodol, and sends it as the cucc query value in a GET request. LongOperation2
 * makes the request off the UI thread while a progress dialog is shown. It then writes a failure
 * or success text into the output view and empties the message field only on success.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.helper.DownloadTask;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Hibajelentes extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crashlytics is set up first. Then the process-wide default uncaught-exception handler is
		// replaced with an ExceptionHandler bound to this activity, so a crash in any thread
		// without its own handler reaches it.
		Fabric.with(this, new Crashlytics());
		ExceptionHandler exceptionHandler = new ExceptionHandler(Hibajelentes.this);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		
		setContentView(R.layout.hibajelentes);
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// When nothing is stored, the name falls back to "ismeretlen" and the version to the
		// literal "verzio", so the request is still sent.
		final String loginnamePref = defaultSharedPreferences.getString("username", "ismeretlen");
		final String appVersionName = defaultSharedPreferences.getString("verzio", "verzio");
		final EditText messageEditText = (EditText) findViewById(R.id.uzenet);
		Button hibajelent = (Button) findViewById(R.id.chatkuld);
		RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		TextView loginName = (TextView) findViewById(R.id.textView66);
		TextView pageTitle = (TextView) findViewById(R.id.cim);
		ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
		ImageView adblockImg = (ImageView) findViewById(R.id.adblock);
		TextView adblock2 = (TextView) findViewById(R.id.adblock2);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
		
		String userLogoUrl = defaultSharedPreferences.getString("avatarLogo", "");
		// The avatar download only starts when a URL is stored; with the empty default no task is
		// created.
		if (!userLogoUrl.equals("")) {
			DownloadTask downloadTask = new DownloadTask(avatarLogoImg);
			downloadTask.execute(userLogoUrl);
		}

		
		new header().reportUserToCrashlytics(this, defaultSharedPreferences);
		
		// Arguments are evaluated before each call, so the innermost showHeaderOnLayout runs first
		// and showHeaderImageAndText last. Each returned value is passed into the enclosing call,
		// and applyScrollTheme is invoked on the final result.
		AppUtils.showHeaderImageAndText(
			AppUtils.showHeaderImage(
				AppUtils.updateHeaderText(
					AppUtils.showHeaderText(
						AppUtils.showHeaderOnLayoutWithPrefs(
							this, 
							AppUtils.showHeaderOnImage(
								this, 
								AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, defaultSharedPreferences), loginName, loginnamePref, defaultSharedPreferences), pageTitle, "Hibajelentés", defaultSharedPreferences), avatarLogoImg, defaultSharedPreferences), adblockImg, adblock2, defaultSharedPreferences
			).applyScrollTheme(defaultSharedPreferences, topLayout, scrollview, null, 0);
		
		new header().applyThemeToChildren(defaultSharedPreferences, scrollview);
		new header().applyEditTextTheme(defaultSharedPreferences, messageEditText, R.color.dark_bg_transparent_light);

		hibajelent.setOnClickListener(new View.OnClickListener() {
		 
			// Make Http call in response to button event on smartphone
			public void onClick(View view) {
				try{
					kodol kodol = new kodol();
					// Example: name "Anna", message "a|b c" and version "1.0" give "Anna|ab+c|1.0"
					// before encryption. The "|" is stripped from the message before URLEncoder
					// turns the space into "+", so only the two separators remain, and the version
					// is appended unencoded.
					String parameterek = "cucc=" + kodol.bytesToHex(kodol.encrypt(URLEncoder.encode(String.valueOf(loginnamePref)) + "|" + URLEncoder.encode(String.valueOf(messageEditText.getText()).replace("|", "") )+ "|" + appVersionName));
					String url = "https://app-portal.example/android/coding.php?fileName=hibajelentes.php?" + parameterek;
					// An AsyncTask instance can execute only once, so each click creates a new
					// task, and repeated clicks send repeated reports.
					new LongOperation2().execute(url);
				}
				catch(Exception e){
					// If encoding or encryption throws, no request is sent and the exception goes
					// to AppUtils.reportError.
					AppUtils.reportError(e, e);
				}
			}

		});

		new editTextScrollFix().apply(messageEditText);
	}
		
	/**
	 * This is an inner class, so it can reach the activity's views. Its fields are initialized
	 * when onClick constructs it on the UI thread.
	 */
	class LongOperation2 extends AsyncTask<String, Void, Void> {
		private final HttpClient Client = new DefaultHttpClient();
		private String Content;
		private String Error = null;
		/**
		 * The dialog uses the theme style that header derives from the stored preferences.
		 */
		private ProgressDialog Dialog = new ProgressDialog(Hibajelentes.this, new header().getThemeStyle(PreferenceManager.getDefaultSharedPreferences(Hibajelentes.this)));

		@Override
		public void onPreExecute() {
			Dialog.setMessage("Küldés...");
			Dialog.show();
		}

		// Call after onPreExecute method
		@Override
		public Void doInBackground(String... urls) {
			try {
				// Call long running operations here (perform background computation)
				// NOTE: Don't call UI Element here.
				// Server url call by GET method
				
				HttpGet httpget = new HttpGet(urls[0]);
				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException, a ClientProtocolException, for statuses of 300 and above,
				// so those replies also end up in Error.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				Content = Client.execute(httpget, responseHandler);
			} catch (ClientProtocolException e) {
				Error = e.getMessage();
			} catch (IOException e) {
				Error = e.getMessage();
			}
			// The outcome reaches onPostExecute on the UI thread through the Error and Content
			// fields rather than through the Void return value.
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.
			// A screen that is closed or turned has lost its dialog and views.
			if (isFinishing() || isChangingConfigurations()) {
				return;
			}
			// Close progress dialog
			Dialog.dismiss();
			Dialog.cancel();
			TextView output = (TextView) findViewById(R.id.output);
			if (Error != null) {
				// On failure the typed message is left in place so the user can press send again.
				output.setText(Html.fromHtml("Hiba, nincs kapcsolat!"));

			} else {
				Dialog.cancel();
				output.setText("Sikeres hibajelentés!");
				final EditText messageEditText = (EditText) findViewById(R.id.uzenet);
				messageEditText.setText("");
			}
		}
	}
	
}
