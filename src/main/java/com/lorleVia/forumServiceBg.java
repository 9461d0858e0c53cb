/*
 * Runs as a started service that polls the forum's notification feed and raises an app
 * notification when the first entry is new. onCreate saves the application context in a static
 * field and starts a Timer whose task posts fetchNotifications through a Handler.
 * fetchNotifications loads the feed in a hidden WebView. Once the page finishes, injected script
 * hands the markup to processHTML, which parses the first notification and passes it to
 * handleNotifications. That method checks a key list kept in default preferences. onDestroy
 * cancels the Timer and destroys the current WebView.
 */
package com.lorleVia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class forumServiceBg extends Service {
    private Timer timer;
    private WebView mWebView;

    public void onCreate() {
        //Tasklar
        SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);


            // Stored statically because handleNotifications runs on a separately constructed
            // forumServiceBg that has no context of its own; it reads preferences and posts the
            // notification through this value.
            appContext = getApplicationContext();
            String username = mySPrefs.getString("username", "ismeretlen");
            String userId = mySPrefs.getString("userId", "userId");
            mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);



        timer = new Timer();
        // Created during onCreate, so posted tasks run on the service's main thread, where the
        // WebView is created and used.
        final Handler handler = new Handler();
        final Runnable myTask = new Runnable() {
            @Override
            public void run() {
                forumServiceBg.this.fetchNotifications();
            }
        };
        // poll the forum notifications every two minutes
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts; with a first delay of 0 the first poll runs right
                // after creation.
                handler.post(myTask);
            }
        }, 0, 120000);

        //Tasklist end

    }

    @Override
    public void onDestroy() {
        timer.cancel();
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Context appContext;

    /**
     * Builds a fresh WebView for each poll, in place of the previous poll's, and hands the loaded
     * page to processHTML.
     */
    public final void fetchNotifications()
    {
        final kodol kodol = new kodol();

        try {
            if (mWebView != null) {
                mWebView.destroy();
            }
            mWebView = new WebView(this);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            final String urlPath = "https://forum.site.example" + "/notifications.json";
            mWebView.loadUrl(urlPath);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The page's html innerHTML is wrapped in head tags and passed to processHTML,
                    // which the WebView calls on one of its own threads rather than the main
                    // thread.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });
        }catch(Exception ex)
        {
        }


    }

    class MyJavaScriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            String userName;
            try {
                // Only the first notification object is kept: the text up to the first "}},{" gets
                // "}}]}" appended, e.g. {"notifications":[{"id":1,"data":{"a":1}},{"id":2}]}
                // becomes {"notifications":[{"id":1,"data":{"a":1}}]}.
                String firstNotification = html.split("\\}\\}\\,\\{")[0] + "}}]}";
                CharSequence decoded = Html.fromHtml(firstNotification);

                String converted = String.valueOf(decoded.toString());
                // fromHtml turns entities back into characters, and the lazy pattern then removes
                // each remaining angle-bracket run separately.
                converted = converted.replaceAll("\\<.*?>", "");

                // userName is the entire text after the first "username=" in the raw page; when
                // the marker is absent the index fails and the catch drops this poll.
                userName = html.split("username=")[1];


                // The new instance carries no state; handleNotifications relies only on its
                // arguments and the static appContext.
                dispatchNotifications(new forumServiceBg(), new JSONObject(converted),userName);

            } catch (Exception e) {

            }




        }



    }

    public static void dispatchNotifications(com.lorleVia.forumServiceBg service, JSONObject params, String userName) {
        service.handleNotifications(params, userName);

    }

    public final void handleNotifications(JSONObject params, String userName)
    {
        com.lorleVia.kodol encoder = new kodol();


        try {
            // A missing notifications array or any missing field throws JSONException, caught at
            // the end, so no notification is raised.
            JSONArray arr = params.getJSONArray("notifications");
            JSONObject first = arr.getJSONObject(0);
            String id = first.getString("id");

            String topicId = first.getString("topic_id");
            String customText = first.getString("fancy_title");
            String title = first.getString("slug");



            try {
                SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // The dedup key is built from userName and the notification's fields, URL-encoded,
                // then passed through kodol's encrypt and bytesToHex.
                String pathData = kodol.bytesToHex(encoder.encrypt(
                        URLEncoder.encode(String.valueOf(
                                userName + "|" + id + "|" + topicId + "|" + customText + "|" + title
                        ))
                ));

                String savedData = mySPrefs.getString("savedNotificationData", "");
                String[] savedKeys = savedData.split("split");
                // true while the notification has not been seen before
                Boolean isNew = true;
                for (int i = 0; i < savedKeys.length; i++) {
                    if (savedKeys[i] == pathData || savedKeys[i].equals(pathData)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew == true) {
                    SharedPreferences.Editor editor = mySPrefs.edit();
                    // Keys are joined by the literal "split", each new one appended after the
                    // separator: "" becomes "split<key1>", which later splits into ["", key1]; an
                    // empty store splits into one empty element.
                    editor.putString("savedNotificationData", savedData + "split" + pathData);
                    editor.apply();
                    editor.commit();
                }

                // savedKeys.length > 1 means at least one key was stored before this poll, so the
                // first key ever recorded is saved without a notification; the next new key, seen
                // with two elements, triggers one.
                if(isNew == true && savedKeys.length > 1) {
                    String activity = "Forum";
                    String notTitle = "F\u00f3rum \u00e9rtes\u00edt\u00e9s!";
                    String notBody = "A f\u00f3rumon \u00faj \u00e9rtes\u00edt\u00e9sed \u00e9rkezett!";
                    String color = "black";
                    String url = "";
                    new notification().showNotification(appContext,notTitle, notTitle, notBody, color, activity, url);

                }


            } catch (Exception e) {
            }


        } catch (JSONException e) {
        }


    }
}
