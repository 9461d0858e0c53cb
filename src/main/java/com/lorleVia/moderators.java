/*
 * Shows the moderator list fetched from a server inside the shared header layout. onCreate loads
 * preferences, starts the avatar download, and runs the AppUtils header chain with the title
 * "Moderátorok". It then builds an encrypted query from the username and hands the URL to
 * LongOperation. LongOperation shows a progress dialog and does the HTTP GET off the main thread.
 * Back on the main thread it decrypts the reply with kodol and renders it as HTML into the output
 * view. The preferences field must be set before the task is constructed, because the task's field
 * initializers read it.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class moderators extends Activity {

    /**
     * Kept as a field so the inner LongOperation can reach it for its dialog style and for text
     * theming.
     */
    public SharedPreferences preferences;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // This replaces the process-wide default handler, so from here on uncaught exceptions on
        // any thread go to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(moderators.this));
        setContentView(R.layout.moderators);

        preferences = PreferenceManager.getDefaultSharedPreferences(moderators.this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(moderators.this);
        String username = settings.getString("username", "ismeretlen");

        RelativeLayout liveStatusLayout = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cimText = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImg = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTxt = (TextView) findViewById(R.id.adblock2);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        String avatarLogo = settings.getString("avatarLogo", "");
        if (!avatarLogo.equals(""))
        {
            new DownloadTask(avatarLogoImg).execute(avatarLogo);
        }

        new header().reportUserToCrashlytics(moderators.this, settings);

        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(moderators.this,
                                                AppUtils.showHeaderOnImage(moderators.this,
                                                        AppUtils.showHeaderOnLayout(moderators.this, new header(), liveStatusLayout),
                                                        avatarLogoImg),
                                                liveStatusLayout, settings),
                                        usernameText, username, settings),
                                cimText, "Moderátorok", settings),
                        avatarLogoImg, settings),
                adBlockImg, adBlockTxt, settings)
        .applyScrollTheme(settings, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(settings, scrollView);

        kodol k = new kodol();
        try {
            // The query value is built in order. The username is URL-encoded and "|moderators" is
            // appended, the result is encrypted by k, and that is passed through kodol.bytesToHex. For
            // example, the user "anna" becomes "anna|moderators" before encryption.
            String uri = "https://api.example/android/coding.php?fileName=moderators.php?cucc=";
            uri += kodol.bytesToHex(k.encrypt(URLEncoder.encode(String.valueOf(username)) + "|moderators"));
            new LongOperation().execute(uri);
        } catch (Exception e) {
            // Encoding or encryption failures land here. The request is then never started, and
            // the output view stays as the layout defines it.
            AppUtils.reportError(e, e);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each load needs a new LongOperation. Its field
     * initializers run on the constructing main thread, which is where findViewById and the
     * ProgressDialog must be created.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        public final HttpClient httpClient = new DefaultHttpClient();
        public String response;
        public TextView outputView = (TextView) findViewById(R.id.output);
        public String errorMessage = null;
        public ProgressDialog progressDialog = new ProgressDialog(moderators.this, new header().getThemeStyle(preferences));

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Betöltés");
            progressDialog.show();
        }

        @Override
        public Void doInBackground(String... uri) {
            try {
                HttpGet httpget = new HttpGet(uri[0]);
                BasicResponseHandler handler = new BasicResponseHandler();

                // BasicResponseHandler returns the body as a string. For status codes of 300 and
                // above it throws HttpResponseException, a ClientProtocolException, so a server
                // error takes the same path as a lost connection.
                response = httpClient.execute(httpget, handler);
            } catch (ClientProtocolException e) {
                errorMessage = e.getMessage();
                // After a cancel, AsyncTask calls onCancelled instead of onPostExecute once this
                // method returns.
                cancel(true);
            } catch (IOException e) {
                errorMessage = e.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onCancelled(Void result) {
            // Routing cancellation into onPostExecute lets one method dismiss the dialog and show
            // the error text. This works because doInBackground sets errorMessage before each of
            // its cancel calls.
            onPostExecute(result);
        }

        @Override
        public void onPostExecute(Void result) {
            progressDialog.dismiss();
            // errorMessage stays null only when execute returned normally, so the else branch has
            // a response to decrypt.
            if (errorMessage != null) {
                outputView.setText("Hiba, nincs internetkapcsolat!");
            } else {
                kodol k = new kodol();
                try {
                    // The decrypted bytes become a String in the platform default charset, and
                    // that String is then parsed as HTML for display.
                    String b = new String(k.decrypt(response));
                    outputView.setText(Html.fromHtml(b));
                    new header().applyTextViewTheme(preferences, outputView);
                } catch (Exception e) {
                    // If decryption or HTML parsing fails, the error is reported and the output
                    // view keeps its layout text. The dialog has already been dismissed above.
                    AppUtils.reportError(e, e);
                }
            }
        }
    }
}
