/*
 * Shows the signed-in user's profile screen with the shared header, theme and avatar image. It
 * then sends the stored account fields, encrypted into one query parameter, to the server, and
 * renders the reply as HTML. onCreate builds the request URL and starts LongOperation.
 * LongOperation fetches the URL off the main thread, then decrypts the body with kodol and writes
 * it into the output TextView, or shows a connection error.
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

public class userInfo extends Activity {

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(userInfo.this));

        setContentView(R.layout.userinfo);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String userName = prefs.getString("username", "ismeretlen") ;

        RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView textView66 = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImage = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTextView = (TextView) findViewById(R.id.adblock2);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        new header().reportUserToCrashlytics(this, prefs);

        // Same nested header chain as the other screens: each result feeds the next call, ending
        // with applyScrollTheme on topLayout and scrollView.
        AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.showHeaderText(AppUtils.updateHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, prefs), textView66, userName, prefs), cim, "Twitch adataim", prefs), avatarLogoImg, prefs), adBlockImage, adBlockTextView, prefs).applyScrollTheme(prefs, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(prefs, scrollView);

        // An empty stored value skips the download.
        String twitchLogo = prefs.getString("avatarLogo","");
        if(!twitchLogo.equals("")){
            DownloadTask downloadTask = new DownloadTask(avatarLogoImg);
            downloadTask.execute(twitchLogo);
        }

        // Reads the same "avatarLogo" URL again and downloads it separately into the icon view.
        String TwitchImg = prefs.getString("avatarLogo","");
        if(!TwitchImg.equals("")){
            DownloadTask downloadTask = new DownloadTask(icon);
            downloadTask.execute(TwitchImg);
        }

        TextView info = (TextView) findViewById(R.id.karakteradat);
        info.setVisibility(View.GONE);

        try {

            kodol Akodol=new kodol();
            // Each missing value falls back to its own key name, so that literal text is sent
            // instead.
            String userId= prefs.getString("userId","userId");
            String playerId= prefs.getString("playerId","playerId");
            String userName2= prefs.getString("userName","userName");
            String playerName= prefs.getString("playerName","playerName");
            String adminLevel= prefs.getString("adminLevel","adminLevel");
            String leader= prefs.getString("leader","leader");
            String factionId= prefs.getString("fractionId","fractionId");
            String factionRank= prefs.getString("fractionRank","fractionRank");
            String level= prefs.getString("level","level");
            String bizId= prefs.getString("bizId","bizId");

            // Always 0; it is sent right after the "|mennyi|" marker.
            int mennyi=0;
            // The payload is userName|mennyi|0|userId|playerId|… with every value URL-encoded, so
            // a "|" inside a value becomes %7C and cannot act as a separator ("a b" becomes
            // "a+b"). The whole string is encrypted with kodol and hex-encoded into the cucc
            // parameter.
            String  InfoURL = "https://app-host.example/android/coding.php?fileName=userInfo.php?cucc="+kodol.bytesToHex(Akodol.encrypt(URLEncoder.encode(String.valueOf(userName))+"|mennyi|"+URLEncoder.encode(String.valueOf(mennyi))+"|"+URLEncoder.encode(String.valueOf(userId))+"|"+URLEncoder.encode(String.valueOf(playerId))+"|"+URLEncoder.encode(String.valueOf(userName2))+"|"+URLEncoder.encode(String.valueOf(playerName))+"|"+URLEncoder.encode(String.valueOf(adminLevel))+"|"+URLEncoder.encode(String.valueOf(leader))+"|"+URLEncoder.encode(String.valueOf(factionId))+"|"+URLEncoder.encode(String.valueOf(factionRank))+"|"+URLEncoder.encode(String.valueOf(level))+"|"+URLEncoder.encode(String.valueOf(bizId))));

            // Any exception while building the URL is reported and no request is made.
            new LongOperation().execute(InfoURL);

        } catch(Exception e) { AppUtils.reportError(e,e); }

    }

    /**
     * The field initializers run when the task is constructed on the main thread in onCreate, so
     * findViewById and dialog creation happen on the UI thread.
     */
    private class LongOperation  extends AsyncTask<String, Void, Void> {
        public final HttpClient Client = new DefaultHttpClient();
        public String Content;
        public String Error = null;
        public TextView output = (TextView) findViewById(R.id.output);
        public ProgressDialog Dialog = new ProgressDialog(userInfo.this,(new header()).getThemeStyle(prefs));

        @Override
        public void onPreExecute() {
            Dialog.setMessage("Betöltés");
            Dialog.show();
        }

        @Override
        public Void doInBackground(String... g) {

            try {
                // Runs on a background thread. BasicResponseHandler returns the body as a string
                // and throws ClientProtocolException for a status of 300 or above, so non-success
                // replies also set Error.
                HttpGet httpGet = new HttpGet(g[0]);
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                Content = Client.execute(httpGet, responseHandler);
            } catch (ClientProtocolException e) {
                Error = e.getMessage();
            } catch (IOException e) {
                Error = e.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // The dialog is closed first, whatever the result.
            Dialog.dismiss();
            if (Error != null) {
                // Every failure, including an HTTP error status, shows the same no-connection
                // text.
                output.setText("Hiba, nincs internetkapcsolat!");
            } else {
                String decodeURL;
                try {
                    kodol Dkodol=new kodol();
                    // The body is decrypted with kodol and rendered as HTML. If decryption or
                    // parsing throws, the error is reported and output keeps its previous text.
                    decodeURL = new String(Dkodol.decrypt(Content));
                    output.setText(Html.fromHtml(decodeURL));
                } catch (Exception e) { AppUtils.reportError(e,e); }
            }
        }
    }

}
