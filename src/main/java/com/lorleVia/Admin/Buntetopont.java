/*
 * Lets an admin send penalty points for a user to the backend, after the same red header setup as
 * the other admin screens. Tapping kuld reads three fields, joins them with the stored username
 * into one pipe-separated string, then encrypts and hex-encodes it with kodol. The result goes in
 * the query of an HTTP GET. A local AsyncTask shows a progress dialog and runs the request off the
 * UI thread. It then decrypts the reply and shows it as a toast, or writes a fixed network error
 * into textView2.
 */
package com.lorleVia.Admin;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.ExceptionHandler;
import com.lorleVia.R;
import com.lorleVia.header;
import com.lorleVia.helper.errorSubmit;
import com.lorleVia.kodol;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Buntetopont extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.buntetopont);
		// One preferences instance feeds the username, the header setup and the progress dialog
		// theme inside the click handler.
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// declaring variables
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
		final Button kuld = (Button) findViewById(R.id.kuld);

		new header().reportUserToCrashlytics(this, pref);		
				
		// chaining methods
		AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(Buntetopont.this,AppUtils.showHeaderOnImage(Buntetopont.this, AppUtils.showHeaderOnLayout(Buntetopont.this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, pref), textView66, username, pref), cim, "Büntetőpont", pref), avatarLogoImg, pref), adblock,adblock2, pref)
		.applyRedLiveTheme(headerLayer, headerAvatarDefLogo, getWindow());
		// COMMON UI END
		
		// status bar color and scroll theme
		new header().setStatusBarColor(Color.parseColor("#ffd71e24"), getWindow());
		new header().applyScrollTheme(pref, topLayout, scrollview, null, 0);
		

		// send the penalty points on click of kuld
		kuld.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Get data from inputfields and encode it
				final EditText kit = (EditText) findViewById(R.id.kit);
				// The fields are looked up on every click, so their current text is read at send
				// time.
				final EditText indok = (EditText) findViewById(R.id.indok);
				final EditText mennyi = (EditText) findViewById(R.id.mennyi);

				try {
					kodol cucc = new kodol();

					String cucck;
					try {
						// Each field loses its "|" before URL-encoding, and URLEncoder turns any
						// other pipe into %7C, so the three literal pipes are the only separators;
						// for example username "adam", kit "b|ob", indok "spam x", mennyi "5"
						// gives "adam|bob|spam+x|5".
						cucck = URLEncoder.encode(String.valueOf(username)) + "|" + URLEncoder.encode(kit.getText().toString().replace("|", "")) + "|" + URLEncoder.encode(indok.getText().toString().replace("|", "")) + "|" + URLEncoder.encode(mennyi.getText().toString().replace("|", ""));
						// The ciphertext bytes are hex-encoded so the payload holds only
						// characters that can sit in a URL unescaped.
						cucck = kodol.bytesToHex(cucc.encrypt(cucck));

					} catch (Exception e) {
						e.printStackTrace();
						
						// Encryption failures are printed and submitted through errorSubmit
						// instead of reaching the outer catch.
						new errorSubmit().submit(e);
						cucck = null;
					}

					final String data = cucck;
					final String url = "https://backend.example/android/coding.php?fileName=buntetopont.php?cucc=" + data;

					class task extends AsyncTask<String, Void, Void> {
						String response;
						private TextView messageView = (TextView) findViewById(R.id.textView2);
						private String errorMessage = null;
						private final HttpClient httpClient = new DefaultHttpClient();
						/**
						 * These fields are initialised when new task() runs in the click handler
						 * on the UI thread, so the dialog exists before onPreExecute shows it; its
						 * theme comes from getThemeStyle(pref).
						 */
						private ProgressDialog progressDialog = new ProgressDialog(Buntetopont.this, new header().getThemeStyle(pref));

						@Override
						public void onPreExecute() {
							progressDialog.setMessage("Folyamatban...");
							progressDialog.show();
						}

						@Override
						public Void doInBackground(String... params) {
							try {
								// params[0] is the URL handed to execute.
								final HttpGet get = new HttpGet(params[0]);
								final BasicResponseHandler responseHandler = new BasicResponseHandler();
								response = httpClient.execute(get, responseHandler);
							} catch (ClientProtocolException e) {
								errorMessage = e.getMessage();
								// Either failure records the message and cancels the task, so
								// AsyncTask calls onCancelled instead of onPostExecute once this
								// method returns.
								cancel(true);
							} catch (IOException e) {
								errorMessage = e.getMessage();
								cancel(true);
							}
							return null;
						}

						@Override
						public void onCancelled(Void unused) {
							// Forwarding here makes both paths dismiss the dialog and report the
							// outcome the same way.
							onPostExecute(unused);
						}

						@Override
						public void onPostExecute(Void unused) {
							progressDialog.cancel();
							// A set errorMessage means no response arrived, so decryption is
							// skipped.
							if (errorMessage != null) {
								messageView.setText(Html.fromHtml("Hálózati hiba!"));
								return;
							}

							
							try 
							{
								kodol cucc = new kodol();
								// The reply is decrypted with kodol and the bytes become a string
								// in the platform default charset, rendered as HTML in a long
								// toast; any failure goes to AppUtils.reportError and the user
								// sees no message.
								final byte[] cuccos = cucc.decrypt(response);
								final String message = new String(cuccos);

								Toast toast = Toast.makeText(getApplicationContext(), Html.fromHtml(message), Toast.LENGTH_LONG);
								toast.show();
							}
							catch (Exception e)
							{AppUtils.reportError(e, e);}
							
	
						}

					}
					// finally launch the asynctask
					new task().execute(url);
				}
				catch (Exception e){
					// Catches anything thrown while building the payload, creating the task or
					// starting it.
					AppUtils.reportError(e, e);
				}

			}	
		});
	}
}
