/*
 * Drives the app's screens and background jobs against the local BackendServer and checks both
 * sides: what each screen shows and what the server stored. Most tests then stop the server and
 * check each screen's offline text and that its progress dialog closes. waitFor lets each
 * background result reach the views before the assertions run.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.lorleVia.Admin.Adminchatbox;
import com.lorleVia.Admin.Buntetopont;
import com.lorleVia.Admin.Webban;
import com.lorleVia.helper.DownloadTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BackendJobsTest extends AppTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Searches one room's stored messages, keyed by script name such as "chatbox.php"; a room with
     * no messages gives an empty list and so false.
     */
    private boolean stored(String room, String text) {
        for (BackendServer.Message message : backend.rooms.getOrDefault(room, java.util.List.of())) {
            if (message.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An adblock value of "0" leaves sending allowed; the rank is stored under "admin".
     */
    private void signedIn(String name, String rank) {
        prefs().edit().putString("username", name).putString("admin", rank).putString("adblock", "0").commit();
    }

    @Test
    public void adblockRefusesSending() throws Exception {
        signedIn("anna", "Felhasználó");
        // Overrides the signedIn value so that the send is refused.
        prefs().edit().putString("adblock", "1").commit();
        Chatbox chat = Robolectric.buildActivity(Chatbox.class).setup().get();
        type(chat, R.id.cbMessage, "hello");
        chat.findViewById(R.id.chatkuld).performClick();
        ProgressDialog refusal = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Adblock miatt ez a funkció tiltva!", shadowOf(refusal).getMessage().toString());
        assertEquals(false, stored("chatbox.php", "hello"));
        // The screen's timer closes the dialog after 2 s; waiting keeps that close inside this test.
        waitFor("the refusal to close", () -> !refusal.isShowing());
    }

    @Test
    public void adminChatIsARoomOfItsOwn() throws Exception {
        signedIn("mod2", "Moderátor");
        prefs().edit().putString("adminLevel", "1").commit();
        Adminchatbox chat = Robolectric.buildActivity(Adminchatbox.class).setup().get();
        // The list request and the adapter both arrive asynchronously, so the wait covers both
        // before the screen is checked.
        waitFor("the empty admin list", () -> backend.lastChatRequest != null && chat.getListAdapter() != null);
        assertFalse(chat.isFinishing());
        assertEquals("1", backend.lastChatRequest[7]);
        type(chat, R.id.cbMessage, "csak adminoknak");
        chat.findViewById(R.id.chatkuld).performClick();
        ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(chat.isFinishing());
        // Sending stores the message in the admin room and then closes the screen; its progress
        // dialog must be gone by then.
        waitFor("the admin message", () -> stored("adminchatbox.php", "csak adminoknak") && chat.isFinishing());
        assertFalse(sending.isShowing());
        // A new screen must list exactly that one message from the server, and the public room
        // must not receive it.
        Adminchatbox reopened = Robolectric.buildActivity(Adminchatbox.class).setup().get();
        ListView list = (ListView) reopened.findViewById(android.R.id.list);
        waitFor("the admin list", () -> list.getCount() == 1);
        assertTrue(String.valueOf(list.getItemAtPosition(0)).contains("csak adminoknak"));
        assertEquals(false, stored("chatbox.php", "csak adminoknak"));
    }

    @Test
    public void penaltyPointsAndWebBanAreStored() throws Exception {
        signedIn("mod3", "Moderátor");
        Buntetopont points = Robolectric.buildActivity(Buntetopont.class).setup().get();
        type(points, R.id.kit, "troll");
        type(points, R.id.indok, "spam");
        type(points, R.id.mennyi, "3");
        // Clearing the toast record makes the latest toast this click's answer, not an earlier
        // one.
        ShadowToast.reset();
        points.findViewById(R.id.kuld).performClick();
        waitFor("the points answer", () -> "troll büntetőpontjai: 3".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Webban ban = Robolectric.buildActivity(Webban.class).setup().get();
        String until = text(ban, R.id.meddig);
        // The screen preselects a time two hours ahead, shown to the second; the window of
        // 7,100,000 to 7,200,000 ms, up to 100 s short of two hours, absorbs the truncated seconds
        // and the test's own delay.
        long twoHours = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(until).getTime() - new Date().getTime();
        assertTrue(until, twoHours > 7_100_000 && twoHours <= 7_200_000);
        type(ban, R.id.kit, "troll");
        type(ban, R.id.indok, "spam");
        ShadowToast.reset();
        ban.findViewById(R.id.kuld).performClick();
        // The toast repeats the ban time the screen showed.
        waitFor("the ban answer", () -> ("troll kitiltva eddig: " + until).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // stop is static; after it, each send must show that screen's own error text and close its
        // dialog.
        BackendServer.stop();
        points.findViewById(R.id.kuld).performClick();
        ProgressDialog pointsDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the points error", () -> text(points, R.id.textView2).equals("Hálózati hiba!") && !pointsDialog.isShowing());
        ban.findViewById(R.id.kuld).performClick();
        ProgressDialog banDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the ban error", () -> text(ban, R.id.output).equals("Hiba, nincs kapcsolat!") && !banDialog.isShowing());
    }

    @Test
    public void reportAndIdeaAreStoredOrFailOffline() throws Exception {
        signedIn("anna", "Felhasználó");
        Hibajelentes report = Robolectric.buildActivity(Hibajelentes.class).setup().get();
        type(report, R.id.uzenet, "összeomlik");
        report.findViewById(R.id.chatkuld).performClick();
        waitFor("the report", () -> text(report, R.id.output).equals("Sikeres hibajelentés!"));
        // A successful report clears the input field, and index 1 of the stored report holds the
        // message text.
        assertEquals("", text(report, R.id.uzenet));
        assertEquals("összeomlik", backend.reports.get(0)[1]);

        Otletek idea = Robolectric.buildActivity(Otletek.class).setup().get();
        type(idea, R.id.uzenet, "sötét mód");
        idea.findViewById(R.id.chatkuld).performClick();
        waitFor("the idea", () -> text(idea, R.id.output).equals("Ötletedet rögzítettük!"));
        assertEquals("sötét mód", backend.ideas.get(0)[1]);

        BackendServer.stop();
        type(idea, R.id.uzenet, "még egy");
        idea.findViewById(R.id.chatkuld).performClick();
        waitFor("the offline answer", () -> text(idea, R.id.output).equals("Hiba, nincs kapcsolat!"));
    }

    @Test
    public void userPagesShowTheServersHtml() throws Exception {
        signedIn("mod4", "Moderátor");
        backend.signInUrl("mod4", true);
        userInfo info = Robolectric.buildActivity(userInfo.class).setup().get();
        // Each page shows text built by the server that contains the user's name with rank, or the
        // point count.
        waitFor("user info", () -> text(info, R.id.output).contains("mod4 [Moderátor]"));
        Felhasznalo data = Robolectric.buildActivity(Felhasznalo.class).setup().get();
        waitFor("user data", () -> text(data, R.id.output).contains("Büntetőpontok: 0"));
        moderators mods = Robolectric.buildActivity(moderators.class).setup().get();
        waitFor("moderators", () -> text(mods, R.id.output).contains("mod4 [Moderátor]"));

        BackendServer.stop();
        // With the server down, each page must show the same offline text, and the two pages
        // checked for dialogs must close them.
        userInfo offline = Robolectric.buildActivity(userInfo.class).setup().get();
        waitFor("the offline text", () -> text(offline, R.id.output).equals("Hiba, nincs internetkapcsolat!"));
        Felhasznalo offlineData = Robolectric.buildActivity(Felhasznalo.class).setup().get();
        ProgressDialog dataDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the offline data text", () -> text(offlineData, R.id.output).equals("Hiba, nincs internetkapcsolat!") && !dataDialog.isShowing());
        moderators offlineMods = Robolectric.buildActivity(moderators.class).setup().get();
        ProgressDialog modsDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the offline moderators text", () -> text(offlineMods, R.id.output).equals("Hiba, nincs internetkapcsolat!") && !modsDialog.isShowing());
    }

    @Test
    public void liveStatusIsStoredAndShown() throws Exception {
        backend.live = "1";
        // The status check stores "1" in serverstatus when the server reports live, and "0" when
        // it answers "offline".
        new header().checkServerStatus(prefs());
        waitFor("live", () -> "1".equals(prefs().getString("serverstatus", "")));
        backend.live = "offline";
        new header().checkServerStatus(prefs());
        waitFor("not live", () -> "0".equals(prefs().getString("serverstatus", "")));

        backend.live = "1";
        twitchLogin login = Robolectric.buildActivity(twitchLogin.class).setup().get();
        RelativeLayout circle = (RelativeLayout) login.findViewById(R.id.liveStatusCircle);
        // The sign-in screen must paint the live circle with the green drawable once it learns
        // that the stream is live.
        waitFor("the green circle", () -> shadowOf(circle.getBackground()).getCreatedFromResId() == R.drawable.live_circle_green);
    }

    @Test
    public void tokenAdblockAndCrashCountersReachTheServer() throws Exception {
        signedIn("anna", "Felhasználó");
        prefs().edit().putString("loggedin", "0").commit();
        // The sign-in screen's host lookups do not wait behind a task that is still running.
        CountDownLatch busy = new CountDownLatch(1);
        // This task holds AsyncTask's default serial executor for up to 30 s; if sign-in's lookups
        // queued behind it, setup would run past the 15 s limit.
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    busy.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        long start = System.nanoTime();
        Robolectric.buildActivity(twitchLogin.class).setup();
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(15));
        // Releasing the latch lets the blocked task end, so work queued behind it can run.
        busy.countDown();
        // Sign-in reports a device without ad blocking to the counter and keeps adblock at "0".
        waitFor("the ad-block counter", () -> backend.counters.containsKey("android_adblock|NO-Ad-Blocker"));
        assertEquals("0", prefs().getString("adblock", ""));

        Robolectric.buildActivity(Home.class).setup();
        // Opening Home must register a token for the signed-in user.
        waitFor("the token", () -> backend.users.get("anna") != null && backend.users.get("anna").token != null);

        // The crash screen reports its appError extra as a counter.
        Robolectric.buildActivity(crashed.class, new android.content.Intent().putExtra("appError", "boom")).setup();
        waitFor("the crash report", () -> backend.counters.containsKey("android_crash|boom"));
    }

    @Test
    public void avatarIsDownloaded() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new DownloadTask(view).execute(BackendServer.BASE + "/android/avatar/anna.png");
        waitFor("the avatar", () -> view.getDrawable() instanceof BitmapDrawable);
        // The server's avatar is 32 pixels wide, so a BitmapDrawable of that width shows that the
        // downloaded bitmap was set.
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void getConnectionAndJsonParserUseTheServer() throws Exception {
        getConnection get = new getConnection();
        get.execute(BackendServer.BASE + "/android/streamData/streamData.htm");
        waitFor("the GET", () -> get.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // errorMessage stays null on success and is set when the request fails.
        assertEquals(null, get.errorMessage);

        // The chat list query is encrypted and hex-encoded into the cucc parameter; an empty room
        // answers with an empty "ok" array.
        String list = kodol.bytesToHex(new kodol().encrypt("anna|mennyi|50|list|desc"));
        assertEquals(0, new JSONParser().getJSONFromUrl("https://app-server.example/android/coding.php?fileName=chatbox.php?cucc=" + list).getJSONArray("ok").length());

        BackendServer.stop();
        getConnection failed = new getConnection();
        failed.execute(BackendServer.BASE + "/android/streamData/streamData.htm");
        waitFor("the failed GET", () -> failed.errorMessage != null);
        // A failed request gives no result, not the previous one.
        assertNull(new JSONParser().getJSONFromUrl("https://app-server.example/android/coding.php?fileName=chatbox.php?cucc=" + list));
    }
}
