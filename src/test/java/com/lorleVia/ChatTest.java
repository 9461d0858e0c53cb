/*
 * Drives the Chatbox screen under Robolectric against the test backend. Messages are sent through
 * the message field and the send button, read back by opening the screen again, and blocked
 * through the confirm dialog a row click raises. Sends and loads answer asynchronously, so each
 * step polls with waitFor before it asserts. The first test also restarts the screen from the
 * amount spinner and checks how a blocked message reads afterwards. The second covers an empty
 * room, the reload that follows a send, and a row whose name key was removed.
 */
package com.lorleVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {
    /**
     * Builds the screen with the "mennyit" extra and runs it through setup(). The value reaches
     * the screen's header, so "50" is shown as "Utolsó 50 üzenet".
     */
    private Chatbox open(String count) {
        Intent intent = new Intent().putExtra("mennyit", count);
        return Robolectric.buildActivity(Chatbox.class, intent).setup().get();
    }

    /**
     * The list is found under the platform id android.R.id.list, not an app id.
     */
    private static ListView list(Chatbox chat) {
        return (ListView) chat.findViewById(android.R.id.list);
    }

    /** Every listed message has its row laid out inside the list's height, as the user sees it. */
    private static void assertAllRowsShown(ListView list) {
        // Idling the main looper first lets pending layout run; without it the child views can lag
        // behind the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out rows count as children, so equal counts mean every adapter item has a
        // view.
        assertEquals(list.getCount(), list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).getBottom() <= list.getHeight());
        }
    }

    private static void send(Chatbox chat, String text) throws InterruptedException {
        EditText field = (EditText) chat.findViewById(R.id.cbMessage);
        // Resetting toasts first means the wait can only be met by the toast from this send, not
        // by one left from an earlier send.
        ShadowToast.reset();
        field.setText(text);
        chat.findViewById(R.id.chatkuld).performClick();
        // The answer comes off the UI thread, so the test polls for the confirmation toast instead
        // of asserting right after the click.
        waitFor("the send answer", () -> "Üzenet elküldve!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // An empty field after the answer shows that the screen clears the input once the send is
        // confirmed.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void chatSendsListsAndBlocks() throws Exception {
        // Emptying the backend's rooms makes the counts below start from zero in this test.
        backend.rooms.clear();
        // The stored user name is the one the block dialog quotes later, because this user sends
        // both messages.
        prefs().edit().putString("username", "mod1").putString("admin", "Moderátor").putString("adblock", "0").commit();
        Chatbox chat = open("50");
        send(chat, "első");
        send(chat, "második");

        // A fresh screen is opened to read the stored messages back; the first screen was only
        // used to send.
        Chatbox reopened = open("50");
        waitFor("the messages", () -> list(reopened).getCount() == 2);
        assertAllRowsShown(list(reopened));
        assertEquals("Utolsó 50 üzenet", ((TextView) reopened.findViewById(R.id.utolsomennyi)).getText().toString());
        // Row 0 holds "második", the later of the two sends, so the newest message is listed
        // first.
        assertTrue(String.valueOf(list(reopened).getItemAtPosition(0)).contains("uzenet=második"));

        list(reopened).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Biztos tiltod mod1 hozzászólását?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clicked row 0 turns up as entry 1 of the backend's "chatbox.php" room, so the list
        // order runs opposite to the stored order.
        waitFor("the block", () -> backend.rooms.get("chatbox.php").get(1).blocked);

        // MaterialSpinner keeps its drop-down list in a private "listView" field. Reading it by
        // reflection lets the test click an item without opening the popup.
        Field items = MaterialSpinner.class.getDeclaredField("listView");
        items.setAccessible(true);
        ListView amounts = (ListView) items.get(reopened.amountSpinner);
        // Item 4 is the choice that gives "Összes". The screen then finishes and starts itself
        // again with that value as its new "mennyit" extra.
        amounts.performItemClick(null, 4, 4);
        assertTrue(reopened.isFinishing());
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Összes", restarted.getStringExtra("mennyit"));

        // Building from the restarted intent gives the new screen exactly the extras the old one
        // passed on.
        Chatbox afterBlock = Robolectric.buildActivity(Chatbox.class, restarted).setup().get();
        // The count stays at 2, so a blocked message is still listed, with the block marker in its
        // text in place of its content.
        waitFor("the blocked message", () -> list(afterBlock).getCount() == 2
                && String.valueOf(list(afterBlock).getItemAtPosition(0)).contains("blokkolva-tiltva-blokkolva"));
    }

    @Test
    public void emptyRoomStaysOpenAndASendReloadsAfterItsAnswer() throws Exception {
        backend.rooms.clear();
        prefs().edit().putString("username", "mod5").putString("admin", "Moderátor").putString("adblock", "0")
                .putString("adminLevel", "1").commit();
        Chatbox chat = open("50");
        // A non-null adapter marks the load as finished even with no rows; a count of 0 could not
        // tell a finished load from one still pending.
        waitFor("the empty list", () -> list(chat).getAdapter() != null);
        // Three seconds of looper time let delayed callbacks run. The screen is still open
        // afterwards, so an empty room does not close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(chat.isFinishing());
        // Element 7 of the backend's last recorded chat request is expected to be the "adminLevel"
        // value stored above.
        assertEquals("1", backend.lastChatRequest[7]);

        ((EditText) chat.findViewById(R.id.cbMessage)).setText("szia");
        chat.findViewById(R.id.chatkuld).performClick();
        // The progress dialog raised by the click is captured now so it can be checked after the
        // reload.
        ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(chat.isFinishing());
        // The screen finishes itself to reload only after the answer arrives; the assertion just
        // before shows that it is still open right after the click.
        waitFor("the reload after the answer", chat::isFinishing);
        // The progress dialog must already be closed by the time the screen finishes.
        assertFalse(sending.isShowing());

        // A row whose name has no marker still offers the block, under the default name.
        Chatbox reopened = open("50");
        waitFor("the message", () -> list(reopened).getCount() == 1);
        // messages holds the loaded rows as maps, and the click reads from this same map. Removing
        // "wneve" after loading is therefore enough, and the dialog quotes "Hiba" in its place.
        reopened.messages.get(0).remove("wneve");
        list(reopened).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Biztos tiltod Hiba hozzászólását?", shadowOf(dialog).getMessage().toString());
    }
}
