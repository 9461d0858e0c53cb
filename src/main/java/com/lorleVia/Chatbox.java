/*
 * Shows a list of recent chatbox messages fetched from a server and lets the user post a message
 * or, with a high enough rank, toggle whether a message is blocked. onResume starts
 * LoadMessagesTask, whose background step fetchMessages fills the shared messages list and whose
 * UI step calls populateList to bind that list to the ListView. Sending and blocking build a
 * pipe-separated field string, pass it through kodol's encrypt and bytesToHex, append it to a
 * fixed URL and run it in SendMessageTask or BlockMessageTask, which afterwards reload the
 * activity through restart. Almost every refresh, including picking a new message count in the
 * spinner, finishes the activity and starts its intent again. onCreate must run first, because it
 * fills the static prefs and key fields that the other steps read.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorleVia.helper.DownloadTask;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe refresh callback itself, but onCreate gives the swipe layout a separate
 * listener that restarts the activity instead.
 */
public class Chatbox extends ListActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the "ok" array from the last server reply. Each fetch resets it to null, and it stays
     * null if the fetch fails before reading the array; populateList takes null as the signal to
     * show an error and restart after two seconds.
     */
    public JSONArray messagesArray = null;

    /**
     * These start out as the preference key names. onCreate replaces each with the value stored
     * under that name, falling back to the name itself, and fetchMessages and showBlockDialog send
     * these current values. Being static, they keep the values from the last onCreate.
     */
    public static String userIdKey = "userId";
    public static String playerIdKey = "playerId";
    public static String userNameKey = "userName";
    public static String playerNameKey = "playerName";
    public static String adminLevelKey = "adminLevel";
    public static String leaderKey = "leader";
    public static String fractionIdKey = "fractionId";
    public static String fractionRankKey = "fractionRank";
    public static String levelKey = "level";
    public static String bizIdKey = "bizId";
    public EditText messageInput;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onCreate and read by the static adjustListHeight and by the task field initializers,
     * so no task may be created before onCreate has run.
     */
    public static SharedPreferences prefs;

    /**
     * One map per message, keyed by the server's field names plus "avatar".
     * LoadMessagesTask.onPreExecute replaces it, fetchMessages replaces it again, and populateList
     * binds it.
     */
    public ArrayList<HashMap<String, String>> messages;
    /**
     * The activity-level loading dialog, reached through getProgressDialog and setProgressDialog;
     * restart and onRefresh act only while it exists and is not showing.
     */
    public ProgressDialog progressDialog;
    public MaterialSpinner amountSpinner;
    /**
     * Texts shown in the count spinner; onCreate fills them before setupAmountSpinner reads them.
     */
    public ArrayList<String> amountOptions = new ArrayList<>();

    /**
     * Runs on LoadMessagesTask's background thread. It builds the list request, downloads the JSON
     * and turns each element of the "ok" array into a map in messages. Any exception, such as a
     * missing field or a failed download, goes to AppUtils.reportError and stops the loop, leaving
     * messages with the rows added so far and messagesArray possibly null.
     */
    public void fetchMessages() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String username = prefs.getString("username", "ismeretlen");

        // Header line above the list; it is updated through post because this method does not run
        // on the UI thread.
        final TextView outputView = (TextView) findViewById(R.id.utolsomennyi);
        String urlString = "";

        try {
            // messageCount: paraméter, amely a kódolás után csatolódik a kéréshez
            String messageCount = "50";

            kodol encoder = new kodol();

            // Ha van Bundle, a "mennyit" adatmezőt használjuk a kéréshez
            // és a UI-on megjelenítjük
            final Bundle bundle = getIntent().getExtras();

            // Extras exist after a spinner selection has restarted the activity with "mennyit". An
            // extras bundle without that key yields null, which String.valueOf later sends as the
            // text null.
            if (bundle != null) {
                messageCount = bundle.getString("mennyit");
                String moreMsg = "Utolsó " + messageCount + " üzenet";
                // post hands the text change to the UI thread, since views may only be changed
                // from that thread.
                outputView.post(() -> outputView.setText(moreMsg));
            } else {
                // Ha a Bundle null, akkor alapértelmezett üzenetszámot használunk
                String defaultMsg = "Utolsó 50 üzenet";
                outputView.post(() -> outputView.setText(defaultMsg));
            }

            // Kéréshez használandó URL összeállítása a kódolt adatokkal
            String fullMessageRequest =
                    kodol.bytesToHex(encoder.encrypt(
                            URLEncoder.encode(String.valueOf(username)) + "|" +
                                    "mennyi|" +
                                    URLEncoder.encode(String.valueOf(messageCount)) + "|" +
                                    URLEncoder.encode(String.valueOf(userIdKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(playerIdKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(userNameKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(playerNameKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(leaderKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(levelKey)) + "|" +
                                    URLEncoder.encode(String.valueOf(bizIdKey)) + "|" +
                                    "list|desc"));
            // The hex part carries username, mennyi, the count, the ten static user values, list
            // and desc, in that order; with no extras the count is 50.
            String jsonRequestUrl = "https://app-server.example/android/coding.php?fileName=chatbox.php?cucc=";
            urlString = jsonRequestUrl + fullMessageRequest;
            // Both are cleared before downloading, so a failed request never leaves the previous
            // run's rows or array in place.
            messages = new ArrayList<HashMap<String, String>>();
            messagesArray = null;

            JSONParser jParser = new JSONParser();

            // Üzenetek lekérése a szerverről JSON formátumban
            JSONObject json;
            // JSONParser is called directly, so the request runs on the calling background thread.
            // If it returns null, the next line throws and the catch below ends the fetch.
            json = jParser.getJSONFromUrl(urlString);
            // Ciklus a kapott JSON tömbön végig
            messagesArray = json.getJSONArray("ok");
            // Each element must have all nine fields read below; getString throws on the first
            // missing one, which ends the whole loop through the catch.
            for(int i = 0; i < messagesArray.length(); i++){
                JSONObject c = messagesArray.getJSONObject(i);

                // Az üzenet adatainak kiolvasása
                String time = c.getString("mikor");
                String message = c.getString("uzenet");
                String name = c.getString("neve");
                String wName = c.getString("wneve");
                String rang = c.getString("jog");
                String jogosultsag = c.getString("jogosultsag");
                String chatid = c.getString("chatid");
                String blokkolva = c.getString("blokkolva");
                String avatarLogo = c.getString("avatarlogo");

                // A nézet, amely megjeleníti az üzenetet (igaz, nincs szükség erre a konkrét példában)
                TextView textView = new TextView(this);

                // Az üzenet háttérszíne, lent a rang alapján állítjuk be
                String backgroundColor = String.valueOf(R.color.adminLayer2);

                // HashMap objektum létrehozása, amely tárolja az üzenet adatait (idő, üzenet, név, azonosítók, stb.)
                HashMap<String, String> map = new HashMap<>();

                // Adatok hozzáadása a HashMap-hoz
                map.put("mikor", time);
                map.put("uzenet", message);
                // Both name fields are stored as the text of their HTML rendering, so markup in
                // them is turned into plain characters before the adapter renders them again.
                map.put("neve", String.valueOf(Html.fromHtml(name)));
                map.put("wneve", String.valueOf(Html.fromHtml(wName)));
                map.put("jogosultsag", jogosultsag);
                map.put("chatid", chatid);
                map.put("avatarlogo", avatarLogo);
                map.put("blokkolva", blokkolva);

                // Ha a rang "1" (admin), akkor az üzenet háttér színét adminLayer2 színre állítjuk
                if (textView.getText() == "1" || Html.fromHtml(rang).equals("1") || Html.fromHtml(rang).toString().equals("1")) {
                    // The "avatar" value is a color resource id written as decimal text. It
                    // depends on whether the rank field renders to "1".
                    backgroundColor = String.valueOf(R.color.adminLayer2);
                } else {
                    // Ha nem admin, akkor a színt átállítjuk default háttérre
                    backgroundColor = String.valueOf(R.color.forumbelso_default);
                }
                map.put("avatar", backgroundColor);
                // Az üzenet hozzáadása a megmutatandó üzenetek listájához
                messages.add(map);
            }
        }catch (Exception e){
            AppUtils.reportError(e, e);
        }
        // Reached after success and after a caught failure, so the loading dialog is closed in
        // both cases.
        progressDialog.dismiss();
    }

    /**
     * Runs on the UI thread from LoadMessagesTask.onPostExecute. It picks the dark or light row
     * layout, binds messages to it, sizes the list to its full content height and wires the touch
     * and click handlers. If messagesArray is still null, it schedules an error message and a
     * restart. Any exception during setup is swallowed, and the list stays as it was.
     */
    public final void populateList() {
        // Új Chatbox ListAdapter létrehozása, amely az üzenetek listájából jeleníti meg a bejegyzéseket
        // (ArrayList<Map<String, String>> messages)
        // és meghatározza, hogyan jelenjenek meg az egyes elemek (layout, icons, és szövegek).
        // Itt használunk a SimpleAdapter osztályt, amely segít minket abban, hogy az adatokat
        // képernyőn megjelenítsük a megfelelő elemek (layout) segítségével.

        try {
            SimpleAdapter adapter;
            header headerObj = new header();
            String darkTheme = headerObj.getDarkThemeSetting(prefs);
            // Any value other than "1" from getDarkThemeSetting selects the light layout. Both
            // branches bind the same seven keys to the same seven view ids.
            if (darkTheme.equals("1")) {
                // String.valueOf(Html.fromHtml("neve")) gives back the key neve unchanged, because
                // that text has no markup.
                adapter = new SimpleAdapter(
                        this,
                        messages,
                        R.layout.chatbelsodark,
                        new String[]{"mikor", "uzenet", String.valueOf(Html.fromHtml("neve")), "avatarlogo", "jogosultsag", "chatid", "avatar"},
                        new int[]{R.id.datum, R.id.uzenet, R.id.nev, R.id.chatAvatarLogo, R.id.jogosultsag, R.id.chatid, R.id.avatarLayer}
                );
            } else {
                adapter = new SimpleAdapter(
                        this,
                        messages,
                        R.layout.chatbelso,
                        new String[]{"mikor", "uzenet", String.valueOf(Html.fromHtml("neve")), "avatarlogo", "jogosultsag", "chatid", "avatar"},
                        new int[]{R.id.datum, R.id.uzenet, R.id.nev, R.id.chatAvatarLogo, R.id.jogosultsag, R.id.chatid, R.id.avatarLayer}
                );
            }

            // Read once and captured by the binder, which runs for every row as the list draws it.
            final SharedPreferences finalPrefs = PreferenceManager.getDefaultSharedPreferences(Chatbox.this);
            // ViewBinder beállítása az adapter számára, hogy meghatározza,
            // hogyan jelenjenek meg a szövegek és háttérszínek a különböző UI komponensekben.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                // Returning true tells SimpleAdapter the view is fully bound. Returning false lets
                // SimpleAdapter's own default binding run after this code.
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (view instanceof TextView) {
                        TextView tv = ((TextView) view);
                        tv.setText(Html.fromHtml(textRepresentation));
                        // Joining with an empty string turns a missing hint into the text null, so
                        // views without a hint still get themed.
                        String hint = "" + tv.getHint();
                        if (!hint.equals("jogosultsag")) {
                            // A jogosultság mező kivételével a téma alkalmazása
                            header headerObject = new header();
                            headerObject.applyTextViewTheme(finalPrefs, tv);
                        }
                        return true;
                    } else if(view instanceof RelativeLayout) {
                        header headerObject = new header();
                        RelativeLayout rlMain = (RelativeLayout) view;
                        headerObject.applyScrollTheme(finalPrefs, rlMain, null, null, 0);
                        return true;
                    } else if(view instanceof ImageView) {
                        // Only the ImageView tagged chatAvatarLogo gets the user placeholder and a
                        // DownloadTask for the URL text in textRepresentation.
                        if(String.valueOf(view.getTag()).equals("chatAvatarLogo")) {
                            ImageView imgAvatarLogo = (ImageView) view;
                            imgAvatarLogo.setImageResource(R.mipmap.user);
                            new DownloadTask(imgAvatarLogo).execute(textRepresentation);
                        }
                        // Returning false here lets SimpleAdapter apply its own image binding with
                        // the same value as well.
                        return false;
                    }
                    return false;
                }
            });

            // Beállítjuk az adaptert a ListActivity számára
            setListAdapter(adapter);
            getListView();
            final ListView lv = (ListView) findViewById(android.R.id.list);
            lv.setAdapter(adapter);

            // Érintés kezelése az üzenetlistán
            lv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Az üzenetlista görgetése
                        lv.scrollBy(0, 0);
                    }
                    // Returning false leaves the touch event to the list's normal scrolling and
                    // click handling.
                    return false;
                }
            });

            // Az üzenetlista magasságának beállítása az elemek alapján
            adjustListHeight(lv);

            // A null array means fetchMessages failed before reading "ok". After two seconds an
            // error dialog is shown and the activity restarts, and the new instance's onResume
            // loads again.
            if(messagesArray == null) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        // Ha az üzenetek nem töltődtek be, akkor a hibaüzenet megjelenítése
                        try{
                            // A missing or unusable dialog is ignored, so the restart below still
                            // happens.
                            getProgressDialog(Chatbox.this).setMessage("Hiba történt, újratöltés...");
                            getProgressDialog(Chatbox.this).show();
                        }catch (Exception e){

                        }
                        // Az aktuális tevékenység befejezése és újraindítása
                        finish();
                        startActivity(getIntent());
                    }
                };
                handler.postDelayed(r, 2000);

            }

            // Esemény kezelése az üzenetlistán való kattintás esetén
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Az üzenet adatainak kiolvasása a kattintott pozícióban
                    String object = String.valueOf(lv.getItemAtPosition(position));

                    // These defaults are kept when a marker is absent: the name Hiba, the status
                    // "enged" (so blocking is offered) and chat id 0.
                    String authorName = "Hiba";
                    String blocked = "enged";
                    String chatId = "0";

                    // A név, a chatid és a blokkolási állapot kiolvasása
                    if (object.contains("-knev")) {
                        authorName = object.substring(object.indexOf("knev") + 4, object.indexOf("-knev"));
                    }
                    if (object.contains("-chatid")) {
                        // Takes the text between the end of the first "=chatid" and the start of
                        // the first "-chatid". For example, in "x=chatid42-chatid" the start is 1
                        // + 7 = 8 and the end is 10, giving 42. The name and blocked fields use
                        // the same scheme with their own markers and offsets.
                        chatId = object.substring(object.indexOf("=chatid") + 7, object.indexOf("-chatid"));
                    }
                    if (object.contains("-blokkolva")) {
                        blocked = object.substring(object.indexOf("blokkolva-") + 10, object.indexOf("-blokkolva"));
                    }


                    // Reads the stored "admin" rank. Holders of "Felhasználó" or "VIP" get no
                    // dialog; every other value, including the default, gets one.
                    String adminName = PreferenceManager.getDefaultSharedPreferences(Chatbox.this).getString("admin", "Ismeretlen");

                    // Ha a felhasználó jogosultsága "Felhasználó" vagy "VIP", nem történik semmi
                    if (adminName.equals("Felhasználó") || adminName.equals("VIP")) {

                    } else {
                        // Engedélyezett hozzászólásnál tiltást, egyébként engedélyezést kínálunk fel
                        if (blocked.equals("enged")) {
                            // The current status is passed on, and showBlockDialog sends the
                            // opposite action: "enged" leads to a block request, and anything else
                            // to an allow request.
                            showBlockDialog("Hozzászólás tiltása", AppUtils.concatObjectSuffix("Biztos tiltod ", authorName, " hozzászólását?"), chatId, blocked);
                        } else {
                            showBlockDialog("Hozzászólás engedélyezése", AppUtils.concatObjectSuffix("Biztos engedélyezed ", authorName, " hozzászólását?"), chatId, blocked);
                        }
                    }


                }
            });
        }catch (Exception ignored){}

    }

    /**
     * Sets up crash reporting, the layout, the header widgets and themes, the send handler, the
     * static user values and the count spinner. Loading the messages waits for onResume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // ExceptionHandler becomes the default handler for uncaught exceptions on every thread
        // that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Tartalom nézet beállítása, a "chatbox.xml" layout fájl alapján történik
        setContentView(R.layout.chatbox);

        // SharedPreferences objektum létrehozása a beállított paraméterek elérése érdekében
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Felhasználó nevének lekérése a beállítások közül
        final String username = prefs.getString("username", "ismeretlen");

        // A "Live" állapotjelző
        final RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);

        final TextView usernameText = (TextView) findViewById(R.id.textView66);

        final TextView categoryTextView = (TextView) findViewById(R.id.cim);
        final ImageView avatarLogo = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        final TextView adblock2 = (TextView) findViewById(R.id.adblock2);

        // SwipeRefreshLayout objektum, amely kezeli az "Frissítés" funkciót
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        final RelativeLayout topLayer = (RelativeLayout) findViewById(R.id.savhsz);
        ScrollView svMain = (ScrollView) findViewById(R.id.list);

        amountSpinner = (MaterialSpinner) findViewById(R.id.mennyi);
        amountSpinner.setBackgroundResource(R.drawable.spinnerbg);
        messageInput = (EditText) findViewById(R.id.cbMessage);

        final header headerObj = new header();
        headerObj.reportUserToCrashlytics(this, prefs);
        headerObj.setTabClickListeners(getApplicationContext(), liveStatusCircle);
        headerObj.setUserInfoClick(getApplicationContext(), avatarLogo);
        headerObj.startLiveStatusLoop(liveStatusCircle, prefs, getApplicationContext());
        // Each nested AppUtils call takes the result of the inner one. The outermost result
        // supplies getAdminName, whose text decides below whether the blocking hint is shown.
        final String rang = AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(new header(), usernameText, username, prefs),
                                categoryTextView, "Chatbox", prefs),
                        avatarLogo, prefs),
                adblock, adblock2, prefs).getAdminName(prefs);

        // Pull-to-refresh restarts the whole activity rather than calling this class's onRefresh;
        // the reload then comes from onResume.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

        header headerObject = new header();
        headerObject.applyScrollTheme(prefs, topLayout, svMain, null,0);

        headerObject.applySpinnerTheme(prefs, amountSpinner, "#c8535353");

        headerObject.applyEditTextTheme(prefs, messageInput, R.color.dark_bg_transparent_light);

        prefs.getInt("chatboxCrashed", 0);
        final Button sendMessageButton = (Button) findViewById(R.id.chatkuld);
        TextView info = (TextView) findViewById(R.id.blokkolinfo);
        // Ranks "Felhasználó" and "VIP" see no hint, which matches the list click handler, where
        // they get no block dialog.
        if (rang.equals("Felhasználó") || rang.equals("VIP")) {
            info.setText("");
        } else {
            info.setText("(Hozzászólás tiltásához nyomj az üzenetre!)");
        }
        // The preferences are read again when the button is clicked, so changes made since
        // onCreate are used.
        sendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Chatbox.this);
                final String username = prefs.getString("username", "ismeretlen");

                SharedPreferences prefsForAdblock = PreferenceManager.getDefaultSharedPreferences(Chatbox.this);
                // Only the stored value "1" blocks posting; a missing entry falls back to
                // "adblock" and allows it.
                String adblockStatus = prefsForAdblock.getString("adblock", "adblock");

                // Ha az adblock be van kapcsolva, a funkció tiltva van, erről üzenetet jelenítünk meg
                if (adblockStatus.equals("1")) {
                    // This replaces the activity's loading dialog, so restart and onRefresh check
                    // this notice until it is dismissed.
                    setProgressDialog(Chatbox.this, new ProgressDialog(Chatbox.this, new header().getThemeStyle(prefs)));
                    getProgressDialog(Chatbox.this).setMessage("Adblock miatt ez a funkció tiltva!");
                    getProgressDialog(Chatbox.this).setIndeterminate(false);
                    getProgressDialog(Chatbox.this).setCancelable(true);
                    getProgressDialog(Chatbox.this).show();

                    // A progressDialog-ot 2 másodperc múlva bezárjuk
                    Timer timer = new Timer();
                    // Closes the notice after 2000 ms. Cancelling the timer inside its own task
                    // ends the timer thread after this single run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getProgressDialog(Chatbox.this) != null && getProgressDialog(Chatbox.this).isShowing()) {
                                getProgressDialog(Chatbox.this).dismiss();
                            }
                            timer.cancel();
                        }
                    }, 2000);
                } else {
                    // Ha az adblock nem aktív, akkor üzenetet küldhetünk a szervernek
                    kodol encoder = new kodol();
                    // Stays null if building the request throws, and the request below is then
                    // still sent, with the text null after the prefix.
                    String fullMessageRequest = null;
                    // Field order is username, the message text, 50, the ten user values, then
                    // chatwrite. Unlike the list request, these values are read from preferences
                    // at click time rather than from the static fields.
                    try {
                        // Felhasználói adatok lekérése az előző mentésből
                        String userId = prefs.getString("userId", "userId");
                        String playerId = prefs.getString("playerId", "playerId");
                        String userName = prefs.getString("userName", "userName");
                        String playerName = prefs.getString("playerName", "playerName");
                        String adminLevel = prefs.getString("adminLevel", "adminLevel");
                        String leader = prefs.getString("leader", "leader");
                        String fractionId = prefs.getString("fractionId", "fractionId");
                        String fractionRank = prefs.getString("fractionRank", "fractionRank");
                        String level = prefs.getString("level", "level");
                        String bizId = prefs.getString("bizId", "bizId");

                        // Kódolás és URL összeállítás az üzenetküldéshez
                        fullMessageRequest =
                                kodol.bytesToHex(encoder.encrypt(
                                        URLEncoder.encode(String.valueOf(username)) + "|" +
                                                URLEncoder.encode(String.valueOf(messageInput.getText())) + "|" +
                                                URLEncoder.encode("50" + "|") +
                                                URLEncoder.encode(String.valueOf(userId)) + "|" +
                                                URLEncoder.encode(String.valueOf(playerId)) + "|" +
                                                URLEncoder.encode(String.valueOf(userName)) + "|" +
                                                URLEncoder.encode(String.valueOf(playerName)) + "|" +
                                                URLEncoder.encode(String.valueOf(adminLevel)) + "|" +
                                                URLEncoder.encode(String.valueOf(leader)) + "|" +
                                                URLEncoder.encode(String.valueOf(fractionId)) + "|" +
                                                URLEncoder.encode(String.valueOf(fractionRank)) + "|" +
                                                URLEncoder.encode(String.valueOf(level)) + "|" +
                                                URLEncoder.encode(String.valueOf(bizId)) + "|" + "chatwrite"));
                    } catch (Exception e) {
                        AppUtils.reportError(e, e);
                    }

                    // Same prefix as the list request; the server can tell the actions apart only
                    // by the fields inside the hex part.
                    String jsonRequestUrl = "https://app-server.example/android/coding.php?fileName=chatbox.php?cucc=";
                    SendMessageTask sendMessageTask = new SendMessageTask();
                    // The task shows its own dialog. On success it shows the decoded reply, clears
                    // the input and restarts the activity.
                    String requestUrl = jsonRequestUrl + fullMessageRequest;

                    // A kérés elküldése a szervernek; a válasz után újratöltjük az Activity-t
                    sendMessageTask.execute(requestUrl);
                }
            }
        });

        editTextScrollFix scrollFix = new editTextScrollFix();
        scrollFix.apply(messageInput);
        // From here on the static key fields hold the stored values, and fetchMessages sends them
        // when onResume triggers it after this method.
        userIdKey = prefs.getString("userId", "userId");
        playerIdKey = prefs.getString("playerId", "playerId");
        userNameKey = prefs.getString("userName", "userName");
        playerNameKey = prefs.getString("playerName", "playerName");
        adminLevelKey = prefs.getString("adminLevel", "adminLevel");
        leaderKey = prefs.getString("leader", "leader");
        fractionIdKey = prefs.getString("fractionId", "fractionId");
        fractionRankKey = prefs.getString("fractionRank", "fractionRank");
        levelKey = prefs.getString("level", "level");
        bizIdKey = prefs.getString("bizId", "bizId");

        // Elem hozzáadása az 'amountOptions' listához, ami tartalmazza az üzenetek számát
        amountOptions.add("Üzenetek mennyisége");
        // The first entry is only a label. Whatever entry is chosen, its text, Összes included,
        // becomes the mennyit extra that is sent as the count.
        amountOptions.add("50");
        amountOptions.add("70");
        amountOptions.add("100");
        amountOptions.add("150");
        amountOptions.add("Összes");

        // Spinner (legördülő lista) beállítása az üzenetek számára
        setupAmountSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Üzenetek lekérése és szinkronizálása a szerverről
        final LoadMessagesTask loadMessagesTask = new LoadMessagesTask();

        // A fresh load starts on every resume, including the one after each self-restart, so
        // restarting the activity is how the list gets refreshed.
        loadMessagesTask.execute();

    }

    /**
     * Sends one prepared request URL with a blocking HTTP GET and keeps the reply body in
     * response. A network or protocol error records its message and cancels the task, so the
     * platform calls onCancelled, which forwards to onPostExecute. That method tells success from
     * failure only by errorMessage.
     */
    public class SendMessageTask extends AsyncTask<String, Void, Void> {
        public final HttpClient httpClient = new DefaultHttpClient();
        /**
         * Field initializers run when the task is created on the UI thread, so the views and the
         * static prefs must already be set up.
         */
        public TextView outputView = (TextView) Chatbox.this.findViewById(R.id.output);
        public String errorMessage = null;
        /**
         * This dialog belongs to the task and is separate from the activity's progressDialog,
         * which restart checks.
         */
        public ProgressDialog progressDialog = new ProgressDialog(Chatbox.this, new header().getThemeStyle(prefs));
        public String response;

        @Override
        public Void doInBackground(final String... uri) {
            // Kommunikáció a szerverrel az üzenet elküldésére
            try {
                HttpGet httpGet = new HttpGet(uri[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above, which lands in the ClientProtocolException branch.
                response = httpClient.execute(httpGet, responseHandler);
            } catch (ClientProtocolException cpe) {
                errorMessage = cpe.getMessage();
                cancel(true);
            } catch (IOException ioe) {
                errorMessage = ioe.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            // Ha a folyamat elkezdődött, akkor megjelenítjük a progressDialog-ot
            progressDialog.setMessage("Küldés...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(final Void unused) {
            // Both outcomes first close this task's sending dialog.
            progressDialog.dismiss();
            // Ha a folyamat befejeződött, akkor ellenőrizzük, hogy hiba volt-e
            if (errorMessage != null) {
                outputView.setText(Html.fromHtml("Hálózati hiba!"));
            } else {
                // Ha nincs hiba, akkor bezárjuk a progressDialog-ot, ha még nyitva van
                if (getProgressDialog(Chatbox.this) != null && getProgressDialog(Chatbox.this).isShowing()) {
                    // Cancelling the activity's dialog lets restart, which reloads only when that
                    // dialog is not showing, go ahead below.
                    getProgressDialog(Chatbox.this).cancel();
                }

                try {
                    // Válasz dekódolása
                    kodol kk = new kodol();
                    // The reply body goes through kk.decrypt and is shown as HTML text. If that
                    // throws, the error is reported and the input is not cleared, but the restart
                    // below still runs.
                    String toastMsg = new String(kk.decrypt(response));

                    // Megjelenítjük a Toast üzenetet
                    Toast.makeText(getApplicationContext(), Html.fromHtml(toastMsg), Toast.LENGTH_LONG).show();

                    // Üresítjük az üzenetbeviteli mezőt
                    final EditText ed = (EditText) findViewById(R.id.cbMessage);
                    ed.setText("");

                } catch (Exception e) {
                    AppUtils.reportError(e, e);
                }
                // Újratöltjük az Activity-t, ha a progressDialog nem látható
                restart(false, null);

            }
        }

        /**
         * Reached after cancel(true) in doInBackground. AsyncTask does not call onPostExecute for
         * a cancelled task, so this method forwards to it.
         */
        @Override
        public void onCancelled(final Void unused) {
            onPostExecute(unused);
        }
    }

    /**
     * Asks for confirmation. On Igen it builds a block or allow request for chatId, chosen from
     * the current status, and runs it in BlockMessageTask; Nem only closes the dialog. A null
     * title leaves the dialog without a title.
     */
    public void showBlockDialog(final String title, final String msg, final String chatId, final String status) {
        // Az AlertDialog.Builder használatával létrehoztam egy párbeszédablakot
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Chatbox.this);

        // Ha van cím:
        if (title != null) dialogBuilder.setTitle(title);

        // Üzenet beállítása
        dialogBuilder.setMessage(msg);

        // Ikon beállítása (pl. hibaikon)
        dialogBuilder.setIcon(R.mipmap.crash);

        // Igen gombot definiálása (ha a felhasználó erre kattint, akkor a hozzászólást tiltja vagy engedélyezi)
        dialogBuilder.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Felhasználó adminisztrációs információinak beolvasása
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Chatbox.this);
                String username = prefs.getString("username", "ismeretlen");

                // Kódolási objektum
                kodol encoder = new kodol();
                String fullMessageRequest = null;

                try {
                    // Az állapottól függően tiltási vagy engedélyezési kérés összeállítása
                    if (status.equals("enged")) {
                        // Field order is username, the action name, the chat id, the ten static
                        // user values, then the action name again. For status "enged" the action
                        // is chatblokkol; otherwise it is chatenged.
                        fullMessageRequest = kodol.bytesToHex(encoder.encrypt(
                                URLEncoder.encode(String.valueOf(username)) + "|" +
                                        "chatblokkol|" +
                                        URLEncoder.encode(String.valueOf(chatId) + "|") +
                                        URLEncoder.encode(String.valueOf(userIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(playerIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(userNameKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(playerNameKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(leaderKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(levelKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(bizIdKey)) + "|" + "chatblokkol"));
                    } else {
                        fullMessageRequest = kodol.bytesToHex(encoder.encrypt(
                                URLEncoder.encode(String.valueOf(username)) + "|" +
                                        "chatenged|" +
                                        URLEncoder.encode(String.valueOf(chatId) + "|") +
                                        URLEncoder.encode(String.valueOf(userIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(playerIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(userNameKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(playerNameKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(leaderKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(levelKey)) + "|" +
                                        URLEncoder.encode(String.valueOf(bizIdKey)) + "|" + "chatenged"));
                    }
                } catch (Exception e) {
                    AppUtils.reportError(e, e);
                }

                // Kérés URL összeállítása a szerver felé
                String jsonRequestUrl = "https://app-server.example/android/coding.php?fileName=chatbox.php?cucc=";
                // If building the request threw, fullMessageRequest is still null and the URL ends
                // in the text null.
                BlockMessageTask blockMessageTask = new BlockMessageTask();
                String requestUrl = jsonRequestUrl + fullMessageRequest;

                // A kérés végrehajtása a PHP szkript segítségével
                blockMessageTask.execute(requestUrl);
            }
        });

        // Nem gombot definiálása (ha a felhasználó erre kattint, a párbeszédablak bezárása)
        dialogBuilder.setNegativeButton("Nem", new DialogInterface.OnClickListener() {
            // Closes the dialog without sending anything.
            public void onClick(DialogInterface dialog, int whichButton) {
                // Bezárja a párbeszédablakot
                dialog.cancel();
            }
        });

        // Megjelenítjük a párbeszédablakot
        dialogBuilder.show();
    }
    // Az újraindítás metódusa az Activity újrafuttatásához
    public void restart(boolean toast, Exception e) {
        // Reloads only when the activity's own dialog exists and is hidden. With no dialog yet, or
        // with one still showing, nothing happens.
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && !dialog.isShowing()) {
            // Az aktuális Activity befejezése
            finish();
            // Újraindítás az Activity-nek
            startActivity(getIntent());
        }
    }

    /**
     * Sends a block or allow request built by showBlockDialog and does not read the reply body. On
     * success it shows a fixed toast, clears the input and restarts. Errors follow the same path
     * as in SendMessageTask: cancel, then onCancelled, then onPostExecute.
     */
    public class BlockMessageTask extends AsyncTask<String, Void, Void> {
        public final HttpClient httpClient = new DefaultHttpClient();
        public TextView outputView = (TextView) Chatbox.this.findViewById(R.id.output);
        public String errorMessage = null;
        public ProgressDialog progressDialog = new ProgressDialog(Chatbox.this, new header().getThemeStyle(prefs));

        @Override
        public Void doInBackground(final String... uri) {
            // Kommunikáció a szerverrel a tiltás vagy engedélyezés elküldésére
            try {
                HttpGet httpGet = new HttpGet(uri[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                httpClient.execute(httpGet, responseHandler);
            } catch (ClientProtocolException cpe) {
                errorMessage = cpe.getMessage();
                cancel(true);
            } catch (IOException ioe) {
                errorMessage = ioe.getMessage();
                cancel(true);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Küldés");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(final Void unused) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                outputView.setText(Html.fromHtml("HIBA!"));
            } else {
                // As in SendMessageTask, cancelling the activity's dialog first lets restart
                // reload the activity.
                if (getProgressDialog(Chatbox.this) != null && getProgressDialog(Chatbox.this).isShowing()) {
                    getProgressDialog(Chatbox.this).cancel();
                }
                String toastMsg = "Az üzenet sikeresen blokkolva/engedélyezve!";
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                final EditText ed = (EditText) findViewById(R.id.cbMessage);
                ed.setText("");
                // Újraindítás az Activity-nek (ha szükséges)
                restart(false, null);
            }
        }

        @Override
        public void onCancelled(final Void unused) {
            onPostExecute(unused);
        }
    }

    /**
     * Measures every adapter row at the list's width and sets the list's height to the sum of the
     * row heights plus the dividers between them, so all rows show without the list scrolling on
     * its own. Along the way it applies the scroll theme to row roots, to any savhsz layout in
     * them or in the list, and to the attached child rows and their direct RelativeLayout
     * children. It uses the static prefs, so onCreate must have run.
     */
    public static void adjustListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter != null) {
            // AT_MOST caps each row at the list's current width, which is 0 before the list's
            // first layout.
            int listViewWidth =
                    View.MeasureSpec.makeMeasureSpec(
                            listView.getWidth(),
                            View.MeasureSpec.AT_MOST
                    );

            int totalHeight = 0;

            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);

                // A height spec of 0 means UNSPECIFIED, so each row reports its full natural
                // height.
                listItem.measure(listViewWidth, 0);

                totalHeight += listItem.getMeasuredHeight();

                if(listItem instanceof RelativeLayout){
                    header headerObject = new header();
                    RelativeLayout rl = (RelativeLayout) listItem;
                    headerObject.applyScrollTheme(prefs, rl, null, null, R.color.dark_bg_transparent_light);
                }

                // findViewById returns null when a row has no savhsz view; any failure while
                // theming it is ignored, so the measuring goes on.
                try {
                    RelativeLayout rl = (RelativeLayout) listItem.findViewById(R.id.savhsz);
                    header headerObject = new header();
                    headerObject.applyScrollTheme(prefs, rl, null, null, R.color.dark_bg_transparent_light);
                }catch (Exception ignored){}
            }

            try {
                RelativeLayout rl = (RelativeLayout) listView.findViewById(R.id.savhsz);
                header headerObject = new header();
                headerObject.applyScrollTheme(prefs, rl, null, null, R.color.dark_bg_transparent_light);
            }catch (Exception ignored){}

            // getChildCount covers only rows already attached to the list, which can be none on
            // the first pass.
            for(int i = 0; i < listView.getChildCount(); i++){
                View curView = listView.getChildAt(i);
                if(curView instanceof RelativeLayout){
                    RelativeLayout rl = (RelativeLayout) curView;
                    header headerObject = new header();
                    headerObject.applyScrollTheme(prefs, rl, null, null, R.color.dark_bg_transparent_light);
                    for(int l = 0; l < rl.getChildCount(); l++){
                        if(rl.getChildAt(l) instanceof RelativeLayout){
                            headerObject.applyScrollTheme(prefs, (RelativeLayout) rl.getChildAt(l), null, null, R.color.dark_bg_transparent_light);
                        }
                    }
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // For example, three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
            params.height =
                    totalHeight + (listView.getDividerHeight() *
                            (adapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Starts a load only when the activity has a dialog that is not showing, so a second load
     * cannot start while the dialog of the first is still visible. Before any dialog exists,
     * nothing happens.
     */
    @Override
    public void onRefresh() {
        // Ha a felhasználó frissíti az oldalt, ellenőrizzük, hogy van-e nyitva a progressDialog
        if (progressDialog != null && !progressDialog.isShowing()) {
            // LoadMessagesTask példányosítása és futtatása
            final LoadMessagesTask loadMessagesTask = new LoadMessagesTask();

            loadMessagesTask.execute();
        }
    }

    // AsyncTask a "LoadMessagesTask" osztály számára, amely az üzenetek lekérését végzi
    public class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {

        // A háttérben futó műveletek végrehajtása
        @Override
        public Boolean doInBackground(Void... params) {
            // fetchMessages does the network request and the parsing on this background thread,
            // filling messages for onPostExecute.
            fetchMessages();  // Üzenetek lekérése meghívása
            // The result is always null; onPostExecute does not use it.
            return null;
        }

        // Az előkészítő fázis
        @Override
        public void onPreExecute() {
            // Progress dialog beállítása
            setProgressDialog(Chatbox.this, new ProgressDialog(Chatbox.this, new header().getThemeStyle(prefs)));

            // Üzenetek inicializálása üres listaként
            setMessages(Chatbox.this, new ArrayList());

            // Ellenőrizzük, hogy a progress dialog létezik és nem látható
            if (getProgressDialog(Chatbox.this) != null && !getProgressDialog(Chatbox.this).isShowing()) {
                // A newly created dialog is never showing, so this branch always runs and the
                // loading dialog appears before fetchMessages starts.
                super.onPreExecute();

                // Üzenet beállítása az üzenetek betöltésével kapcsolatban
                getProgressDialog(Chatbox.this).setMessage("Üzenetek betöltése...");
                getProgressDialog(Chatbox.this).setIndeterminate(false);
                getProgressDialog(Chatbox.this).setCancelable(true);

                // Progress dialog mutatása
                getProgressDialog(Chatbox.this).show();
            }
        }

        // Szolgáltatás befejeződésekor lefutó művelet
        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Builds the list on the UI thread from whatever fetchMessages left in messages, even
            // after a failed fetch.
            refreshList(Chatbox.this);  // Lista frissítése a letöltött üzenetekkel
        }

    }

    /**
     * Fills the spinner from amountOptions and makes any selection restart the activity with that
     * text as the mennyit extra, which fetchMessages then reads. For example, picking 100 sets
     * mennyit=100, so the next load asks for 100 messages and the header reads Utolsó 100 üzenet.
     */
    public void setupAmountSpinner() {
        // Ellenőrizzük, hogy az opciók listája nem üres-e
        if(!amountOptions.isEmpty()) {
            // Adatok beállítása a spinnerhez
            amountSpinner.setItems(amountOptions);
        }

        final TextView countView = (TextView) findViewById(R.id.utolsomennyi);

        // Spinner szelektálás eseménykezelése
        amountSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Frissítjük a countView szöveget az új adatokkal
                countView.setText(AppUtils.newBuilderFrom("Utolsó ").append(item).append(" üzenet").toString());

                // Az új adatot használjuk az intent-ben és újraindítjuk a tevékenységet
                String mennyit = item;
                // The extra is added to the current intent, so the restarted activity, and any
                // later restarts that reuse its intent, carry the same count.
                Intent intent = getIntent();
                intent.putExtra("mennyit", mennyit);
                finish();
                startActivity(intent);

                // Animációk hozzáadása a tevékenység váltásához
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    // Hozzáférő metódusok a progressDialog mezőhöz
    public static ProgressDialog getProgressDialog(Chatbox context) {
        return context.progressDialog;
    }
    /**
     * Replacing the dialog changes what restart and onRefresh check; the old dialog is not closed
     * here.
     */
    public static ProgressDialog setProgressDialog(Chatbox context, ProgressDialog dialog) {
        context.progressDialog = dialog;
        return dialog;
    }

    // A lista frissítése, meghívva az adapter beállítását
    public static void refreshList(Chatbox context) {
        // Static wrapper that lets the task classes rebuild the list through a given instance.
        context.populateList();
    }

    /**
     * Takes a raw list; the only caller in this class passes an empty ArrayList to clear the rows
     * before a load.
     */
    public static ArrayList setMessages(Chatbox context, ArrayList dialog) {
        context.messages = dialog;
        return dialog;
    }

}
