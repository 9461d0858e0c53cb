/*
 * Shows a login screen in a WebView and, once the page reports a successful login, stores the user
 * in the default SharedPreferences and opens Home. onCreate sets up crash reporting, the themed
 * header, a live-status request and a messaging topic subscription, and it starts Home at once if
 * the "loggedin" preference is already "1". It then resolves two ad hosts in parallel to judge
 * whether an ad blocker is active, saves that result and reports it through AdblockLogging. The
 * WebViewClient shows a progress dialog while pages load and injects dark-theme CSS when that
 * setting is on. When a loaded URL carries authData, the client decrypts it into six fields for
 * saveUserAndStartHome. Leaving the screen resets "loggedin", stops backgroundService and ends the
 * process.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorleVia.helper.DownloadTask;
import com.lorleVia.helper.errorSubmit;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class twitchLogin extends Activity {
    public Context context;
    /**
     * Created only after the WebChromeClient is attached, so every callback that touches it checks
     * for null first.
     */
    public ProgressDialog progressDialog;
    public WebView webView;
    /**
     * Set once in onCreate from the active network state and read by shouldOverrideUrlLoading;
     * nothing refreshes it later, so a lost or regained connection is not noticed.
     */
    public boolean networkAvailable = true;

    @Override
    public void onBackPressed(){
        stopService(new Intent(this, backgroundService.class));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(twitchLogin.this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("loggedin", "0");
        editor.commit();
        finish();
        this.moveTaskToBack(true);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        stopService(new Intent(this, backgroundService.class));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.twitchlogin);

        FirebaseApp.initializeApp(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(twitchLogin.this);
        String usernameForDisplay = settings.getString("username", "ismeretlen");

        RelativeLayout liveStatusCircle = findViewById(R.id.liveStatusCircle);

        TextView usernameDisplay = (TextView) findViewById(R.id.textView66);

        TextView cim = (TextView) findViewById(R.id.cim);

        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);

        webView = findViewById(R.id.web_view);

        ImageView adblock = findViewById(R.id.adblock);

        TextView adblock2 = findViewById(R.id.adblock2);

        RelativeLayout topLayout = findViewById(R.id.topLayout);

        ScrollView scrollView = findViewById(R.id.scrollview);

        String avatarLogo = settings.getString("avatarLogo", "");
        // An empty string is the stored default and means no avatar is known; otherwise the image
        // is downloaded asynchronously into avatarLogoImg.
        if (!avatarLogo.equals("")) {
            new DownloadTask(avatarLogoImg).execute(avatarLogo);
        }

        header headerUtility = new header();
        headerUtility.reportUserToCrashlytics(this, settings);

        // The AppUtils calls are nested, so they run innermost first and each result feeds the
        // next; the outermost call returns the header that styles the scroll view below.
        header header = AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(
                AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, settings),
                usernameDisplay, usernameForDisplay, settings), cim, "Twitch Login", settings), avatarLogoImg, settings), adblock, adblock2, settings);

        header.applyScrollTheme(settings, topLayout, scrollView, null, 0);

        new header().applyThemeToChildren(settings, scrollView);

        SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        // Pull-to-refresh is wired to this WebView and this activity's intent, so a refresh acts
        // on the login page.
        new header().setRefreshBehavior(mSwipeRefreshLayout, true, webView, getIntent(), getApplicationContext());

        new header().configureWebView(webView, settings);

        String liveStatusUrl = "https://app-host.example/" + "android/" + "streamData/streamData.htm";
        checkLive checkLive = new checkLive();
        // Runs in the background; the live-status circle is updated only when this request
        // succeeds.
        checkLive.execute(liveStatusUrl);

        // A failed topic subscription is swallowed so that the rest of onCreate still runs.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("LorleVia");
        } catch (Exception ignored) {
        }

        SharedPreferences.Editor editor2 = settings.edit();
        // Overwritten on every start, so the stored version always matches this build.
        editor2.putString("verzio", "0.13P");
        editor2.commit();

        context = this;

        String nevmentveusername = settings.getString("névmentve", "");
        settings.getString("jelszómentve", "");

        String userLoggedIn = settings.getString("loggedin","");

        // Home is started here, but onCreate does not return, so the ad-host check and the login
        // page load still run.
        if (userLoggedIn.equals("1")  || userLoggedIn == "1")
        {
            Intent i = new Intent(twitchLogin.this, Home.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        }

        // Ad hosts resolving to localhost mean an ad blocker is active.
        String adresz = "admob.com";
        try {
            String adresz2 = "ads.google.com";

            // Both lookups run at once, beside any other task, and each is waited for 2 s at most.
            NetTask adHostTask = new NetTask();
            AsyncTask<String, Integer, String> adHostLookup = adHostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adresz);

            NetTask adHostTask2 = new NetTask();
            AsyncTask<String, Integer, String> adHostLookup2 = adHostTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adresz2);
            // get() blocks this thread for up to 2 s per lookup. Both tasks were started first, so
            // their waits overlap. A timeout throws, and the outer catch then skips the report and
            // the "adblock" preference.
            String adHostAddress = adHostLookup.get(2, TimeUnit.SECONDS);
            String adHostAddress2 = adHostLookup2.get(2, TimeUnit.SECONDS);

            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                errorSubmit newerror = new errorSubmit();
                newerror.submit(e);
            }

            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            if (adHostAddress != "127.0.0.1" && !adHostAddress.equals("127.0.0.1") && adHostAddress2 != "127.0.0.1" && !adHostAddress2.equals("127.0.0.1"))
            {
                kodol kodolNo;
                kodolNo = new kodol();
                String adblock3;
                try
                {
                    // The report is pipe-separated: two fixed fields, a status marker, the
                    // URL-encoded saved name and the URL-encoded version code. kodol encrypts it
                    // and bytesToHex turns it into text for the query. If encryption throws,
                    // adblock3 is null and string concatenation puts the text "null" in the URL.
                    adblock3 = kodol.bytesToHex(kodolNo.encrypt("android|android_adblock|NO-Ad-Blocker|" + URLEncoder.encode(String.valueOf(nevmentveusername)) + "|" + URLEncoder.encode(String.valueOf(versionCode))));
                } catch (Exception e) {
                    e.printStackTrace();
                    errorSubmit newerror = new errorSubmit();
                    newerror.submit(e);
                    adblock3 = null;
                }
                String legvegrehivas;
                legvegrehivas = "https://app-host.example/szamlalo.php?cucc=" + adblock3;
                AdblockLogging adblocklog;
                adblocklog = new AdblockLogging();
                adblocklog.execute(legvegrehivas);
                SharedPreferences.Editor editor3 = settings.edit();
                // "0" records that no blocker was detected; the other branch stores "1" for the
                // same key.
                editor3.putString("adblock", "0");
                editor3.commit();
            }
            else
            {
                kodol kodol;
                kodol = new kodol();
                String adblock3;
                try
                {
                    // Same report layout as the no-blocker branch, with only the status marker
                    // changed.
                    adblock3 = kodol.bytesToHex(kodol.encrypt("android|android_adblock|Ad-Blocker|" + URLEncoder.encode(String.valueOf(nevmentveusername)) + "|" + URLEncoder.encode(String.valueOf(versionCode))));
                } catch (Exception e) {
                    e.printStackTrace();
                    errorSubmit newerror = new errorSubmit();
                    newerror.submit(e);
                    adblock3 = null;
                }
                String legvegrehivas;
                legvegrehivas = "https://app-host.example/szamlalo.php?cucc=" + adblock3;
                AdblockLogging adblocklog;
                adblocklog = new AdblockLogging();
                adblocklog.execute(legvegrehivas);
                SharedPreferences.Editor editor4 = settings.edit();
                editor4.putString("adblock", "1");
                editor4.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Connectivity is checked only once, here, and the progress-hiding WebChromeClient is
        // attached only when a ConnectivityManager is available.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                networkAvailable = false;
            }

            webView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int progress) {
                    // At full progress the dialog is closed and the WebView is made visible. A
                    // page that never reaches 100 leaves the dialog open until the user cancels
                    // it.
                    if (progress == 100 && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        int themeStyleUsed = new header().getThemeStyle(settings);
        // The dialog takes the theme style chosen by the header settings, so it matches the app's
        // light or dark theme.
        progressDialog = new ProgressDialog(twitchLogin.this, themeStyleUsed);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow the link itself. Offline, a message is
                // loaded as HTML in its place, and returning true stops the original navigation.
                if (networkAvailable) {
                    return false;
                } else {
                    url = "Nincs internetkapcsolat!";
                    view.loadData(url, "text/html", "utf-8");
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The swipe spinner is stopped because the progress dialog now shows loading.
                mSwipeRefreshLayout.setRefreshing(false);

                // The dialog is shown only if it is not already visible, so redirects during login
                // don't stack dialogs. Back can cancel it, but a touch outside cannot.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage("Betöltés...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                mSwipeRefreshLayout.setRefreshing(false);

                String sotetModDarkTheme = new header().getDarkThemeSetting(settings);

                // The CSS is placed inside a double-quoted JavaScript string and added as a style
                // element in the page head. darkThemeCss must therefore contain no double quotes
                // or backslashes.
                if (sotetModDarkTheme.equals("1")) {
                    view.loadUrl("javascript:(function() {" +
                            "var linkElement=document.createElement(\"style\");" +
                            "linkElement.innerHTML=\"" + darkThemeCss() + "\"," +
                            "document.head.appendChild(linkElement);" +
                            "})()");
                }

                // The login result arrives encrypted in the authData parameter of the page URL.
                try {
                    // The test matches "?authDat", but the split uses "authData=" and keeps the
                    // text after its first occurrence. For example, ".../x.php?authData=AB12"
                    // decrypts "AB12".
                    if (!webView.getUrl().isEmpty() && webView.getUrl().contains("?authDat")) {
                        kodol kodol;
                        kodol = new kodol();
                        String result = null;
                        try
                        {
                            result = new String(kodol.decrypt(webView.getUrl().split("authData=")[1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorSubmit newerror = new errorSubmit();
                            newerror.submit(e);
                        }
                        // The decrypted text is split on the literal word "split" into username,
                        // playerId, level, adminLevel, modLevel and avatarLogo, in that order.
                        // Fewer than six parts throw an index error, which the outer catch
                        // swallows, so no login is stored.
                        String[] parts = result.split("split");

                        String username = parts[0];
                        String playerId = parts[1];
                        String level = parts[2];
                        String adminLevel = parts[3];
                        String modLevel = parts[4];
                        String avatarLogo = parts[5];
                        saveUserAndStartHome(username, playerId, level, adminLevel, modLevel, avatarLogo);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with an error message. On a timeout, loading is
                // also stopped and a second message replaces the first.
                String text = "<html>Hiba a betöltés során!</html>";
                view.loadData(text, "text/html", null);

                if (errorCode == ERROR_TIMEOUT) {
                    view.stopLoading();
                    String html = "A kapcsolat nem hozhato letre, idotullepes!";
                    view.loadData(html, "text/html", "utf-8");
                }
            }
        });

        String torzsurl = "https://app-host.example/" + "android/";
        String url = torzsurl + "twitchLogin.php";
        // Loaded last, after both clients are attached, so the first page load already goes
        // through them.
        webView.loadUrl(url);
    }

    /**
     * Sends one GET request and ignores the response body. Failures are kept only in errorMessage.
     */
    public class AdblockLogging extends AsyncTask<String, Void, Void> {
        public final HttpClient httpClient = new DefaultHttpClient();
        public String errorMessage;

        public AdblockLogging() {
            RelativeLayout liveStatusCircle = twitchLogin.this.findViewById(R.id.liveStatusCircle);
            errorMessage = null;
        }

        @Override
        public Void doInBackground(String... params) {
            try {
                // On a protocol or I/O error the task cancels itself; a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute.
                HttpGet getRequest = new HttpGet(params[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(getRequest, responseHandler);

            } catch (ClientProtocolException cpe) {
                errorMessage = cpe.getMessage();
                cancel(true);
            } catch (IOException ioe) {
                errorMessage = ioe.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // The logging response is not used.
        }
    }

    public class NetTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... arg0) {
            InetAddress address = null;

            try {
                address = InetAddress.getByName(arg0[0]);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                errorSubmit newerror = new errorSubmit();
                newerror.submit(e);
            }

            return address.getHostAddress();

        }
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, backgroundService.class));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(twitchLogin.this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("loggedin", "0");
        editor.commit();
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Fetches the live-status document. The body stays in response until onPostExecute hands it to
     * LiveStatusLoop on the UI thread.
     */
    public class checkLive extends AsyncTask<String, Void, Void> {
        public String response;
        public final HttpClient httpClient = new DefaultHttpClient();
        public String errorMessage = null;

        @Override
        public Void doInBackground(String... params) {
            try {
                HttpGet getRequest = new HttpGet(params[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = httpClient.execute(getRequest, responseHandler);

            } catch (ClientProtocolException cpe) {
                errorMessage = cpe.getMessage();
                cancel(true);
            } catch (IOException ioe) {
                errorMessage = ioe.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A null errorMessage means the request finished without an exception, so response
            // holds the fetched body.
            if (errorMessage == null) {
                RelativeLayout liveStatusCircle = twitchLogin.this.findViewById(R.id.liveStatusCircle);
                LiveStatusLoop liveStatus = new LiveStatusLoop();
                liveStatus.setStatusCircle(liveStatusCircle, response);
            }
        }
    }


    /**
     * Closes the progress dialog, derives the stored role from modLevel and username, writes the
     * user into preferences and then opens Home.
     */
    public void saveUserAndStartHome(String username, String playerId, String level, String adminLevel, String modLevel, String avatarLogo) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            webView.setVisibility(View.VISIBLE);
        }

        String modLabel = "Felhasználó";
        String modNumber = "0";
        // modLevel "1" gives the moderator label and number "1"; any other value keeps the default
        // label and "0".
        if (modLevel.equals("1") || modLevel == "1") {
            modLabel = "Moderátor";
            modNumber = "1";
        }
        String adminLabel = modLabel;
        // Two fixed usernames override the label and set the number to "5", whatever modLevel was.
        // For example, "developer1" with modLevel "1" ends with "5".
        if ("developer1".equals(username) || "developer1" == username || "developer2".equals(username) || "developer2" == username) {
            adminLabel = "Fejlesztő";
            modNumber = "5";
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(twitchLogin.this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", username);
        editor.putString("admin", adminLabel);
        editor.putString("hirdetesablaklatta", "1");
        editor.putString("userId", playerId);
        editor.putString("playerId", playerId);
        editor.putString("userName", username);
        editor.putString("playerName", username);
        editor.putString("adminLevel", adminLabel);
        editor.putString("leader", "0");
        editor.putString("fractionId", "0");
        editor.putString("fractionRank", "0");
        // The "level" key receives modNumber, which is "0", "1" or "5", as derived above.
        editor.putString("level", modNumber);
        editor.putString("bizId", "0");
        // "1" here is the value onCreate checks on the next start to skip straight to Home.
        editor.putString("loggedin", "1");
        editor.putString("avatarLogo", avatarLogo);
        // commit() finishes writing before Home starts, so Home reads the new values;
        // backgroundService is started only after Home is launched.
        editor.commit();

        Intent i = new Intent(twitchLogin.this, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        startService(new Intent(this, backgroundService.class));
    }

    /**
     * Returns one line of CSS that darkThemeCss callers inject into the login page. Every rule
     * uses !important so that it overrides the page's own colours.
     */
    public final String darkThemeCss() {
        String returnValue = "body { background: #464646 !important; color: gainsboro !important; } " +
                ".wrap, .card { background: #2d2d2d !important; } " +
                ".authorize .signed_in .userinfo p { color: #843fff !important; } " +
                ".authorize #footer p, label { color: #e4e4e4 !important; } " +
                "a { text-decoration: none; color: #b891ff !important; } " +
                ".tabs>li.selected>a, .tabs>li>a.active>a, .tabs__item--active>a, .tabs__item.active>a, .tabs__item.selected>a{ color: #e4e4e4 !important; }" +
                "input { background: #464646 !important; }";
        return returnValue;
    }
}
