/*
 * Polls the forum's notification feed from a scheduled job and shows a local notification when the
 * newest entry has not been seen before. onStartJob starts a timer that runs a poll every five
 * minutes on the main thread. Each poll builds a hidden WebView that loads the JSON feed, and when
 * the page finishes, injected JavaScript hands the page's HTML back through the HTMLOUT bridge.
 * processHTML trims and parses that HTML, and notifyNewForumPosts checks a fingerprint of the
 * newest entry against the list kept in shared preferences. The static appContext, set in
 * onStartJob, is what the later steps use for preferences and notifications, so onStartJob must
 * run first.
 */
package com.lorleVia;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class forumServiceJob extends JobService {
    /**
     * Set in onStartJob and read by notifyNewForumPosts, which processHTML calls on an instance
     * made with new rather than on this running service.
     */
    public static Context appContext;
    /**
     * Drives the five-minute poll and is cancelled in onDestroy.
     */
    private Timer mTimer;
    /**
     * The one hidden WebView used to fetch the feed; each poll destroys the previous one before
     * building its replacement.
     */
    private WebView webViewCooldown;

    /**
     * Static entry point used by the timer's runnable to start one poll on the given service.
     */
    public static void fetchNotifications(forumServiceJob instance) {
        instance.loadNotificationPage();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Get the work duration from the extras
        long workDuration = params.getExtras().getLong("com.lorleVia.WORK_DURATION_KEY");

        // After the work duration, finish the job
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing false asks the system not to reschedule the job; the polling timer stops
                // only when onDestroy cancels it.
                jobFinished(params, false);
            }
        }, workDuration);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appContext = getApplicationContext();
        String username = preferences.getString("username", "ismeretlen");

        String userId = preferences.getString("userId", "userId");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        mTimer = new Timer();
        // Created on the thread that runs onStartJob, which is the main thread for a JobService,
        // so the runnables posted to it run there.
        final Handler mHandler = new Handler();

        final Runnable mUpdateIndividualCooldownRunnable = new Runnable() {
            public void run() {
                forumServiceJob.fetchNotifications(forumServiceJob.this);

            }
        };
        // Poll the forum notifications every five minutes
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Moves each tick from the Timer's background thread to the main-thread Handler,
                // because the WebView has to be created and used on the main thread.
                mHandler.post(mUpdateIndividualCooldownRunnable);
            }
        }, 0, 300000);

        // Returning true tells the system that work goes on after this method returns, until
        // jobFinished is called.
        return true;
    }

    /**
     * Static bridge from the JavaScript callback into the check-and-notify step.
     */
    public static void processNotificationJson(forumServiceJob instance, JSONObject json, String username) {
        instance.notifyNewForumPosts(json, username);
    }

    /**
     * Builds a fingerprint of the newest notification and stores it if it is new. A notification
     * is shown only when the fingerprint is new and something was stored before, so the first run
     * only seeds the list. JSON errors and any other exceptions are swallowed silently.
     */
    public final void notifyNewForumPosts(JSONObject json, String username) {
        kodol encoder = new kodol();
        try {
            JSONArray notificationsArray = json.getJSONArray("notifications");
            // Only element 0 is examined; an empty array throws JSONException, and the method then
            // ends without any effect.
            JSONObject latestNotification = notificationsArray.getJSONObject(0);

            String notId = latestNotification.getString("id");
            String topicId = latestNotification.getString("topic_id");
            String topicMsgBoxTitle = latestNotification.getString("fancy_title");
            String topicMsgBoxHrefText = latestNotification.getString("slug");
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

                // Fields are joined with '|', for example user|5|12|Title|slug. The result is
                // URL-encoded and then passed through kodol's encrypt and bytesToHex to form the
                // fingerprint enc.
                String result = username + "|" + notId + "|" + topicId + "|" + topicMsgBoxTitle + "|" + topicMsgBoxHrefText;

                String encodedResult = URLEncoder.encode(result);
                String enc = kodol.bytesToHex(encoder.encrypt(encodedResult));

                // All fingerprints live in one string, each one preceded by the literal separator
                // "split".
                String savedPushNotificationData = preferences.getString("savedNotificationData", "");

                // With nothing stored, the default "" splits into one empty element. After one
                // save the value is "split"+enc, which splits into an empty first element and enc,
                // giving a length of 2.
                String[] savedPushNotificationDataToArray = savedPushNotificationData.split("split");

                // Only notify about entries that have not been stored yet
                boolean allowPushMessage = true;

                for (int i = 0; i < savedPushNotificationDataToArray.length; i++) {
                    if (savedPushNotificationDataToArray[i] == enc || savedPushNotificationDataToArray[i].equals(enc)) {
                        allowPushMessage = false;
                        break;
                    }
                }

                // New fingerprints are only ever appended here, so the stored string grows with
                // each distinct newest notification.
                if (allowPushMessage == true) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("savedNotificationData", savedPushNotificationData + "split" + enc);
                    editor.apply();
                    editor.commit();
                }

                // A length above 1 means a fingerprint was stored before this call. On the very
                // first run the length is 1, so that fingerprint is saved without showing
                // anything.
                if (allowPushMessage == true && savedPushNotificationDataToArray.length > 1) {
                    notification noti = new notification();
                    noti.showNotification(appContext, "Fórum értesítés!", "Fórum értesítés!", "A fórumon új értesítésed érkezett!", "black", "Forum", "");
                }
            } catch (Exception e) {
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Replaces the hidden WebView and starts loading the feed; the data arrives later through
     * onPageFinished and the HTMLOUT bridge, not as a return value.
     */
    public final void loadNotificationPage() {
        final kodol kodol = new kodol();

        try {
            if (webViewCooldown != null) {
                // Destroying the previous WebView stops each poll from leaving another view alive.
                webViewCooldown.destroy();
            }
            webViewCooldown = new WebView(this);
            webViewCooldown.getSettings().setJavaScriptEnabled(true);
            // Exposes processHTML to page JavaScript under the name HTMLOUT, which the script
            // injected in onPageFinished calls.
            webViewCooldown.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            String url = "https://forum.gaming-portal.example" + "/notifications.json";

            webViewCooldown.loadUrl(url);

            // The client is set in the same main-thread pass as loadUrl, before the page can
            // finish loading, so onPageFinished still reaches it.
            webViewCooldown.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    view.loadUrl(urlNewString);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Wraps the document's inner HTML in head tags and passes it to processHTML.
                    // The fetched JSON reaches the bridge as text inside this HTML, which is why
                    // processHTML strips tags before parsing.
                    webViewCooldown.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });
        } catch (Exception e) {
        }
    }




    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled if the system stops it early.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops further polls and releases the WebView when the service is torn down.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (webViewCooldown != null) {
            webViewCooldown.destroy();
        }
        super.onDestroy();
    }

    class MyJavaScriptInterface {
        public MyJavaScriptInterface() {
        }

        @JavascriptInterface
        public void processHTML(String html) {
            try {
                // The new instance only serves as the receiver for notifyNewForumPosts, which
                // takes its context from the static appContext.
                forumServiceJob instance = new forumServiceJob();
                // Cuts at the first "}},{" and closes what is left with "}}]}", so the
                // notifications array keeps only the element before the cut. For example,
                // [{"id":1,"d":{"x":2}},{"id":2... becomes [{"id":1,"d":{"x":2}}]}.
                String removeExtraJSONdata = html.split("\\}\\}\\,\\{")[0] + "}}]}";
                // Html.fromHtml turns entities such as &quot; back into characters, and the regex
                // then removes any tags that remain.
                String JSONFinalData = Html.fromHtml(removeExtraJSONdata).toString();
                JSONFinalData = JSONFinalData.replaceAll("\\<.*?>", "");
                // Takes everything after the first "username=" in the raw HTML. If the marker is
                // missing, index 1 throws and the whole callback is skipped silently.
                String username = html.split("username=")[1];
                JSONObject obj = new JSONObject(JSONFinalData);
                forumServiceJob.processNotificationJson(instance, obj, username);

            } catch (Exception e) {
            }
        }


    }
}
