/*
 * Gathers screen helpers in an Activity subclass. They cover theming driven by the darkTheme
 * preference ("1", or no value, means dark), WebView and cookie setup, header text and avatar, and
 * click handlers. A live-status loop calls checkServerStatus every 30 seconds; that method stores
 * "1" or "0" under serverstatus in shared preferences. The loop and a local broadcast both recolor
 * the live indicator, and the tab click handlers read the same key to choose between opening the
 * stream and opening the schedule page. The loop's timer and receiver are released when the
 * indicator view is detached.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaredrummler.materialspinner.MaterialSpinner;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class header extends Activity {

    /**
     * Resource ids used by the light-theme and dialog-style branches below.
     */
    public int lightBgColor = R.color.light_bg;
    public int lightBgColor2 = R.color.light_bg2;
    public int alertDialogStyle = R.style.AppCompatAlertDialog;
    public int alertDialogStyleDark = R.style.AppCompatAlertDialogStyleDark;
    public int editTextBgColor = R.color.edittextbg;

    /**
     * Tags crash reports with the stored username and the current FCM token. If either read
     * throws, the token becomes "notSet", while a username that was already read is kept.
     */
    public void reportUserToCrashlytics(Context mContext, SharedPreferences settings) {
        String currentUserNameToReport = "notSet";
        String currentFCMTokenToReport;
        try {
            currentUserNameToReport = settings.getString("username", "ismeretlen");
            currentFCMTokenToReport = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            currentFCMTokenToReport = "notSet";
        }
        Crashlytics.getInstance();
        Fabric.getKit(Crashlytics.class).core.setUserName(currentUserNameToReport);
        Crashlytics.getInstance();
        Fabric.getKit(Crashlytics.class).core.setUserIdentifier(currentFCMTokenToReport);
    }

    public void setViewText(TextView currentView, String viewText, SharedPreferences settings) {
        currentView.setText(viewText);
    }

    /**
     * Returns the dark dialog style only when darkTheme is "1"; because the stored default is "1",
     * a fresh install also gets the dark style.
     */
    public int getThemeStyle(SharedPreferences settings) {
        if(getDarkThemeSetting(settings).equals("1")) {
            return alertDialogStyleDark;
        } else {
            return alertDialogStyle;
        }
    }

    /**
     * Fetches the server status asynchronously and returns at once, so a read of serverstatus
     * right after this call still sees the previous value.
     */
    public void checkServerStatus(final SharedPreferences settings) {
        String urlPath = AppUtils.concatThreeStrings("https://app-backend.example/", "android/", "streamData/streamData.htm");

        // A local AsyncTask class, so it can capture settings for the write in onPostExecute.
        class saveStatus extends AsyncTask<String, Void, Void> {

            public final HttpClient client = new DefaultHttpClient();
            public String response;
            public String errorMessage = null;

            @Override
            public Void doInBackground(String... params) {
                try {
                    HttpGet getRequest = new HttpGet(params[0]);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    response = client.execute(getRequest, responseHandler);
                } catch (ClientProtocolException e) {
                    errorMessage = e.getMessage();
                    cancel(true);
                } catch (IOException e) {
                    errorMessage = e.getMessage();
                    cancel(true);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Nothing is written when the request failed, so the previous serverstatus stays
                // in place.
                if (errorMessage != null) {
                } else {
                    // Any body other than exactly "1" or "0" (for example "1\n" or an HTML error
                    // page) is stored as "0", so this writer stores only those two values.
                    if (response.equals("1") || response.equals("0")) {
                    } else {
                        response = "0";
                    }
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putString("serverstatus", response);
                    editor.apply();
                    editor.commit();
                }
            }
        }

        // execute passes urlPath as params[0]; each call builds a new task, because an AsyncTask
        // runs only once.
        new saveStatus().execute(urlPath);
    }

    public String getDarkThemeSetting(SharedPreferences settings) {
        // Defaults to "1", so dark theme stays on until another value is saved.
        String darkTheme = settings.getString("darkTheme", "1");
        return (darkTheme);
    }

    /**
     * Starts a 30-second loop that refreshes the stored status and recolors liveIndicator. It also
     * listens for liveStatusFromFCM broadcasts, which recolor the indicator at once.
     */
    public void startLiveStatusLoop(final RelativeLayout liveIndicator, final SharedPreferences settings, final Context context) {
        final Timer timer = new Timer();
        try {
            final Handler handler = new Handler();
            final Runnable liveStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    // This only starts the network check. The color set below comes from a value
                    // stored by an earlier tick, so the indicator can lag up to one period behind
                    // the server.
                    checkServerStatus(settings);
                    new LiveStatusLoop().updateStatusCircle(liveIndicator, settings, context);
                    String serverStatus = settings.getString("serverstatus", "serverstatus");
                    // Green only when the stored value is "1"; the fallback used before anything
                    // is stored shows red.
                    liveIndicator.setBackgroundResource(serverStatus != "1" && !serverStatus.equals("1") ? R.drawable.live_circle_red
                            : R.drawable.live_circle_green);
                }
            };
            // Refresh the live status every 30 seconds
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Posts back to the Handler created on the calling thread, so the view updates
                    // run there and not on the Timer thread.
                    handler.post(liveStatusRunnable);
                }
            }, 0L, 30000L);
        } catch (Exception e) {
        }
        BroadcastReceiver liveStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The broadcast is expected to carry a liveStatus string extra: "1" turns the
                // indicator green and any other value turns it red.
                if (intent.getStringExtra("liveStatus").equals("1")) {
                    liveIndicator.setBackgroundResource(R.drawable.live_circle_green);
                } else {
                    liveIndicator.setBackgroundResource(R.drawable.live_circle_red);
                }
            }
        };
        // Registered with the local broadcast manager, so only broadcasts sent inside this app's
        // process reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(liveStatusReceiver, new IntentFilter("liveStatusFromFCM"));
        // Both end when the screen's views go away, as the screen is closed.
        liveIndicator.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                timer.cancel();
                LocalBroadcastManager.getInstance(context).unregisterReceiver(liveStatusReceiver);
            }
        });
    }

    /**
     * When forumRefresh is true, a pull reloads the WebView's current URL; otherwise it finishes
     * this activity and starts currentIntent, which reopens the screen.
     */
    public void setRefreshBehavior(SwipeRefreshLayout swipeRefreshView, boolean forumRefresh, final WebView currentWebView, final Intent currentIntent, final Context currentContext) {
        if (forumRefresh) {
            swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    currentWebView.loadUrl(currentWebView.getUrl());
                }
            });
        } else {
            swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // finish comes before startActivity, so the old instance is removed as the new
                    // one opens.
                    finish();

                    currentContext.startActivity(currentIntent);
                }
            });
        }
    }

    /**
     * Shows the given text with the stored admin name in brackets on a second line, for example
     * "Hello\n[name]", using a default string when no admin is saved.
     */
    public void setAdminText(TextView adminName, String adminText, SharedPreferences settings) {
        String admin = settings.getString("admin", "Ismeretlen");
        adminName.setTextSize(12);
        adminName.setText(adminText + "\n" + "[" + admin + "]");
    }

    public void loadImageView(ImageView userProfileImage, SharedPreferences settings) {
        setImageViewHttp userProfileImageHTTP = new setImageViewHttp();
        userProfileImageHTTP.loadAvatar(settings, userProfileImage);
    }

    /**
     * Turns on cookie acceptance, including file-scheme cookies and, from Lollipop on, third-party
     * cookies for this WebView.
     */
    public void setCookies(Context currentContext, WebView currentWebView, SharedPreferences settings) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager c = CookieManager.getInstance();
        c.setAcceptCookie(true);
        c.setAcceptCookie(true);
        CookieSyncManager.createInstance(currentContext);
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(currentWebView, true);
        }
    }

    /**
     * Enables JavaScript and DOM storage and turns zoom off. The view is left invisible, so the
     * caller has to make it visible again.
     */
    public void configureWebView(WebView currentWebView, SharedPreferences settings) {
        currentWebView.getSettings().setJavaScriptEnabled(true);
        currentWebView.getSettings().setLoadWithOverviewMode(true);
        currentWebView.getSettings().setBuiltInZoomControls(false);
        currentWebView.setHorizontalScrollBarEnabled(false); //Remove horizontal scrollbar
        currentWebView.getSettings().setUseWideViewPort(false);
        currentWebView.getSettings().setSupportZoom(false);
        currentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        currentWebView.setVisibility(View.INVISIBLE);
        currentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        currentWebView.getSettings().setDomStorageEnabled(true);
    }

    public String getAdminName(SharedPreferences settings) {
        String admin = settings.getString("admin", "Ismeretlen");
        return (admin);
    }

    /**
     * Does nothing below Lollipop, because Window.setStatusBarColor does not exist there.
     */
    public void setStatusBarColor(int color, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Colors the status bar, the header and the avatar background in red shades.
     */
    public void applyRedLiveTheme(RelativeLayout headerLayer, ImageView avatarDefLogo, Window window) {
        setStatusBarColor(Color.RED, window);
        headerLayer.setBackgroundColor(Color.parseColor("#FFD71E24"));
        avatarDefLogo.setBackgroundColor(Color.rgb(255, 68, 68));
    }

    public void applyPlaceholderTheme(ImageView adblock, TextView adblockText, SharedPreferences settings) {
    }

    /**
     * In dark mode the top layout uses bgResource when it is non-zero, otherwise the dark color,
     * and both scroll layers turn transparent so that background shows through. Light mode ignores
     * bgResource. Exceptions from bad resource ids are swallowed.
     */
    public void applyScrollTheme(SharedPreferences settings, RelativeLayout topLayout, ScrollView scrollView, LinearLayout scrollLayout, int bgResource) {
        String darkTheme = getDarkThemeSetting(settings);
        boolean isDarkMode = darkTheme.equals("1");

        try {
            if (isDarkMode) {
                if(bgResource != 0) {
                    topLayout.setBackgroundResource(bgResource);
                } else {
                    topLayout.setBackgroundResource(R.color.dark_bg);
                }
                scrollView.setBackgroundResource(R.color.transparent);
                scrollLayout.setBackgroundResource(R.color.transparent);
            } else {
                topLayout.setBackgroundResource(R.drawable.defhatter);
                scrollView.setBackgroundResource(lightBgColor);
                scrollLayout.setBackgroundResource(R.color.light_bg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same rules as applyScrollTheme, applied to a NestedScrollView.
     */
    public void applyNestedScrollTheme(SharedPreferences settings, RelativeLayout topLayout, NestedScrollView scrollView, LinearLayout scrollLayout, int bgResource) {
        String darkTheme = getDarkThemeSetting(settings);
        boolean isDarkMode = darkTheme.equals("1");

        try {
            if (isDarkMode) {
                if(bgResource != 0) {
                    topLayout.setBackgroundResource(bgResource);
                } else {
                    topLayout.setBackgroundResource(R.color.dark_bg);
                }
                scrollView.setBackgroundResource(R.color.transparent);
                scrollLayout.setBackgroundResource(R.color.transparent);
            } else {
                topLayout.setBackgroundResource(R.drawable.defhatter);
                scrollView.setBackgroundResource(lightBgColor);
                scrollLayout.setBackgroundResource(R.color.light_bg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * In dark mode colorHexCode must parse as a color, such as "#333333". A bad value throws after
     * the text colors are set, so the spinner keeps its old background.
     */
    public void applySpinnerTheme(SharedPreferences settings, MaterialSpinner spinner, String colorHexCode) {
        String darkTheme = settings.getString("darkTheme", "1");
        Drawable savedBackgroundColor = spinner.getBackground();
        int savedFontColor = spinner.getCurrentTextColor();
        boolean isDarkMode = darkTheme.equals("1");

        try {
            if (isDarkMode) {
                spinner.setTextColor(Color.parseColor("#dcdcdc"));
                spinner.setHintTextColor(Color.parseColor("#dcdcdc"));
                spinner.setLinkTextColor(Color.parseColor("#dcdcdc"));
                spinner.setBackgroundColor(Color.parseColor(colorHexCode));
                spinner.setDrawingCacheBackgroundColor(Color.parseColor(colorHexCode));
            } else {
                spinner.setTextColor(Color.BLACK);
                spinner.setHintTextColor(Color.BLACK);
                spinner.setLinkTextColor(Color.BLACK);
                // The light background color is read from this activity's own resources.
                spinner.setBackgroundColor(getResources().getColor(lightBgColor2));
                spinner.setDrawingCacheBackgroundColor(getResources().getColor(lightBgColor2));
            }
        } catch (Exception e) {
        }
    }

    /**
     * bgResource is used only in dark mode, where 0 clears the background; light mode uses
     * editTextBgColor instead.
     */
    public void applyEditTextTheme(SharedPreferences settings, EditText input, int bgResource) {
        String darkTheme = settings.getString("darkTheme", "1");
        Drawable savedBackgroundColor = input.getBackground();
        int savedFontColor = input.getCurrentTextColor();
        boolean isDarkMode = darkTheme.equals("1");

        try {
            if (isDarkMode) {
                input.setBackgroundResource(bgResource);
                input.setTextColor(Color.parseColor("#dcdcdc"));
                input.setHighlightColor(Color.parseColor("#dcdcdc"));
                input.setHintTextColor(Color.parseColor("#dcdcdc"));
                input.setLinkTextColor(Color.parseColor("#dcdcdc"));
            } else {
                input.setBackgroundResource(editTextBgColor);
                input.setTextColor(Color.BLACK);
                input.setHighlightColor(Color.BLACK);
                input.setHintTextColor(Color.BLACK);
                input.setLinkTextColor(Color.BLACK);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same darkTheme rule as getDarkThemeSetting: "1", or no stored value, means dark.
     */
    public void applyTextViewTheme(SharedPreferences settings, TextView currentTextView) {
        String darkTheme = settings.getString("darkTheme", "1");
        int savedFontColor = currentTextView.getCurrentTextColor();
        boolean isDarkMode = darkTheme.equals("1");

        try {
            if (isDarkMode) {
                currentTextView.setTextColor(Color.parseColor("#dcdcdc"));
            } else {
                currentTextView.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Themes only the TextViews directly inside the scroll view's direct LinearLayout or
     * RelativeLayout children. Deeper views and other layout types are left alone, and in light
     * mode nothing changes.
     */
    public void applyThemeToChildren(SharedPreferences settings, ScrollView currentScrollView) {
        String darkTheme = settings.getString("darkTheme", "1");
        boolean isDarkMode = darkTheme.equals("1");

        if (isDarkMode) {
            for (int i = 0; i < currentScrollView.getChildCount(); i++) {
                View childView = currentScrollView.getChildAt(i);
                //Get the layout type (only LinearLayout and only the RelativeLayout is supported at the moment) and the text views inside
                if (childView instanceof LinearLayout) {
                    LinearLayout scrollLayout = (LinearLayout) childView;
                    for (int j = 0; j < scrollLayout.getChildCount(); j++) {
                        View childView2 = scrollLayout.getChildAt(j);
                        if (childView2 instanceof TextView) {
                            TextView textViews = (TextView) childView2;
                            // A new header is made for each view only to call applyTextViewTheme,
                            // which reads no state of its own.
                            header mainTheme = new header();
                            mainTheme.applyTextViewTheme(settings, textViews);
                        }
                    }
                } else if (childView instanceof RelativeLayout) {
                    RelativeLayout scrollLayout = (RelativeLayout) childView;
                    for (int j = 0; j < scrollLayout.getChildCount(); j++) {
                        View childView2 = scrollLayout.getChildAt(j);
                        if (childView2 instanceof TextView) {
                            TextView textViews = (TextView) childView2;
                            header mainTheme = new header();
                            mainTheme.applyTextViewTheme(settings, textViews);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches the same click handler to every child of tabRelativeLayout's parent,
     * tabRelativeLayout included. If that parent is not a RelativeLayout, the cast throws and no
     * handler is set.
     */
    public void setTabClickListeners(final Context context, final RelativeLayout tabRelativeLayout) {
        try {
            RelativeLayout parent = (RelativeLayout) tabRelativeLayout.getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        // serverstatus is read at click time, so the choice follows the latest
                        // value stored by checkServerStatus; the default string counts as not
                        // live.
                        String serverStatus = settings.getString("serverstatus", "serverstatus");
                        if (serverStatus.equals("1") || serverStatus == "1") {
                            try {
                                // When live, opens the channel in the streaming app with the
                                // package named here; if that app is not installed, the intent is
                                // replaced by its store page.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("tv.twitch.android.app");
                                intent.setData(Uri.parse("https://www.twitch.tv/examplechannel"));
                                if (!appinstallDetect.isAppInstalled(context, "tv.twitch.android.app")) { //Is Twitch not installed
                                    intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=tv.twitch.android.app"));
                                }
                                // NEW_TASK is required because context may not be an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                // If starting the app or store intent throws, falls back to a
                                // plain view intent for the channel page with no target package.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("https://www.twitch.tv/examplechannel"));
                                context.startActivity(intent);
                            }
                        } else {
                            // When not live, opens the schedule page in pushMessageReadWebview,
                            // carrying the username and FCM token through kodol in the cucc query
                            // parameter.
                            String username = settings.getString("username", "ismeretlen");
                            kodol k = new kodol();
                            // If building the value fails, enc stays null and the query string
                            // ends in the text "null".
                            String enc = null;
                            try {
                                String fcmToken = FirebaseInstanceId.getInstance().getToken();
                                // URL-encodes "username|token" before kodol sees it, for example
                                // "user|abc" becomes "user%7Cabc".
                                enc = kodol.bytesToHex(k.encrypt(URLEncoder.encode(username + "|" + fcmToken)));
                            } catch (Exception e) {
                            }

                            String toScheduleURL = "https://app-backend.example/android/schedule/schedule.php?cucc=" + enc;
                            Intent intent = new Intent(context, pushMessageReadWebview.class);
                            intent.putExtra("pushMessageTitle", "Menetrend");
                            intent.putExtra("pushMessageContent", toScheduleURL);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the userInfo screen when the avatar is tapped, with NEW_TASK because context may not
     * be an Activity.
     */
    public void setUserInfoClick(final Context context, ImageView avatarImage) {
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, userInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

}
