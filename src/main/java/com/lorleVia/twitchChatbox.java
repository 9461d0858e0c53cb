/*
 * Shows a channel's embedded Twitch chat in a WebView, with a title bar filled from a second,
 * hidden WebView. onCreate sets up the header, the settings, the clients and the layout height,
 * then starts both loads. The visible view is hidden while a page loads, and the progress dialog
 * is dismissed by whichever fires first: onPageFinished, or the five-second fallback after
 * progress reaches 100. The hidden view loads the channel's mobile page and, when it finishes,
 * injects script that passes the page HTML to processHTML. processHTML cuts out one metadata
 * block, runs it through sanitizeHTML, and stores it in titleText on the UI thread.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.parser.ParseErrorList;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

public class twitchChatbox extends Activity {

    /**
     * The chat view. It stays private, and ScrollToYRunnable reaches it through getMainWebView.
     */
    private WebView mWebView;
    private ProgressDialog dialog;
    /**
     * Starts true and becomes false only in onCreate, when there is no active connected network.
     * After that, link navigation is replaced by an offline message.
     */
    private boolean tamogatas = true;
    Context context;
    /**
     * Loads the mobile channel page only to read its HTML. It has its own client and never calls
     * the chat view's handlers.
     */
    public WebView mWebView2;
    /**
     * Shared between threads: processHTML writes it from the JavaScript bridge thread, and
     * onPageStarted reads it on the UI thread. Until processHTML succeeds it holds the initial
     * text.
     */
    String titleText = "Betöltés...";
    private TextView tartalomTitle;

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A static accessor taking the instance explicitly, so the Runnable can read the private
     * mWebView. It returns null if called before onCreate assigns the field.
     */
    public static WebView getMainWebView(twitchChatbox chatbox) {
        return chatbox.mWebView;
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crashlytics is initialised before the default uncaught-exception handler is replaced, so
        // the handler set on the next line is the one left in place.
        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(twitchChatbox.this));
        setContentView(R.layout.webviewwithads);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String username = prefs.getString("username", "ismeretlen");
        RelativeLayout liveStatusCircle = (RelativeLayout)findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView)findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        tartalomTitle = (TextView) findViewById(R.id.webviewTitle);
        ImageView avatarLogoImg = (ImageView)findViewById(R.id.avatarLogoImg);
        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        TextView adBlockText = (TextView) findViewById(R.id.adblock2);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView2 = (WebView) findViewById(R.id.web_view_hidden);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.webviewTitleRelative);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.scrollview);
        //set header text, logo, header
        new header().reportUserToCrashlytics(twitchChatbox.this, prefs);

        // The nested calls run from the innermost outward, each taking the previous call's return
        // value. The object returned last installs cookies on mWebView before any URL is loaded.
        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.updateHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(twitchChatbox.this,
                                                AppUtils.showHeaderOnImage(twitchChatbox.this,
                                                        AppUtils.showHeaderOnLayout(twitchChatbox.this, new header(), liveStatusCircle),
                                                        avatarLogoImg),
                                                liveStatusCircle, prefs),
                                        usernameText, username, prefs),
                                cim, "Twitch chatbox", prefs),
                        avatarLogoImg, prefs),
                adblock, adBlockText, prefs).setCookies(getApplicationContext(), mWebView, prefs);

        new header().configureWebView(mWebView, prefs);
        // These settings are applied after configureWebView, so they take precedence over any
        // value it set for the same options.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //refreshlayout
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh is switched off entirely; there is no refresh listener.
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(false);
        new header().applyNestedScrollTheme(prefs, topLayout, nestedScrollView, null, 0);
        nestedScrollView.setNestedScrollingEnabled(false);
        // Blocking descendant focus keeps the WebView from taking focus, and the scroll view
        // itself takes touch focus instead.
        nestedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        nestedScrollView.setFocusableInTouchMode(true);

        context = twitchChatbox.this;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If no ConnectivityManager is returned, tamogatas stays true and no WebChromeClient is
        // installed, so only onPageFinished hides the dialog.
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
                tamogatas = false;
            }
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        // A fallback: five seconds after progress reaches 100, the dialog is
                        // dismissed and the view shown, but only if the dialog is still up.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                    mWebView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 5000);

                    }
                    super.onProgressChanged(view, progress);
                }
            });
        }
        // Created after the chrome client is attached, which works because every callback reads
        // the dialog field lazily and checks it for null.
        dialog = new ProgressDialog(twitchChatbox.this, new header().getThemeStyle(prefs));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The view stays invisible until onPageFinished or the delayed fallback makes it
                // visible again.
                mWebView.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                tartalomTitle.setText(titleText);
                // The isShowing check prevents a second show when onPageStarted fires for a
                // redirect or a javascript: load.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setMessage("Betöltés...");
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Picks the dark or light stylesheet and injects a link element for it into the
                // loaded page. Only a setting value of "1" selects the dark one.
                if (new header().getDarkThemeSetting(prefs).equals("1")) {
                    String css = "https://static-content.example/android/twitch/chatbox_dark.css";
                    view.loadUrl(
                            "javascript:(function() {" +
                                    "var linkElement=document.createElement(\"link\");" +
                                    "linkElement.rel=\"stylesheet\","
                                    + "linkElement.type=\"text/css\","
                                    + "linkElement.href=\"" + css + "\","
                                    + "document.head.appendChild(linkElement);"
                                    + "})()"
                    );
                } else {
                    String css = "https://static-content.example/android/twitch/chatbox.css";
                    view.loadUrl(
                            "javascript:(function() {" +
                                    "var linkElement=document.createElement(\"link\");" +
                                    "linkElement.rel=\"stylesheet\","
                                    + "linkElement.type=\"text/css\","
                                    + "linkElement.href=\"" + css + "\","
                                    + "document.head.appendChild(linkElement);"
                                    + "})()"
                    );
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                mWebView.setVisibility(View.VISIBLE);


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error replaces the page with a fixed message. A timeout then stops loading
                // and replaces that message with a second one.
                view.loadData("<html>Hiba a betöltés során!</html>", "text/html", null);

                if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    view.stopLoading();
                    view.loadData("A kapcsolat nem hozhato letre, idotullepes!", "text/html", "utf-8");
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {

                // Returning false lets the WebView follow the link itself. Returning true after
                // loading the offline text cancels the navigation.
                if (tamogatas) {

                    return false;

                }

                view.loadData("Nincs internetkapcsolat!", "text/html", "utf-8");
                return true;

            }

        });
        mWebView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, final Picture picture ) {

                // Every redraw resets the scroll position to the top-left.
                mWebView.scrollTo(0, 0);

            }
        });

        // The injected script wraps the html element's innerHTML in head tags and hands it to
        // processHTML through the HTMLOUT interface.
        mWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This call inject JavaScript into the page which just finished loading.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");


            }

        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Example: a 1920 px screen with a scaled density of 3.0 gives 100 sp = 300 px, so the
        // height is 1920 − 300 − 75 = 1545 px. The int cast truncates only the converted sp value.
        ViewGroup.LayoutParams lp = mWebView.getLayoutParams();

        // Subtract 100 sp and 75 px from the screen height
        // Note the conversion from sp to pixels that is needed
        lp.height = height - (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        100, getApplicationContext().getResources().getDisplayMetrics())-75;

        // Apply the changes back to mWebView
        mWebView.setLayoutParams(lp);


        mWebView.getSettings().setJavaScriptEnabled(true);
        // Both views register an interface named HTMLOUT, but only the hidden view's injected
        // script calls processHTML.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // The view is kept hidden from the first load until the page has finished.
        mWebView.setVisibility(View.INVISIBLE);
        String chatUrl;

        chatUrl = "https://www.twitch.tv/embed/examplechannel/chat?no-mobile-redirect=true";
        mWebView.loadUrl(chatUrl);

        mWebView2.getSettings().setJavaScriptEnabled(true);
        mWebView2.getSettings().setLoadsImagesAutomatically(false);
        mWebView2.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // Images are turned off because this page is read only for its HTML.
        mWebView2.loadUrl("https://m.twitch.tv/examplechannel");

    }

    /**
     * Returns only the text of the input. The empty Whitelist allows no tags, so the Cleaner drops
     * every element and attribute. A null input throws at replaceAll.
     */
    public static String sanitizeHTML(String html) {

        final Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);
        // Only the bare "<span>" tag is matched, not spans with attributes. For
        // "<span>A</span><span>B</span>", the inserted newlines become text nodes that still
        // separate A and B after the tags are stripped.
        String temp = html.replaceAll("<span>", "\n<span>");
        Whitelist whitelist = new Whitelist();
        Document dirty = Document.createShell("");
        Element body = dirty.body();
        List<Node> nodes = Parser.parseFragment(temp, body, "");
        // detach all parsed nodes but the first, then append them all to the body
        Node[] nodesToMove = nodes.toArray(new Node[nodes.size()]);

        // Runs downward from the last node and stops before index 0, so the first node stays
        // attached until appendChild moves it.
        for (int i = nodesToMove.length - 1; i > 0; i--) {
            Node node = nodesToMove[i];
            node.remove();
        }
        for (Node node : nodesToMove) {
            body.appendChild(node);
        }

        Cleaner cleaner = new Cleaner(whitelist);
        Document clean = cleaner.clean(dirty);
        clean.outputSettings(outputSettings);
        // Because prettyPrint is off, the inserted newlines are not reformatted. Entities are
        // still escaped here, which is why the caller unescapes the result.
        return clean.body().html();

    }

    class MyJavaScriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            try {
                // Index [1] is the text after the first occurrence of the marker. If the marker is
                // missing, this throws, the empty catch swallows it, and the title keeps its
                // previous text.
                String categoryElement = html.split("<div class=\"info-box--metadata qa-info-box--metadata\">")[1];
                // Keeps everything up to the first closing div, so nested divs inside the block
                // cut the extract short.
                String categoryIdentifierTV = categoryElement.split("</div>")[0];

                titleText = Parser.unescapeEntities(sanitizeHTML(categoryIdentifierTV), false);
                // The page calls this on its own thread; the view is changed on the UI thread.
                tartalomTitle.post(() -> {
                    tartalomTitle.setText(titleText);
                    // The text size is reduced only after a category has been extracted
                    // successfully.
                    tartalomTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                });
            }

            catch(Exception e){
            }




        }

    }


}
