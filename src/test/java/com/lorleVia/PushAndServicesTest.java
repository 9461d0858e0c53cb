/*
 * Exercises push handling, forum polling, start-up at boot, radio playback and the live-stream
 * launcher under Robolectric. Results are read from the shadow notification manager, the started
 * intents and the shadow media players. Push messages go straight into
 * backgroundService.onMessageReceived. A "liveStatus" data message updates the "serverstatus"
 * preference and the status circle of open Kapcsolat screens. A notification payload is posted
 * under id 1002, with a tap intent built from the payload's click-action class. Forum polling is
 * driven by feeding a canned page to each service's JavaScript interface, and both forum services
 * must cancel their timer and destroy their WebView at onDestroy.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PersistableBundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PushAndServicesTest extends AppTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the Intent that the notification's PendingIntent would fire, so the tap target and
     * extras can be checked without sending it.
     */
    private static Intent tapOf(Notification posted) {
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesUpdateTheLiveCircleOrNotify() {
        // Starting from "0" makes the change caused by the first message visible.
        prefs().edit().putString("serverstatus", "0").commit();
        Kapcsolat open = Robolectric.buildActivity(Kapcsolat.class).setup().get();
        RelativeLayout circle = (RelativeLayout) open.findViewById(R.id.liveStatusCircle);
        // The service is only created, never started, because its message callback is called
        // directly.
        backgroundService service = Robolectric.buildService(backgroundService.class).create().get();

        service.onMessageReceived(new RemoteMessage(Map.of("cTitle", "liveStatus", "cMsg", "1"), null));
        assertEquals("1", prefs().getString("serverstatus", ""));
        // The circle is updated on the main thread, so the looper is idled before the drawable is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.live_circle_green, shadowOf(circle.getBackground()).getCreatedFromResId());
        // Any value other than "1", here "x", turns the circle red.
        service.onMessageReceived(new RemoteMessage(Map.of("cTitle", "liveStatus", "cMsg", "x"), null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.live_circle_red, shadowOf(circle.getBackground()).getCreatedFromResId());
        // A closed screen's circle no longer listens.
        Kapcsolat closed = Robolectric.buildActivity(Kapcsolat.class).setup().pause().stop().destroy().get();
        RelativeLayout closedCircle = (RelativeLayout) closed.findViewById(R.id.liveStatusCircle);
        closedCircle.setBackgroundResource(R.drawable.live_circle_red);
        service.onMessageReceived(new RemoteMessage(Map.of("cTitle", "liveStatus", "cMsg", "1"), null));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.drawable.live_circle_green, shadowOf(circle.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.live_circle_red, shadowOf(closedCircle.getBackground()).getCreatedFromResId());

        // With click action "Forum", the tap opens Forum with the body as the "cMsg" extra, and
        // data entries such as "cApp" are copied across as extras. The colour "#ff5722" becomes
        // ARGB 0xFFFF5722, with full alpha added.
        service.onMessageReceived(new RemoteMessage(Map.of("cApp", "app"), new RemoteMessage.Notification("Új videó", "Nézd meg!", "#ff5722", "Forum")));
        Notification posted = shadowOf(notifications()).getNotification(1002);
        assertEquals("Új videó", shadowOf(posted).getContentTitle());
        assertEquals(Forum.class.getName(), tapOf(posted).getComponent().getClassName());
        assertEquals("Nézd meg!", tapOf(posted).getStringExtra("cMsg"));
        assertEquals("app", tapOf(posted).getStringExtra("cApp"));
        assertEquals(0xFFFF5722, posted.color);

        // A colour that cannot be parsed, "nem szín", falls back to 0xFF673AB7. Because the id
        // 1002 is reused, this post replaces the first, leaving one notification on one shared
        // channel.
        service.onMessageReceived(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Hír", "Szöveg", "nem szín", "pushMessageFCM")));
        posted = shadowOf(notifications()).getNotification(1002);
        assertEquals(pushMessageFCM.class.getName(), tapOf(posted).getComponent().getClassName());
        assertEquals(0xFF673AB7, posted.color);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(1, notifications().getNotificationChannels().size());

        // A post under the same id would have replaced the title, so an unchanged "Hír" shows that
        // this direct call posted nothing.
        new notification().showNotification(app(), "t", "Üres", "", "black", "Forum", "");
        assertEquals("Hír", shadowOf(shadowOf(notifications()).getNotification(1002)).getContentTitle());
    }

    @Test
    public void pushScreensShowTheMessage() {
        // pushMessageFCM shows the "cTitle" and "cMsg" extras in its two text views.
        Intent push = new Intent().putExtra("cTitle", "Cím").putExtra("cMsg", "Üzenet");
        pushMessageFCM fcm = Robolectric.buildActivity(pushMessageFCM.class, push).setup().get();
        assertEquals("Cím", ((TextView) fcm.findViewById(R.id.textView62)).getText().toString());
        assertEquals("Üzenet", ((TextView) fcm.findViewById(R.id.output)).getText().toString());

        // Pairs of the sent title and the shown title: the known titles are shown as sent, while
        // any other title ("Bármi") is shown as "Push üzenet". The content extra is loaded as the
        // page URL.
        String[][] titles = {{"Menetrend", "Menetrend"}, {"Twitch News", "Twitch News"}, {"Bármi", "Push üzenet"}};
        for (String[] title : titles) {
            Intent page = new Intent().putExtra("pushMessageTitle", title[0]).putExtra("pushMessageContent", "https://portal.example/p.htm");
            pushMessageReadWebview read = Robolectric.buildActivity(pushMessageReadWebview.class, page).setup().get();
            assertEquals(title[1], ((TextView) read.findViewById(R.id.cim)).getText().toString());
            assertEquals("https://portal.example/p.htm", shadowOf(read.webView).getLastLoadedUrl());
        }
    }

    /** Taps the shown notification and opens the screen it starts. */
    private static Activity tapShown() throws Exception {
        // Sends the PendingIntent the way a tap would. The class named in the started intent is
        // then loaded by name and built with that same intent, so it receives the same extras.
        shadowOf(notifications()).getNotification(1002).contentIntent.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }

    @Test
    public void eachNotificationTapOpensItsOwnMessage() throws Exception {
        backgroundService service = Robolectric.buildService(backgroundService.class).create().get();
        // Both posts use id 1002. The tap must therefore show the second post's title and body,
        // which means the later PendingIntent carries the later extras.
        service.onMessageReceived(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Élő adás indul", "20 órakor", "#ff5722", "pushMessageFCM")));
        service.onMessageReceived(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Szavazás lezárult", "Köszönjük!", "#ff5722", "pushMessageFCM")));
        Activity fcm = tapShown();
        assertEquals("Szavazás lezárult", ((TextView) fcm.findViewById(R.id.textView62)).getText().toString());
        assertEquals("Köszönjük!", ((TextView) fcm.findViewById(R.id.output)).getText().toString());

        // With "pushMessageReadWebview" as the click action, the title becomes the page heading
        // and the body is loaded as the URL.
        service.onMessageReceived(new RemoteMessage(Map.of(), new RemoteMessage.Notification("Twitch News", "https://portal.example/news.htm", "#ff5722", "pushMessageReadWebview")));
        pushMessageReadWebview read = (pushMessageReadWebview) tapShown();
        assertEquals("Twitch News", ((TextView) read.findViewById(R.id.cim)).getText().toString());
        assertEquals("https://portal.example/news.htm", shadowOf(read.webView).getLastLoadedUrl());
    }

    private static String notificationsPage(int id) {
        // Builds a page in the form processHTML reads: JSON inside a pre element, followed by
        // "username=" text. The first entry takes the given id and the second always has id 1, so
        // changing the id makes a page differ from the one last seen.
        return "<head><pre>{\"notifications\":[{\"id\":" + id + ",\"topic_id\":7,\"fancy_title\":\"Hello\",\"slug\":\"hello\",\"data\":{\"a\":1}},"
                + "{\"id\":1,\"topic_id\":1,\"fancy_title\":\"Old\",\"slug\":\"old\",\"data\":{\"a\":1}}]}</pre>username=anna</head>";
    }

    @Test
    public void forumJobNotifiesOnlyNewEntriesAndEnds() throws Exception {
        forumServiceJob job = Robolectric.buildService(forumServiceJob.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("com.lorleVia.WORK_DURATION_KEY", 1000);
        // Only the extras in these parameters are used, with a work duration of 1000 ms. A true
        // result from onStartJob means the job keeps running until the service reports it
        // finished.
        assertTrue(job.onStartJob(new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)));
        // An inner-class instance bound to this job, so processHTML acts on the job's own state.
        forumServiceJob.MyJavaScriptInterface page = job.new MyJavaScriptInterface();

        // The first page has nothing to compare against, so nothing is posted. Its data is saved
        // to preferences under a "split" prefix.
        page.processHTML(notificationsPage(2));
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(prefs().getString("savedNotificationData", "").startsWith("split"));
        // Id 3 differs from the saved page, so this page posts the forum notification.
        page.processHTML(notificationsPage(3));
        Notification posted = shadowOf(notifications()).getNotification(1002);
        assertEquals("Fórum értesítés!", shadowOf(posted).getContentTitle());
        assertEquals(Forum.class.getName(), tapOf(posted).getComponent().getClassName());
        notifications().cancelAll();
        // After cancelAll the same page is fed again and nothing is posted, because it matches the
        // saved data.
        page.processHTML(notificationsPage(3));
        assertEquals(0, shadowOf(notifications()).size());

        // The job reports itself finished only after the 1000 ms duration has passed on the main
        // looper.
        assertFalse(shadowOf(job).getIsJobFinished());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(job).getIsJobFinished());
        // The two forum services keep their timer and WebView under different field names, so the
        // names are passed in.
        assertPollingEndsAtDestroy(job, "mTimer", "webViewCooldown");
    }

    /** The service's timer is cancelled and its last WebView destroyed when the service is destroyed. */
    private static void assertPollingEndsAtDestroy(Service service, String timerField, String webViewField) throws Exception {
        // Both fields are read by reflection with access forced.
        Field timer = service.getClass().getDeclaredField(timerField);
        Field webView = service.getClass().getDeclaredField(webViewField);
        timer.setAccessible(true);
        webView.setAccessible(true);
        // Idling first lets any pending WebView creation run, so the field holds the last WebView
        // made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView last = (WebView) webView.get(service);
        service.onDestroy();
        assertTrue(shadowOf(last).wasDestroyCalled());
        // java.util.Timer throws IllegalStateException when a cancelled timer is asked to schedule
        // a task. A no-op task therefore probes whether onDestroy cancelled this timer.
        try {
            ((Timer) timer.get(service)).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 1);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void forumBackgroundServiceNotifiesOnlyNewEntries() throws Exception {
        forumServiceBg service = Robolectric.buildService(forumServiceBg.class).create().get();
        forumServiceBg.MyJavaScriptInterface page = service.new MyJavaScriptInterface();
        // The first page, with id 4, only sets the baseline; the page with id 5 differs from it
        // and posts.
        page.processHTML(notificationsPage(4));
        assertEquals(0, shadowOf(notifications()).size());
        page.processHTML(notificationsPage(5));
        assertEquals("Fórum értesítés!", shadowOf(shadowOf(notifications()).getNotification(1002)).getContentTitle());
        assertPollingEndsAtDestroy(service, "timer", "mWebView");
    }

    @Test
    public void bootStartsThePushServiceAndTheForumJob() {
        // A screen-on broadcast starts nothing; only ACTION_BOOT_COMPLETED does.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app()).getNextStartedService());
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The push service is started before the forum job service, and the forum job is also left
        // scheduled.
        assertEquals(backgroundService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(forumServiceJob.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(forumServiceJob.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void radioPlaysTheStreamAndStopsWhenDestroyed() {
        String stream = "https://radio.example/stream";
        // Registers the stream with the shadow player as 600000 ms long with a preparation delay
        // of 0, so it prepares as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        BackgroundRadio radio = Robolectric.buildService(BackgroundRadio.class, new Intent().putExtra("radioUrlSelected", stream))
                .create().startCommand(0, 1).get();
        // Preparation completes on the main looper, and playback starts from there.
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(stream), shadowOf(radio.player).getDataSource());
        assertTrue(radio.player.isPlaying());
        android.media.MediaPlayer playing = radio.player;
        // onDestroy stops and releases the player, leaving it in the END state.
        radio.onDestroy();
        assertFalse(playing.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Another station replaces the one playing, and a station still preparing is released at destroy.
        String other = "https://radio.example/other";
        // A 1000 ms preparation delay keeps the second station in PREPARING right after the
        // switch.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        BackgroundRadio second = Robolectric.buildService(BackgroundRadio.class, new Intent().putExtra("radioUrlSelected", stream))
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        android.media.MediaPlayer first = second.player;
        // A start command with a new station releases the current player and creates a new one for
        // the new URL.
        second.onStartCommand(new Intent().putExtra("radioUrlSelected", other), 0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        android.media.MediaPlayer preparing = second.player;
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(preparing).getState());
        // Destroying the service releases the player even while it is still preparing.
        second.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
    }

    @Test
    public void openTwitchLiveUsesTheAppOrItsStorePage() {
        // With no streaming app installed, the launcher opens the store page for it.
        Robolectric.buildActivity(openTwitchLive.class).setup();
        assertEquals("https://play.google.com/store/apps/details?id=tv.twitch.android.app", shadowOf(app()).getNextStartedActivity().getDataString());
        PackageInfo twitch = new PackageInfo();
        twitch.packageName = "tv.twitch.android.app";
        twitch.applicationInfo = new ApplicationInfo();
        twitch.applicationInfo.packageName = twitch.packageName;
        twitch.applicationInfo.nonLocalizedLabel = "Twitch";
        shadowOf(app().getPackageManager()).installPackage(twitch);
        // Once the package is installed, the launcher targets that package with the channel URL
        // and finishes itself.
        openTwitchLive screen = Robolectric.buildActivity(openTwitchLive.class).setup().get();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("tv.twitch.android.app", opened.getPackage());
        assertEquals("https://www.twitch.tv/examplechannel", opened.getDataString());
        assertTrue(screen.isFinishing());
    }
}
