/*
 * Opens the timetable page. The saved username and Firebase instance token are joined, encoded and
 * appended as a query value to a fixed URL, which is loaded into a WebView and reloaded on
 * swipe-to-refresh. Header helpers style the top bar, label it "Menetrend" and set cookies before
 * loading. A connectivity snapshot from onCreate decides whether followed links load. A
 * ProgressDialog covers each load from onPageStarted to onPageFinished, with swiping disabled for
 * that span. ScrollToY is a Runnable that scrolls a given page's web view to a stored offset.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

public class schedule extends Activity {

    public WebView webView;
    /**
     * Holds the URL built in onCreate; the refresh listener reloads this field rather than the
     * page's current address.
     */
    public String url = "";
    /**
     * Set false only when onCreate finds no connected network; nothing shown resets it to true.
     */
    public boolean connected = true;
    public Context context;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String encoded = null;
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.webviewwithads);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = preferences.getString("username", "ismeretlen");

        RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        TextView adblock2 = (TextView) findViewById(R.id.adblock2);

        webView = (WebView) findViewById(R.id.web_view);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollview);

        new header().reportUserToCrashlytics(this, preferences);
        // Uses the same nesting as the other header setups, with updateHeaderText inserted to put
        // "Menetrend" into cim. setCookies runs on the final result before the page loads.
        AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(
                AppUtils.updateHeaderText(
                        AppUtils.showHeaderText(
                                AppUtils.showHeaderOnLayoutWithPrefs(
                                        this,
                                        AppUtils.showHeaderOnImage(
                                                this,
                                                AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle),
                                                avatarLogoImg), liveStatusCircle, preferences), usernameText, username, preferences), cim, "Menetrend", preferences), avatarLogoImg, preferences), adblock, adblock2, preferences).setCookies(getApplicationContext(), webView, preferences);

        new header().configureWebView(webView, preferences);
        // setRefreshBehavior receives the swipe layout, web view and launching intent before the
        // refresh listener at the end of onCreate is attached.
        new header().setRefreshBehavior(swipeRefreshLayout, true, webView, getIntent(), getApplicationContext());
        new header().applyNestedScrollTheme(preferences, topLayout, scrollView, null, R.color.dark_bg_transparent_light);

        context = schedule.this;
        final ConnectivityManager connectivityCheck = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityCheck != null) {
            // An exception from the network query leaves connected at true, so links are still
            // allowed.
            try {
                NetworkInfo netInfo = connectivityCheck.getActiveNetworkInfo();
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // yes internet
                } else {
                    connected = false;
                }
            } catch (Exception ex) {

            }
            /** A honlap betöltésének ideje*/
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        // The handler binds to the UI thread's looper. Every time progress reaches
                        // 100 another delayed close is posted, and the isShowing check makes the
                        // extra ones do nothing.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                    getProgressDialog().dismiss();
                                    getWebView().setVisibility(View.VISIBLE);

                                }
                            }
                        }, 5000); // 5000 ms késleltetés
                    }
                }
            });
        }

        progressDialog = new ProgressDialog(this,new header().getThemeStyle(preferences));
        webView.setWebViewClient(new WebViewClient() {

            /** Betöltötte az oldalt*/
            @Override
            public void onPageFinished(WebView view, String url) {
                // Swipe refresh is re-enabled here, and only when the dialog is still showing at
                // the moment the page finishes.
                if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                    getWebView().setVisibility(View.VISIBLE);
                    new header().applyNestedScrollTheme(preferences, topLayout, scrollView, null, R.color.dark_bg_transparent_light);
                    swipeRefreshLayout.setEnabled(true);
                }
            }

            /** Oldal betöltés elindítása */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


                // While a load runs, the pull spinner is stopped and swiping is disabled so a
                // refresh cannot start mid-load. The dialog is non-cancelable.
                if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
                    getProgressDialog().setMessage("Betöltés...");
                    getProgressDialog().setIndeterminate(false);
                    getProgressDialog().setCancelable(false);
                    getProgressDialog().show();
                    getWebView().setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(false); // loadEnd override if all loaded
                }
            }


            // Overrides the WebViewClient method even without the annotation, because the
            // signature matches. Every error first shows a generic page, and only ERROR_TIMEOUT
            // replaces it with the timeout message.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData("<html>Hiba a betöltés során!</html>", "text/html", null);
                switch (errorCode) {
                    case ERROR_TIMEOUT:
                        view.stopLoading();
                        view.loadData("A kapcsolat nem hozhato letre, idotullepes!", "text/html", "utf-8");
                        break;

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    if (isConnected()) {
                        view.scrollTo(0, 0);
                        return false;
                    } else {
                        // internet not connected
                        view.loadData("Nincs internetkapcsolat!", "text/html", "utf-8");
                        return true;
                    }
                } catch (Exception ex) {
                    return true;
                }
            }
        });

        kodol encoder = new kodol();
        try {
            // The username and token are joined with "|", URL-encoded with the platform default
            // charset, passed to kodol's encrypt and turned into hex text by bytesToHex. For user
            // anna and token t1 the encoded input is anna%7Ct1. If any step throws, encoded keeps
            // its initial value.
            encoded = kodol.bytesToHex(encoder.encrypt(URLEncoder.encode(username + "|" + FirebaseInstanceId.getInstance().getToken())));
        } catch (Exception ex) {

        }
        // The hex text becomes the cucc query value appended to the schedule address.
        url = "https://schedule-host.example/android/schedule/schedule.php?cucc=" + encoded;
        webView.loadUrl(url);

        // Each pull reloads the URL built above, which triggers onPageStarted and the progress
        // dialog again.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getWebView().loadUrl(url);
                    }
                }
        );
    }

    private ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    private WebView getWebView() {
        return webView;
    }

    private boolean isConnected() {
        return connected;

    }

    /**
     * Callers set page and scrollY before posting it; run reads page.webView, so page must be
     * non-null by then.
     */
    public static class ScrollToY implements Runnable {
        public int scrollY;
        public schedule page;

        // Scrolls the schedule's web view to the stored vertical position
        @Override
        public void run() {
            page.webView.scrollTo(0, scrollY);
        }
    }
}
