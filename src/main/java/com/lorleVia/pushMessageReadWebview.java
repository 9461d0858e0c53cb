/*
 * Shows a received push message: the URL from the launching intent's "pushMessageContent" extra is
 * loaded into a WebView after the header helpers have styled the top bar and set cookies for that
 * view. The "pushMessageTitle" extra chooses the heading text, icon and padding. A connectivity
 * snapshot taken once in onCreate is kept in connected and decides in shouldOverrideUrlLoading
 * whether followed links load. One ProgressDialog covers each load: onPageStarted shows it and
 * onPageFinished cancels it. The WebChromeClient also closes it five seconds after progress
 * reaches 100, but that client is only set when a ConnectivityManager is available.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class pushMessageReadWebview extends Activity {

    public WebView webView;
    /**
     * Starts true and is set false only in onCreate when no active network is connected; nothing
     * shown sets it back, so an offline start stays offline for the activity's life.
     */
    public boolean connected = true;
    public RelativeLayout topLayout;
    public ScrollView scrollView;

    /**
     * Created in onCreate before the first load and shared by the WebViewClient and
     * WebChromeClient callbacks, which show and close it.
     */
    public ProgressDialog progressDialog;

    public SharedPreferences preferences;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Sets the default handler for every thread in the process, so each activity creation
        // replaces whatever handler was installed before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.pushmessagereadwebview);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = preferences.getString("username", "ismeretlen");

        RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView textView66 = (TextView) findViewById(R.id.textView66);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        TextView adblock2 = (TextView) findViewById(R.id.adblock2);

        webView = (WebView) findViewById(R.id.web_view);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        TextView textView62 = (TextView) findViewById(R.id.textView62);

        new header().reportUserToCrashlytics(this, preferences);
        // The AppUtils calls nest, so the innermost call, showHeaderOnLayout with a fresh header,
        // runs first and each result feeds the next. setCookies is invoked on the final result and
        // runs before loadUrl at the end of onCreate.
        AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, preferences), textView66, username, preferences), avatarLogoImg, preferences), adblock, adblock2, preferences).setCookies(getApplicationContext(), webView, preferences);

        new header().configureWebView(webView, preferences);
        new header().applyScrollTheme(preferences, topLayout, scrollView, null, R.color.dark_bg_transparent_light);
        new header().applyTextViewTheme(preferences, textView62);

        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView pushReceivedTitle = (TextView) findViewById(R.id.textView62);
        Bundle bundle = getIntent().getExtras();
        // If the intent carries no extras, this value is what loadUrl receives.
        String url = "asd";
        if (bundle != null) {
            url = bundle.getString("pushMessageContent");
            // A missing title falls back to the key name, which matches neither special case and
            // reaches the generic branch.
            String pushMessageTitle = bundle.getString("pushMessageTitle", "pushMessageTitle");
            // For the timetable title the heading text and icon are hidden and the web view's
            // padding is cleared so the page fills the area.
            if (pushMessageTitle.equals("Menetrend") || pushMessageTitle == "Menetrend") {
                cim.setText(pushMessageTitle);
                new header().setViewText(pushReceivedTitle, pushMessageTitle, preferences);
                pushReceivedTitle.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                webView.setPadding(0,0,0,0);
            } else if (pushMessageTitle.equals("Twitch News") || pushMessageTitle == "Twitch News") {
                cim.setText(pushMessageTitle);
                new header().setViewText(pushReceivedTitle, pushMessageTitle, preferences);
                pushReceivedTitle.setText(pushMessageTitle);
                icon.setImageResource(R.mipmap.info);
            } else {
                cim.setText("Push üzenet");
                new header().setViewText(pushReceivedTitle,"Push üzenet", preferences);
            }
        }
        // Themes are applied after the texts are set, and they also run when the intent had no
        // extras.
        new header().applyTextViewTheme(preferences, cim);
        new header().applyTextViewTheme(preferences, pushReceivedTitle);

        context = pushMessageReadWebview.this;
        final ConnectivityManager connectivityCheck = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityCheck != null) {
            NetworkInfo netInfo = connectivityCheck.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, so it counts as offline just
            // like a non-CONNECTED state.
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                // yes internet
            } else {
                connected = false;
            }
            /** A honlap betöltésének ideje*/
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        // The Handler binds to the UI thread's looper, where this callback runs.
                        // Progress can reach 100 more than once, and each time it posts one more
                        // delayed close.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The isShowing check leaves the dialog alone if onPageFinished or
                                // an earlier runnable already closed it.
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

        progressDialog = new ProgressDialog(this, new header().getThemeStyle(preferences));
        webView.setWebViewClient(new WebViewClient() {

            /** Betöltötte az oldalt*/
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception while closing the dialog still makes the web view visible and
                // reapplies the scroll theme, so the page is not left hidden.
                try {
                    if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                        getProgressDialog().cancel();
                        getWebView().setVisibility(View.VISIBLE);
                        new header().applyScrollTheme(preferences, topLayout, scrollView, null, R.color.dark_bg_transparent_light);
                    }
                } catch (Exception ex) {
                    getWebView().setVisibility(View.VISIBLE);
                    new header().applyScrollTheme(preferences, topLayout, scrollView, null, R.color.dark_bg_transparent_light);

                }
            }

            /** Oldal betöltés elindítása */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


                // The dialog is shown only when it is not already visible, so redirects during one
                // load do not reopen it. setCancelable(false) keeps the back key from dismissing
                // it.
                if (getProgressDialog() != null && !getProgressDialog().isShowing()) {
                    getProgressDialog().setMessage("Betöltés...");
                    getProgressDialog().setIndeterminate(false);
                    getProgressDialog().setCancelable(false);
                    getProgressDialog().show();


                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every error first replaces the content with a generic error page. Only
                // ERROR_TIMEOUT also stops loading and swaps in the timeout message; other codes
                // keep the generic page.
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
        webView.loadUrl(url);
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
}
