/*
 * Shows the stored user's forum message page in a WebView with the shared header above it.
 * onCreate reads the username from default preferences and builds the header through nested
 * AppUtils calls. Header helpers then set cookies, WebView settings, swipe refresh and the scroll
 * theme. It checks the network once, installs a chrome client and a page client, and then loads
 * the message page. Both clients and both back handlers share progressDialog: a page start shows
 * it, full progress or a page finish closes it, and leaving the screen cancels it.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class PM extends Activity {
    public WebView webView;

    /**
     * Created in onCreate after the chrome client is set and before the first load; both back
     * handlers call it without a null check, so they rely on onCreate having reached that point.
     */
    public ProgressDialog progressDialog;

    /**
     * Starts true and is only ever set to false, once, during onCreate; nothing in this class
     * resets it.
     */
    public boolean connected = true;

    public Context c;
    /**
     * Closes the loading dialog before the default handling finishes the activity, so the dialog
     * is not left open over a closing screen.
     */
    @Override
    public void onBackPressed() {
        progressDialog.cancel();
        progressDialog.dismiss();
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.forum2);
        final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to a fixed placeholder when no username is stored; the same value fills the
        // header and is concatenated unencoded into the message URL.
        String username =  mySPrefs.getString("username", "ismeretlen");



        //header module
        RelativeLayout liveStatusCircle  = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg  = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock  = (ImageView) findViewById(R.id.adblock);
        TextView adblock2 = (TextView) findViewById(R.id.adblock2);
        webView = (WebView) findViewById(R.id.web_view);
        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);


        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // This instance is used only for reportUserToCrashlytics; every other header call below
        // works on a new instance.
        header hed = new header();
        // In the chain below each header step receives the result of the call nested inside it.
        // showHeaderOnLayout runs first and showHeaderImageAndText last, and setCookies is called
        // on showHeaderImageAndText's result.
        hed.reportUserToCrashlytics(PM.this, mySPrefs);

        //run header
        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(this,
                                                AppUtils.showHeaderOnImage(this,
                                                        AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle),
                                                        avatarLogoImg),
                                                liveStatusCircle, mySPrefs),
                                        usernameText, username, mySPrefs),
                                cim, "PM \u00fczenetek", mySPrefs),
                        avatarLogoImg, mySPrefs),
                adblock, adblock2, mySPrefs)
                //end of header module


                .setCookies(getApplicationContext(),webView, mySPrefs);


        //webview settings
        new header().configureWebView(webView, mySPrefs);

        //forum2
        new header().setRefreshBehavior(swipeContainer,true, webView, this.getIntent(), getApplicationContext());


        new header().applyScrollTheme(mySPrefs, topLayout, mScrollView,  null, R.color.dark_bg_transparent_light);
        c = this;


        //NET CHECK
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the connectivity service is unavailable, connected stays true and no chrome client
        // is installed, so only onPageFinished closes the dialog.
        if(cm != null)
        {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED)
            {
                connected = false;
            }
            //NET CHECK

            //loading bar
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100; only the final value closes the dialog and
                    // shows the WebView, and the isShowing check keeps repeated 100 reports from
                    // acting twice.
                    if (progress == 100 && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });
            //loading bar
        }

        progressDialog = new ProgressDialog(PM.this,new header().getThemeStyle(mySPrefs));


        //override page loading
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the navigation was handled here, so the page is
                // replaced by the offline text; returning false lets the WebView load the URL
                // itself. The first loadUrl below does not pass through this method.
                if(connected == false)
                {
                    view.loadData("Nincs internetkapcsolat!", "text/html","utf-8");
                    return true;
                }
                return false;

            }

            // Older error callback keyed by an int code; the failing page is first replaced by a
            // generic error page, and a timeout then stops loading and replaces that with a
            // timeout message.
            @SuppressLint("NewApi")
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData("<html>Hiba a bet\u00f6lt\u00e9s sor\u00e1n!</html>", "text/html", null);
                if (errorCode == ERROR_TIMEOUT) {
                    view.stopLoading();
                    view.loadData("A kapcsolat nem hozhato letre, idotullepes!","text/html","utf-8");
                }

            }



            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The isShowing check keeps redirects and further page starts from showing the
                // dialog again while it is open; the user can cancel it with back but not by
                // touching outside.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage("Bet\u00f6lt\u00e9s...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

            }

            public void onPageFinished(WebView view, String url) {

                // When getDarkThemeSetting returns "1", a stylesheet link is appended to the head of every
                // finished page, including pages loaded through loadData.
                if(new header().getDarkThemeSetting(mySPrefs).equals("1"))
                {
                    view.loadUrl("javascript:(function() {"
                            + "var linkElement=document.createElement(\"link\");linkElement.rel=\"stylesheet\",linkElement.type=\"text/css\",linkElement.href=\""+ "https://www.site.example/android/forum/style_dev.css" + "\",document.head.appendChild(linkElement);})()");
                }
                // Only cancel is called here; the WebView is made visible on this path too, for
                // loads where the chrome client was not installed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    webView.setVisibility(View.VISIBLE);



                }
            }
        });
        // Loading starts only after both clients are set, so the first page start and finish reach
        // them.
        webView.loadUrl("https://forum.site.example/users/" + username + "/messages");
        //end of override page loading

    }

    /**
     * The first back key press (repeat count 0) closes the dialog and calls super.onBackPressed
     * directly, skipping this class's onBackPressed; held-down repeats and other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {



                progressDialog.cancel();
                progressDialog.dismiss();
                //Stop the activity
                super.onBackPressed();
                return true;

            }

        }

        return super.onKeyDown(keyCode, event);
    }

}
