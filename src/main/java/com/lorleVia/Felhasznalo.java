/*
 * Shows the stored user's info page. onCreate registers Crashlytics and ExceptionHandler and
 * builds the themed header from stored preferences. It then turns the stored username into a
 * request: URL-encoded, passed through kodol's encrypt and bytesToHex, and appended to a companion
 * URL. LongOperation fetches that URL off the UI thread behind a progress dialog. Its result path
 * either decrypts the body with kodol and renders it as HTML into the output view, or shows a
 * no-connection message when the request failed.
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

public class Felhasznalo extends Activity
{

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Sets the process-wide default handler, so an uncaught exception on any thread goes to
        // the crash screen launched from this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.userinfo);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = sharedPref;

        // "ismeretlen" is used when no username is stored, and that value is then sent in the
        // request as well.
        String username = sharedPref.getString("username", "ismeretlen");

        RelativeLayout liveStatusCircle = this.findViewById(R.id.liveStatusCircle);
        TextView textView66 = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);

        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        TextView adblock2 = (TextView) findViewById(R.id.adblock2);

        RelativeLayout topLayout = findViewById(R.id.topLayout);
        ScrollView scrollview = findViewById(R.id.scrollview);

        String avatarLogo = sharedPref.getString("avatarLogo", "");
        // The avatar download starts only when a non-empty image address is stored.
        if(!avatarLogo.equals(""))
        {
            new DownloadTask(avatarLogoImg).execute(avatarLogo);
        }

        new header().reportUserToCrashlytics(this, sharedPref);
        // Calls evaluate innermost first, starting with showHeaderOnLayout on a new header. Each
        // outer call receives the value returned by the one inside, and applyScrollTheme runs on
        // the last result with null and 0.
        AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle) , avatarLogoImg) , liveStatusCircle, sharedPref), textView66, username, sharedPref), cim, "Felh adatok", sharedPref), avatarLogoImg, sharedPref), adblock, adblock2, sharedPref).applyScrollTheme(sharedPref, topLayout, scrollview, null, 0);
        new header().applyThemeToChildren(sharedPref, scrollview);

        TextView karakteradat = (TextView) findViewById(R.id.karakteradat);
        karakteradat.setVisibility(View.GONE);

        try {
            kodol moncucc = new kodol();
            // The single-argument encode uses the platform default charset.
            String urlenc = URLEncoder.encode(String.valueOf(username));
            String kodolt = kodol.bytesToHex(moncucc.encrypt(urlenc));
            // With no & in the URL, everything after melyiket= forms one parameter value,
            // including the felhasznalo.php?cucc= text and the encrypted hex.
            String fullurl = "https://companion.example/android/tartalomkodol.php?melyiket=felhasznalo.php?cucc=" + kodolt;
            new LongOperation().execute(fullurl);
        }   catch(Exception e) {
            AppUtils.reportError(e, e);
        }
    }

    private class LongOperation extends AsyncTask<String, Void, Void>
    {
        public final HttpClient httpClient = new DefaultHttpClient();
        /**
         * Field initializers run when the task is built in onCreate on the UI thread, after prefs
         * is set, so the view lookup and the themed dialog use this activity.
         */
        public TextView outputview = (TextView) findViewById(R.id.output);
        public String responseBody;
        public String error = null;
        public ProgressDialog progressDialog = new ProgressDialog(Felhasznalo.this, new header().getThemeStyle(prefs));

        @Override
        public void onPreExecute()
        {
            this.progressDialog.setMessage("Betöltés");
            this.progressDialog.show();
        }

        @Override
        public Void doInBackground(String[] urls)
        {
            try
            {
                HttpGet get = new HttpGet(urls[0]);
                BasicResponseHandler handler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string. For status codes of 300 and
                // above it throws HttpResponseException, a ClientProtocolException, so those
                // responses take the error path too.
                this.responseBody = this.httpClient.execute(get, handler);
                return null;
            }
            catch (ClientProtocolException e)
            {
                this.error = e.getMessage();
                // cancel(true) makes the framework call onCancelled instead of onPostExecute, and
                // onCancelled forwards the call, so the dialog is dismissed on both paths.
                cancel(true);
                return null;
            }
            catch (IOException e)
            {
                this.error = e.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onCancelled(Void result)
        {
            onPostExecute(result);
        }

        @Override
        public void onPostExecute(Void result)
        {
            this.progressDialog.dismiss();

            // Any recorded error shows the same no-connection text, whatever its cause.
            if (this.error != null)
            {
                this.outputview.setText("Hiba, nincs internetkapcsolat!");
            }
            else
            {
                try
                {
                    kodol moncucc = new kodol();
                    // The decrypted bytes become a String in the default charset, and
                    // Html.fromHtml turns its markup into styled text.
                    String orig = new String(moncucc.decrypt(this.responseBody));
                    this.outputview.setText(Html.fromHtml(orig));
                }
                catch (Exception e)
                {
                    AppUtils.reportError(e, e);
                }
            }
        }

    }

}
