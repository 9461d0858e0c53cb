/*
 * Robolectric tests for the app's web screens: each test builds an activity, reads what its
 * WebView loaded from the shadow, calls the screen's WebViewClient and touch callbacks directly,
 * and checks the intents those callbacks start. The helpers share state. recordingView clears the
 * static loaded list and returns a view that only records, so a callback handed that view leaves
 * its output in loaded. nextScreen consumes started intents one at a time. offline and the inline
 * reconnect change the shared ConnectivityManager for the rest of a test. Preferences go through
 * prefs(), inherited from AppTest, and are written before the activity is built.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class WebScreensTest extends AppTest {
    /**
     * Static, so it outlives a single view. Only recordingView clears it, which means each check
     * reads index 0 right after the one callback that fed it.
     */
    private static final List<String> loaded = new ArrayList<>();

    /** A WebView that records what a client callback loads into it. */
    private static WebView recordingView() {
        loaded.clear();
        return new WebView(RuntimeEnvironment.getApplication()) {
            // Both overrides only record and never call super, so nothing is really loaded.
            // loadData stores the page text itself, which is how the offline text is read back.
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }

            @Override
            public void loadData(String data, String mimeType, String encoding) {
                loaded.add(data);
            }
        };
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a disconnected Wi-Fi network as the active one rather than removing it, so code
        // that asks whether the active network is connected gets false instead of a null network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static String lastUrl(WebView web) {
        // The argument of the last loadUrl on the real screen's view, or null if nothing was
        // loaded.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getPackage() != null ? next.getPackage() + " " + next.getDataString() : next.getDataString();
    }

    @Test
    public void forumLoadsOnlyForumLinksAndHandlesBack() {
        prefs().edit().putString("darkTheme", "1").commit();
        Forum root = Robolectric.buildActivity(Forum.class).setup().get();
        assertEquals("https://forum.portal.example", lastUrl(root.webView));
        // A notification link on the forum host is opened as given, while a link to another host
        // falls back to the forum root, as the next check shows.
        Forum link = Robolectric.buildActivity(Forum.class, new Intent().putExtra("dNotificationData", "https://forum.portal.example/t/hello/7")).setup().get();
        assertEquals("https://forum.portal.example/t/hello/7", lastUrl(link.webView));
        Forum foreign = Robolectric.buildActivity(Forum.class, new Intent().putExtra("dNotificationData", "https://other.example/t/7")).setup().get();
        assertEquals("https://forum.portal.example", lastUrl(foreign.webView));

        // The callback receives the recording view, so whatever it loads lands in loaded rather
        // than in root's WebView.
        shadowOf(root.webView).getWebViewClient().onPageFinished(recordingView(), "https://forum.portal.example");
        assertTrue(loaded.get(0).contains("https://companion.example/android/forum/style_dev.css"));

        // Both views report history, so a back press has a page to return to.
        shadowOf(root.webView).setCanGoBack(true);
        shadowOf(link.webView).setCanGoBack(true);
        ShadowAlertDialog.reset();
        // On the root screen, the first back press goes back once, stores doubleForumClick as "1",
        // shows a dialog and keeps the activity open; the second press finishes it even though
        // history remains.
        root.onBackPressed();
        assertEquals(1, shadowOf(root.webView).getGoBackInvocations());
        assertEquals("1", prefs().getString("doubleForumClick", ""));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        assertTrue(root.isFinishing());

        // The dialog record is reset so the null check that follows sees only what the link screen
        // does.
        ShadowAlertDialog.reset();
        link.onBackPressed();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Advances the main looper's clock past one second and runs what is due, so anything the
        // first press posted with a delay of up to 1000 ms has run before the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        link.onBackPressed();
        assertEquals(2, shadowOf(link.webView).getGoBackInvocations());
        assertFalse(link.isFinishing());
    }

    @Test
    public void forumOfflineShowsTheOfflineText() {
        offline();
        Forum forum = Robolectric.buildActivity(Forum.class).setup().get();
        WebView view = recordingView();
        // With no connection, the request-based override reports the URL as handled (true) and
        // puts the offline text into the given view instead of the page.
        assertTrue(shadowOf(forum.webView).getWebViewClient().shouldOverrideUrlLoading(view,
                new android.webkit.WebResourceRequest() {
                    public android.net.Uri getUrl() { return android.net.Uri.parse("https://forum.portal.example/t/1"); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return true; }
                    public String getMethod() { return "GET"; }
                    public java.util.Map<String, String> getRequestHeaders() { return null; }
                }));
        assertEquals("Nincs internetkapcsolat!", loaded.get(0));
    }

    @Test
    public void privateMessagesLoadTheUsersInboxAndBackLeaves() {
        prefs().edit().putString("username", "anna").commit();
        PM pm = Robolectric.buildActivity(PM.class).setup().get();
        WebView web = (WebView) pm.findViewById(R.id.web_view);
        // The inbox URL is built from the stored username.
        assertEquals("https://forum.site.example/users/anna/messages", lastUrl(web));
        pm.progressDialog.show();
        // Back must dismiss the open progress dialog as well as finish the screen.
        pm.onBackPressed();
        assertFalse(pm.progressDialog.isShowing());
        assertTrue(pm.isFinishing());
    }

    @Test
    public void scheduleLoadsWithTheEncipheredUserAndReloads() throws Exception {
        prefs().edit().putString("username", "anna").commit();
        schedule page = Robolectric.buildActivity(schedule.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String url = lastUrl(web);
        // The +5 skips "cucc=". The next assertion then pins down every character of the URL
        // before it.
        String cucc = url.substring(url.indexOf("cucc=") + 5);
        assertEquals("https://schedule-host.example/android/schedule/schedule.php?cucc=" + cucc, url);
        // Decrypting the kodol hex gives the username and the Firebase token joined by a
        // URL-encoded "|" ("%7C").
        assertEquals("anna%7C" + FirebaseInstanceId.getInstance().getToken(), new String(new kodol().decrypt(cucc)));
        // Moves the last loaded URL elsewhere, so the final check passes only if a refresh loads
        // the schedule URL again.
        web.loadUrl("https://schedule-host.example/elsewhere");
        // SwipeRefreshLayout keeps its listener in the private field mListener, with no getter, so
        // reflection is the way to reach it. If that field is renamed, this line throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_container))).onRefresh();
        assertEquals(url, lastUrl(web));
    }

    @Test
    public void twitchChatShowsTheStreamTitleFromTheMobilePage() throws Exception {
        twitchChatbox chat = Robolectric.buildActivity(twitchChatbox.class).setup().get();
        assertEquals("https://www.twitch.tv/embed/examplechannel/chat?no-mobile-redirect=true", lastUrl((WebView) chat.findViewById(R.id.web_view)));
        WebView hidden = (WebView) chat.findViewById(R.id.web_view_hidden);
        assertEquals("https://m.twitch.tv/examplechannel", lastUrl(hidden));
        // The hidden mobile page talks back through the object registered under the name HTMLOUT.
        twitchChatbox.MyJavaScriptInterface bridge = (twitchChatbox.MyJavaScriptInterface) shadowOf(hidden).getJavascriptInterface("HTMLOUT");
        // The page calls the bridge on a thread of its own, after the screen is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        Thread page = new Thread(() -> bridge.processHTML("<head><div class=\"info-box--metadata qa-info-box--metadata\">"
                + "<span>Just Chatting</span><span><b>42</b> néző</span></div></head>"));
        page.start();
        // join makes the bridge call complete before the looper is idled, so whatever it posted to
        // the main thread is ready to run.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Just Chatting\n42 néző", ((TextView) chat.findViewById(R.id.webviewTitle)).getText().toString().trim());
        // Worked example: each span opens a new line and inner tags such as i are dropped, so two
        // spans give "\nJust Chatting\n42 néző".
        assertEquals("\nJust Chatting\n42 néző", twitchChatbox.sanitizeHTML("<span>Just <i>Chatting</i></span><span>42 néző</span>"));
    }

    private static void tap(WebView web, String extra) {
        // A hit on an image inside a link. Its extra carries the thumbnail and the target joined
        // by "urlSplit", which is what the screen's touch listener reads.
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        hit.setExtra(extra);
        shadowOf(web).setHitTestResult(hit);
        View.OnTouchListener touch = shadowOf(web).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same instant and position makes a plain tap.
        touch.onTouch(web, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        touch.onTouch(web, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void install(String name) {
        // Registers the package with the shadow package manager, so lookups for it find an
        // installed app labelled with its own name.
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        app.applicationInfo.nonLocalizedLabel = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static WebView page(android.support.v4.app.FragmentManager pages, int index) {
        for (Fragment fragment : pages.getFragments()) {
            // Only fragments whose views exist are searched; the result is null if the page at
            // that index has not been created yet. A fragment without arguments would throw here.
            if (fragment.getArguments().getInt("object") == index && fragment.getView() != null) {
                return (WebView) fragment.getView().findViewById(R.id.webView1);
            }
        }
        return null;
    }

    private static WebView tapOpensAppOrStore(Home home, int index, String thumbnail, String video, String app) {
        WebView list = page(home.getSupportFragmentManager(), index);
        // Runs the finished-page callback with the list's own URL before tapping.
        shadowOf(list).getWebViewClient().onPageFinished(list, lastUrl(list));
        tap(list, thumbnail + "urlSplit" + video);
        // Before the app is installed, the tap opens its Play Store page.
        assertEquals("https://play.google.com/store/apps/details?id=" + app, nextScreen());
        install(app);
        tap(list, thumbnail + "urlSplit" + video);
        // Once installed, the same tap starts an intent aimed at that package with the video URL
        // as data.
        assertEquals(app + " " + video, nextScreen());
        return list;
    }

    @Test
    public void videoTapsOpenTheAppOrItsStorePage() {
        prefs().edit().putString("username", "anna").putString("admin", "Felhasználó").putString("SwipeInfo", "1").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Page index 0 holds the YouTube list and index 4 the Twitch list.
        WebView youtube = tapOpensAppOrStore(home, 0, "https://i.ytimg.com/vi/abc/0.jpg", "https://www.youtube.com/watch?v=abc", "com.google.android.youtube");
        WebView twitch = tapOpensAppOrStore(home, 4, "https://static-cdn.jtvnw.net/twitch/99.jpg", "https://www.twitch.tv/videos/99", "tv.twitch.android.app");

        // Channel and profile links are handled (true) and open as intents that name no package,
        // so nextScreen returns the URL alone.
        assertTrue(shadowOf(twitch).getWebViewClient().shouldOverrideUrlLoading(twitch, "https://www.twitch.tv/examplechannel/about"));
        assertEquals("https://www.twitch.tv/examplechannel/about", nextScreen());
        assertTrue(shadowOf(youtube).getWebViewClient().shouldOverrideUrlLoading(youtube, "https://www.youtube.com/user/x"));
        assertEquals("https://www.youtube.com/user/x", nextScreen());
    }

    @Test
    public void videoListsOpenTheirPagesOrTheOfflineText() {
        youtubeVideos yt = Robolectric.buildActivity(youtubeVideos.class).setup().get();
        twitchVideos tv = Robolectric.buildActivity(twitchVideos.class).setup().get();
        assertEquals("Youtube videók", ((TextView) yt.findViewById(R.id.cim)).getText().toString());
        assertTrue(((TextView) tv.findViewById(R.id.cim)).getText().toString().startsWith("Twitch videók"));
        offline();
        // Both screens are built again after each connectivity change, and the checks that follow
        // use the pages of the first yt and tv, so they rely on those rebuilds having run.
        Robolectric.buildActivity(youtubeVideos.class).setup();
        Robolectric.buildActivity(twitchVideos.class).setup();
        WebView view = recordingView();
        // Offline, the video link is swallowed and the recording view gets the offline text
        // instead.
        assertTrue(shadowOf(page(yt.getSupportFragmentManager(), 0)).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=abc"));
        assertEquals("Nincs internetkapcsolat!", loaded.get(0));

        // Back online, the screens opened again open their links.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(youtubeVideos.class).setup();
        Robolectric.buildActivity(twitchVideos.class).setup();
        assertTrue(shadowOf(page(yt.getSupportFragmentManager(), 0)).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=abc"));
        assertEquals("https://www.youtube.com/watch?v=abc", nextScreen());
        assertTrue(shadowOf(page(tv.getSupportFragmentManager(), 0)).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.twitch.tv/videos/1"));
        assertEquals("https://www.twitch.tv/videos/1", nextScreen());
    }
}
