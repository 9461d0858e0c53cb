/*
 * Lets the user submit an idea under the same themed header as the other screens. Each press of
 * the send button joins the stored username, the typed text and the stored version with "|",
 * encrypts the result with kodol, and sends it in a GET request to the otletek.php endpoint.
 * LongOperation2 runs the request in the background behind a progress dialog. It then shows a
 * failure or success text in the output view, clearing the message field only on success.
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

public class Otletek extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Fabric.with(this, new Crashlytics());
		ExceptionHandler exceptionHandler = new ExceptionHandler(Otletek.this);
		// The process-wide default uncaught-exception handler is replaced with one bound to this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		setContentView(R.layout.otletek);
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String loginnamePref = defaultSharedPreferences.getString("username", "ismeretlen");
		// Without stored values the name falls back to "ismeretlen" and the version to "verzio".
		final String appVersionName = defaultSharedPreferences.getString("verzio", "verzio");
		final EditText messageEditText = (EditText) findViewById(R.id.uzenet);
		Button otletSubmit = (Button) findViewById(R.id.chatkuld);
		RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		TextView loginName = (TextView) findViewById(R.id.textView66);
		TextView pageTitle = (TextView) findViewById(R.id.cim);
		ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
		ImageView adblockImg = (ImageView) findViewById(R.id.adblock);
		TextView adblock2 = (TextView) findViewById(R.id.adblock2);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
		
		
		String userLogoUrl = defaultSharedPreferences.getString("avatarLogo", "");
		// The download only starts when an avatar URL is stored.
		if (!userLogoUrl.equals("")) {
			DownloadTask downloadTask = new DownloadTask(avatarLogoImg);
			downloadTask.execute(userLogoUrl);
		}

		
		new header().reportUserToCrashlytics(this, defaultSharedPreferences);
		
		// Arguments are evaluated first, so showHeaderOnLayout runs before the others and each
		// result is passed into the enclosing call. "Ötletek" is the page title.
		AppUtils.showHeaderImageAndText(
			AppUtils.showHeaderImage(
				AppUtils.updateHeaderText(
					AppUtils.showHeaderText(
						AppUtils.showHeaderOnLayoutWithPrefs(
							this, 
							AppUtils.showHeaderOnImage(
								this, 
								AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, defaultSharedPreferences), loginName, loginnamePref, defaultSharedPreferences), pageTitle, "Ötletek", defaultSharedPreferences), avatarLogoImg, defaultSharedPreferences), adblockImg, adblock2, defaultSharedPreferences
			).applyScrollTheme(defaultSharedPreferences, topLayout, scrollview, null, 0);
		
		new header().applyThemeToChildren(defaultSharedPreferences, scrollview);
		new header().applyEditTextTheme(defaultSharedPreferences, messageEditText, R.color.dark_bg_transparent_light);

		otletSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The field is looked up again by id on each click; this local shadows the
				// captured one.
				final EditText messageEditText = (EditText) findViewById(R.id.uzenet);
				try{
					kodol kodol = new kodol();
					// Example: name "Anna", text "a b|c" and version "2" become "Anna|a+bc|2". The
					// "|" is removed from the text before URL encoding, so only the two separators
					// remain, and the version is appended unencoded.
					String parameterek = "cucc=" + kodol.bytesToHex(kodol.encrypt(URLEncoder.encode(String.valueOf(loginnamePref)) + "|" + URLEncoder.encode(String.valueOf(messageEditText.getText()).replace("|", "") )+ "|" + appVersionName));
					String url = "https://app-portal.example/android/coding.php?fileName=otletek.php?" + parameterek;
					// A fresh task is created per click, since an AsyncTask instance can execute
					// only once.
					new LongOperation2().execute(url);
				}
				catch(Exception e){
					// If building the payload fails, the request is skipped and the exception goes
					// to AppUtils.reportError.
					AppUtils.reportError(e, e);
				}
			}

		});
		
		new editTextScrollFix().apply(messageEditText);
	}
		
	/**
	 * This is an inner class whose field initializers run on the UI thread when onClick constructs
	 * it. So output is found and the themed dialog is created before the request starts.
	 */
	class LongOperation2 extends AsyncTask<String, Void, Void> {
		private final HttpClient Client = new DefaultHttpClient();
		private String Content;
		private String Error = null;
		TextView output = (TextView) findViewById(R.id.output);
		private ProgressDialog Dialog = new ProgressDialog(Otletek.this, new header().getThemeStyle(PreferenceManager.getDefaultSharedPreferences(Otletek.this)));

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
				// BasicResponseHandler throws a ClientProtocolException subclass for statuses of
				// 300 and above, so such replies are also reported as failures.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				Content = Client.execute(httpget, responseHandler);
			} catch (ClientProtocolException e) {
				Error = e.getMessage();
			} catch (IOException e) {
				Error = e.getMessage();
			}
			// Results pass to onPostExecute through Error and Content rather than through the Void
			// return value.
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			Dialog.dismiss();
			Dialog.cancel();
			if (Error != null) {
				// The message text is kept on failure so it can be sent again.
				output.setText(Html.fromHtml("Hiba, nincs kapcsolat!"));

			} else {
				Dialog.cancel();
				output.setText("Ötletedet rögzítettük!");
				final EditText messageEditText = (EditText) findViewById(R.id.uzenet);
				messageEditText.setText("");
			}
		}
	}
}
