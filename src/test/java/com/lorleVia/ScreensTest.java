/*
 * Walks the app's screens under Robolectric: sign-in through the login WebView, the Home pager
 * with its pages and panel grid, the smaller menu screens, theme options, log-out and the crash
 * handler. Navigation is checked by draining the shadow application's queue of started activities.
 * Helpers clear that queue before a click and read the next entry after it. Screens that end the
 * app call System.exit, which NoExit turns into a SecurityException with the status recorded, and
 * expectExit treats that exception as success. Preferences written through prefs() decide who is
 * signed in and with which rank before each screen is built.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.Admin.Adminchatbox;
import com.lorleVia.Admin.Adminmenu;
import com.lorleVia.Admin.Buntetopont;
import com.lorleVia.Admin.Webban;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextScreen() {
        // Returns the class name for an explicit intent, or the data URL for an implicit one such
        // as a link to an outside site. Returns null once the queue is empty.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }

    private static void clearStarted() {
        // Each call removes one entry, so looping until null empties the queue; the empty body is
        // intended.
        while (nextScreen() != null) {
        }
    }

    private static String opens(Activity activity, int panel) {
        // Clearing first means the returned entry comes from this click and not from the screen's
        // own start-up.
        clearStarted();
        activity.findViewById(panel).performClick();
        return nextScreen();
    }

    /**
     * Returning normally fails the test, and the exit must carry status 0; the crash test checks
     * for 10 separately.
     */
    private static void expectExit(Runnable action) {
        try {
            action.run();
            fail("the app did not end");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), NoExit.lastStatus);
        }
    }

    private void signedIn(String name, String rank) {
        // "SwipeInfo" "1" marks the Home hint as already seen, so no hint dialog appears in these
        // tests.
        prefs().edit().putString("username", name).putString("admin", rank).putString("loggedin", "1").putString("SwipeInfo", "1").commit();
    }

    @Test
    public void signInSavesTheUserAndStartsHome() throws Exception {
        prefs().edit().putString("darkTheme", "0").commit();
        twitchLogin login = Robolectric.buildActivity(twitchLogin.class).setup().get();
        assertEquals("https://app-host.example/android/twitchLogin.php", shadowOf(login.webView).getLastLoadedUrl());
        // The shadow WebView does not call its client by itself, so the test loads the backend's
        // sign-in URL and then calls onPageFinished directly.
        String url = backend.signInUrl("developer1", false);
        login.webView.loadUrl(url);
        clearStarted();
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, url);
        assertEquals("1", prefs().getString("loggedin", ""));
        // Signing in as "developer1" stores the rank "Fejlesztő" and the level "5".
        assertEquals("Fejlesztő", prefs().getString("admin", ""));
        assertEquals("5", prefs().getString("level", ""));
        assertEquals(Home.class.getName(), nextScreen());
        assertEquals(backgroundService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The second sign-in, with the flag true, stores the moderator rank and an avatar path
        // ending in the user's name.
        String mod = backend.signInUrl("mod5", true);
        login.webView.loadUrl(mod);
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, mod);
        assertEquals("Moderátor", prefs().getString("admin", ""));
        assertTrue(mod, prefs().getString("avatarLogo", "").endsWith("/android/avatar/mod5.png"));

        // Pressing back on the login screen ends the app and sets "loggedin" back to "0".
        expectExit(login::onBackPressed);
        assertEquals("0", prefs().getString("loggedin", ""));
    }

    @Test
    public void darkThemeCssIsInjectedOnlyInDarkMode() {
        prefs().edit().putString("darkTheme", "0").commit();
        twitchLogin light = Robolectric.buildActivity(twitchLogin.class).setup().get();
        // In light mode no javascript: URL is loaded. The same page finishing again after the
        // preference changes loads the dark CSS, so the preference is read on each finish.
        shadowOf(light.webView).getWebViewClient().onPageFinished(light.webView, "https://app-host.example/android/twitchLogin.php");
        assertFalse(shadowOf(light.webView).getLastLoadedUrl().startsWith("javascript:"));
        prefs().edit().putString("darkTheme", "1").commit();
        shadowOf(light.webView).getWebViewClient().onPageFinished(light.webView, "https://app-host.example/android/twitchLogin.php");
        assertTrue(shadowOf(light.webView).getLastLoadedUrl().contains(light.darkThemeCss()));
    }

    private static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    private static View page(Home home, int index) {
        // Each page is a fragment whose "object" argument holds its index. Only fragments with a
        // created view count, and null is returned when that page has no view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("object") == index && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void homeShowsHeaderPagesAndTabs() throws Exception {
        signedIn("anna", "Felhasználó");
        Home home = home();
        // The header shows the name, then the rank in brackets on a second line.
        assertEquals("anna\n[Felhasználó]", text(home, R.id.textView66));
        assertEquals("Portal home", text(home, R.id.cim));
        assertEquals(userInfo.class.getName(), opens(home, R.id.avatarLogoImg));
        // With "serverstatus" "0", the circle opens the schedule in the push reader titled
        // "Menetrend".
        prefs().edit().putString("serverstatus", "0").commit();
        clearStarted();
        home.findViewById(R.id.liveStatusCircle).performClick();
        Intent schedulePage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Menetrend", schedulePage.getStringExtra("pushMessageTitle"));
        assertTrue(schedulePage.getStringExtra("pushMessageContent").startsWith("https://app-backend.example/android/schedule/schedule.php?cucc="));
        prefs().edit().putString("serverstatus", "1").commit();
        // With "serverstatus" "1", the circle opens the store page instead, since no streaming app
        // is installed in this test.
        assertEquals("https://play.google.com/store/apps/details?id=tv.twitch.android.app", opens(home, R.id.liveStatusCircle));
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Home opens on page 3, the panel page.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("STREAM", pager.getAdapter().getPageTitle(0));
        // Index 3 is null because the panel page has no WebView, and the loop skips it.
        String[] urls = {"yt/streamVideo2.htm", "yt/techVideo2.htm", "yt/vrVideo2.htm", null, "twitch/videos2.htm"};
        for (int i : new int[] {0, 1, 2, 4}) {
            WebView web = (WebView) page(home, i).findViewById(R.id.webView1);
            assertEquals("https://portal.example/android/" + urls[i], shadowOf(web).getLastLoadedUrl());
        }
        View panels = page(home, 3);
        // The admin panel is hidden for the "Felhasználó" rank.
        assertEquals(View.GONE, panels.findViewById(R.id.adminPanel).getVisibility());
        assertEquals("HOME", ((TextView) panels.findViewById(R.id.stream)).getText().toString());
        assertEquals(0xFF8C61D9, ((android.graphics.drawable.ColorDrawable) panels.findViewById(R.id.stream).getBackground()).getColor());
        assertEquals("YT", ((TextView) panels.findViewById(R.id.vr)).getText().toString());

        // On the panel page the "tech" tab goes to page 4, and the header title follows the
        // current page.
        panels.findViewById(R.id.tech).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Twitch videók", text(home, R.id.cim));
        pager.setCurrentItem(0);
        assertEquals("Youtube videók", text(home, R.id.cim));
        // On page 0 the header colour changes, and the same tab ids carry other labels and
        // targets: "tech" leads to page 2.
        assertEquals(0xFFD71E24, ((android.graphics.drawable.ColorDrawable) home.findViewById(R.id.headerLayer).getBackground()).getColor());
        assertEquals("STREAM", ((TextView) page(home, 0).findViewById(R.id.vr)).getText().toString());
        page(home, 0).findViewById(R.id.tech).performClick();
        assertEquals(2, pager.getCurrentItem());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        // The refresh listener sits in SwipeRefreshLayout's private mListener, so it is fetched by
        // reflection and run without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        WebView before = (WebView) page(home, 2).findViewById(R.id.webView1);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the refresh, the current page holds a new WebView instance; the check compares
        // identity, not content.
        assertFalse(before == page(home, 2).findViewById(R.id.webView1));

        // Opening Home leaves the forum job scheduled.
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(forumServiceJob.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void homeShowsTheHintOnceAndLogsOutWhenSignedOut() {
        signedIn("anna", "Felhasználó");
        // "SwipeInfo" "0" marks the hint as unseen. The first Home shows "Segédlet" and the second
        // shows nothing, so the first must have stored the hint as seen.
        prefs().edit().putString("SwipeInfo", "0").commit();
        ShadowAlertDialog.reset();
        Home first = home();
        assertEquals("Segédlet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs().edit().putString("loggedin", "0").commit();
        clearStarted();
        // With "loggedin" "0", taking Home through setup and pause queues two starts of logout.
        Robolectric.buildActivity(Home.class).setup().pause();
        assertEquals(logout.class.getName(), nextScreen());
        assertEquals(logout.class.getName(), nextScreen());
    }

    @Test
    public void homePanelsOpenTheirScreens() {
        // A moderator sees the admin panel, and each row of the table pairs a panel with the
        // screen it opens; three panels lead to schedule.
        signedIn("mod6", "Moderátor");
        Home home = home();
        View panels = page(home, 3);
        assertEquals(View.VISIBLE, panels.findViewById(R.id.adminPanel).getVisibility());
        Object[][] targets = {
                {R.id.userInfoPanel, Felhasznalo.class}, {R.id.socialPanel, socialNetworks.class}, {R.id.pmPanel, PM.class},
                {R.id.adminPanel, Adminmenu.class}, {R.id.contactPanel, Kapcsolat.class}, {R.id.verInfoPanel, Verzioinfo.class},
                {R.id.happyHourPanel, happyhour.class}, {R.id.moderatorsPanel, moderators.class}, {R.id.youtubePanel, schedule.class},
                {R.id.twitchPanel, schedule.class}, {R.id.logoutPanel, logout.class}, {R.id.chatboxPanel, Chatbox.class},
                {R.id.twitchChatboxPanel, twitchChatbox.class}, {R.id.forumPanel, Forum.class}, {R.id.optionsPanel, options.class},
                {R.id.schedulePanel, schedule.class}};
        for (Object[] target : targets) {
            clearStarted();
            panels.findViewById((Integer) target[0]).performClick();
            assertEquals(((Class<?>) target[1]).getName(), nextScreen());
        }
    }

    @Test
    public void socialNetworksAndHappyHour() {
        signedIn("anna", "Felhasználó");
        socialNetworks social = Robolectric.buildActivity(socialNetworks.class).setup().get();
        // The URLs come from Config and arrive as the data strings of implicit intents.
        Config config = new Config();
        assertEquals(config.twitchUrl, opens(social, R.id.twitchPanel));
        assertEquals(config.soundcloudUrl, opens(social, R.id.soundcloudPanel));
        assertEquals(config.youtubeTechUrl, opens(social, R.id.youtubeTechPanel));
        happyhour happy = Robolectric.buildActivity(happyhour.class).setup().get();
        assertEquals("Happy Hour", text(happy, R.id.cim));
        assertEquals("https://portal.example/android/happyhour/happyhour.htm", shadowOf(happy.webView).getLastLoadedUrl());
    }

    @Test
    public void contactAndAdminMenuOpenTheirScreens() {
        signedIn("mod7", "Moderátor");
        Kapcsolat contact = Robolectric.buildActivity(Kapcsolat.class).setup().get();
        assertEquals(Hibajelentes.class.getName(), opens(contact, R.id.errorSubmitPanel));
        assertEquals(Otletek.class.getName(), opens(contact, R.id.ideaPanel));
        // These panels open outside sites as implicit intents, so their URLs are compared.
        assertEquals("https://main-portal.example", opens(contact, R.id.vrWebPanel));
        assertEquals("http://shop.main-portal.example", opens(contact, R.id.webShopPanel));
        assertEquals("https://app-portal.example", opens(contact, R.id.vrAppPanel));

        Adminmenu menu = Robolectric.buildActivity(Adminmenu.class).setup().get();
        assertEquals(Adminchatbox.class.getName(), opens(menu, R.id.adminChatboxPanel));
        assertEquals(Webban.class.getName(), opens(menu, R.id.banPanel));
        assertEquals(Buntetopont.class.getName(), opens(menu, R.id.bPanel));
        for (String rank : new String[] {"Felhasználó", "VIP"}) {
            prefs().edit().putString("admin", rank).commit();
            Adminmenu hidden = Robolectric.buildActivity(Adminmenu.class).setup().get();
            // The rank is passed as the assertion message, so a failure names which rank still
            // showed the panel.
            assertEquals(rank, View.GONE, hidden.findViewById(R.id.adminChatboxPanel).getVisibility());
        }
    }

    @Test
    public void optionsSwitchTheTheme() {
        signedIn("anna", "Felhasználó");
        prefs().edit().putString("darkTheme", "1").commit();
        options screen = Robolectric.buildActivity(options.class).setup().get();
        ToggleButton light = (ToggleButton) screen.findViewById(R.id.themeChange_light);
        ToggleButton dark = (ToggleButton) screen.findViewById(R.id.themeChange_dark);
        // Starting in dark mode leaves the dark toggle disabled.
        assertFalse(dark.isEnabled());
        light.performClick();
        assertEquals("0", prefs().getString("darkTheme", ""));
        assertEquals("Világos téma beállítva!", ShadowToast.getTextOfLatestToast());
        // Choosing light swaps which toggle is enabled, and screens built afterwards get the light
        // background defhatter.
        assertFalse(light.isEnabled());
        assertTrue(dark.isEnabled());
        View next = Robolectric.buildActivity(Kapcsolat.class).setup().get().findViewById(R.id.topLayout);
        assertEquals(R.drawable.defhatter, shadowOf(next.getBackground()).getCreatedFromResId());
        dark.performClick();
        assertEquals("1", prefs().getString("darkTheme", ""));
        assertEquals("Sötét téma beállítva!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAndLockScreenEndTheApp() {
        signedIn("anna", "Felhasználó");
        // The logout screen ends the app during setup, clears "loggedin" and stops the push
        // service.
        expectExit(() -> Robolectric.buildActivity(logout.class).setup());
        assertEquals("0", prefs().getString("loggedin", ""));
        assertPushServiceStopped();
        signedIn("anna", "Felhasználó");
        // With "kill" 1, the lock screen does the same as logout.
        expectExit(() -> Robolectric.buildActivity(LockScreenForm.class, new Intent().putExtra("kill", 1)).setup());
        assertEquals("0", prefs().getString("loggedin", ""));
        assertPushServiceStopped();
        Robolectric.buildActivity(LockScreenForm.class, new Intent().putExtra("kill", 0)).setup();
        // "loggedin" was already "0", so this step shows only that "kill" 0 returns without ending
        // the app.
        assertEquals("0", prefs().getString("loggedin", ""));
    }

    private static void assertPushServiceStopped() {
        // Stopped services are drained from a queue, like started activities.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(backgroundService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void crashGoesThroughTheHandlerToTheReport() throws Exception {
        signedIn("anna", "Felhasználó");
        Verzioinfo info = Robolectric.buildActivity(Verzioinfo.class).setup().get();
        assertEquals("Változások", text(info, R.id.cim));
        try {
            // The default handler starts an activity with the stack trace as its "appError" extra
            // and exits with status 10, which NoExit turns into the caught exception.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("bumm"));
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(10), NoExit.lastStatus);
        }
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(report.getStringExtra("appError").contains("java.lang.IllegalStateException: bumm"));
        crashed screen = Robolectric.buildActivity(crashed.class, report).setup().get();
        assertEquals("(Ideg)Összeomlás", text(screen, R.id.cim));
        // The crash screen reports to the backend, where a counter key holds the message, and
        // writes a "custom_crash_info:" log line to Crashlytics.
        waitFor("the crash report", () -> backend.counters.keySet().stream().anyMatch(k -> k.contains("bumm")));
        assertTrue(Fabric.getKit(Crashlytics.class).core.logs.stream().anyMatch(l -> l.startsWith("custom_crash_info:")));
        clearStarted();
        // Back goes to Home while signed in; once "loggedin" is "0", it ends the app and stops the
        // push service.
        screen.onBackPressed();
        assertEquals(Home.class.getName(), nextScreen());
        prefs().edit().putString("loggedin", "0").commit();
        expectExit(screen::onBackPressed);
        assertPushServiceStopped();
    }
}
