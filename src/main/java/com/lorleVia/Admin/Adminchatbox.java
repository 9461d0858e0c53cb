/*
 * Shows an admin chat list fetched from a server, lets the user post a message, and, for accounts
 * other than "Felhasználó" and "VIP", lets them block or unblock a message by tapping it. onCreate
 * themes the header views, wires the send button and the count spinner, and copies stored identity
 * values into static fields. onResume starts LoadMessagesTask, which builds a pipe-joined request
 * string, passes it through kodol, and fetches JSON in the background into messages and
 * loadedMessages; populateList then binds them to a SimpleAdapter. Sending and blocking go through
 * SendMessageTask and BlockUserTask, which issue an HTTP GET and on success call restartActivity.
 * restartActivity finishes the activity and relaunches it with the same intent, so the "mennyit"
 * count extra survives every reload.
 */
package com.lorleVia.Admin;

import app.util.AppUtils;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lorleVia.Chatbox;
import com.lorleVia.ExceptionHandler;
import com.lorleVia.JSONParser;
import com.lorleVia.R;
import com.lorleVia.editTextScrollFix;
import com.lorleVia.header;
import com.lorleVia.helper.DownloadTask;
import com.lorleVia.kodol;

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
 * A ListActivity, so the chat list is the view with id android.R.id.list; it also implements
 * OnRefreshListener through its own onRefresh method.
 */
public class Adminchatbox extends ListActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Default SharedPreferences, assigned in onCreate; LoadMessagesTask and the task constructors
     * read it for dialog theming, so it must be set before any task is created.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * These static fields start as key names, but onCreate overwrites each one with the stored
     * value, falling back to the key name when nothing is stored. loadMessages and showBlockDialog
     * append them to request strings. Because they are static, every instance shares them.
     */
    public static String userIdKey = "userId";
    public static String playerIdKey = "playerId";
    public static String playerNameKey = "playerName";
    public static String adminLevelKey = "adminLevel";
    public static String leaderKey = "leader";
    public static String fractionIdKey = "fractionId";
    public static String fractionRankKey = "fractionRank";
    public static String levelKey = "level";
    public static String bizIdKey = "bizId";
    public static String userNameKey = "userName";
    /**
     * One map per chat entry, with keys that match the adapter's from-array in populateList; it is
     * rebuilt both in LoadMessagesTask.onPreExecute and in loadMessages.
     */
    public ArrayList<HashMap<String, String>> messages;
    /**
     * The raw "ok" array from the last load; populateList treats null as a failed load and
     * restarts the activity.
     */
    public JSONArray loadedMessages = null;
    /**
     * The loading dialog owned by LoadMessagesTask. restartActivity and onRefresh act only when it
     * exists and is not showing, and the send and block tasks cancel it if it is still up.
     */
    public ProgressDialog progressDialog;
    public EditText cbMessage;
    public SwipeRefreshLayout swipeRefresh;
    public MaterialSpinner mennyit;
    /**
     * Spinner entries: the first is a prompt label, and the rest are counts or an "all" label. The
     * text of the selected item is passed on unchanged as the "mennyit" extra.
     */
    public ArrayList<String> mennyisegek = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts first; after that, uncaught exceptions on any thread go to
        // ExceptionHandler, built with this activity.
        Fabric.with(this, new Crashlytics());
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.chatbox);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = sharedPrefs.getString("username", "ismeretlen");
        RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView headerText = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogo = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock = (ImageView) findViewById(R.id.adblock);
        TextView adblock2 = (TextView) findViewById(R.id.adblock2);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        RelativeLayout topLayer = (RelativeLayout) findViewById(R.id.savhsz);
        ScrollView scrollView = (ScrollView) findViewById(R.id.list);
        mennyit = (MaterialSpinner) findViewById(R.id.mennyi);
        mennyit.setBackgroundResource(R.drawable.spinnerbg);
        cbMessage = (EditText) findViewById(R.id.cbMessage);
        // Each header helper is called on a fresh instance and reads its theme and user settings
        // from sharedPrefs.
        new header().reportUserToCrashlytics(this, sharedPrefs);
        new header().setTabClickListeners(getApplicationContext(), liveStatusCircle);
        new header().setUserInfoClick(getApplicationContext(), avatarLogo);
        new header().startLiveStatusLoop(liveStatusCircle, sharedPrefs, getApplicationContext());
        new header().setAdminText(headerText, userName, sharedPrefs);
        new header().setViewText(cim, "Admin chatbox", sharedPrefs);
        new header().loadImageView(avatarLogo, sharedPrefs);
        new header().applyPlaceholderTheme(adblock, adblock2, sharedPrefs);
        // The returned name decides whether the tap-to-block hint is shown: "Felhasználó" and
        // "VIP" get an empty hint.
        String ad = new header().getAdminName(sharedPrefs);
        /*
         * Swipe refresh felugró listener
         */
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe recreates the activity with the same intent, so the chosen count extra
                // is kept and onResume reloads the list.
                finish();
                startActivity(getIntent());
            }
        });
        /*
         * Téma alkalmazása az elemekre a header osztály szerint
         */
        new header().applyScrollTheme(sharedPrefs, topLayout, scrollView, null, 0);
        new header().applySpinnerTheme(sharedPrefs, mennyit, "#c8535353");
        new header().applyEditTextTheme(sharedPrefs, cbMessage, R.color.dark_bg_transparent_light);
        sharedPrefs.getInt("chatboxCrashed", 0);
        Button chatkuld = (Button) findViewById(R.id.chatkuld);
        TextView blokkolo = (TextView) findViewById(R.id.blokkolinfo);
        if ((ad.equals("Felhasználó")) || (ad.equals("VIP"))) {
            blokkolo.setText("");
        } else {
            blokkolo.setText("(Hozzászólás tiltásához nyomj az üzenetre!)");
        }
        chatkuld.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Adminchatbox.this);
                String username = sharedPrefs.getString("username", "ismeretlen");
                String adblock = sharedPrefs.getString("adblock", "adblock");
                // When the "adblock" preference is "1", no request is sent. A cancelable dialog
                // appears instead, and a one-shot Timer dismisses it after 2000 ms and then
                // cancels itself.
                if (adblock.equals("1")) {
                    progressDialog = new ProgressDialog(Adminchatbox.this, new header().getThemeStyle(sharedPrefs));
                    progressDialog.setMessage("Adblock miatt ez a funkció tiltva!");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            t.cancel();
                        }
                    }, 2000);
                } else {
                    String TwoPass = null;
                    kodol titkos = new kodol();
                    // These locals shadow the static fields of the same names. They start as key
                    // names and are replaced with the stored values inside the try.
                    String userIdKey = "userId";
                    String playerIdKey = "playerId";
                    String userNameKey = "userName";
                    String playerNameKey = "playerName";
                    String adminLevelKey = "adminLevel";
                    String leaderKey = "leader";
                    String fractionIdKey = "fractionId";
                    String fractionRankKey = "fractionRank";
                    String levelKey = "level";
                    String bizIdKey = "bizId";
                    try {
                        userIdKey = sharedPrefs.getString("userId", "userId");
                        playerIdKey = sharedPrefs.getString("playerId", "playerId");
                        userNameKey = sharedPrefs.getString("userName", "userName");
                        playerNameKey = sharedPrefs.getString("playerName", "playerName");
                        adminLevelKey = sharedPrefs.getString("adminLevel", "adminLevel");
                        leaderKey = sharedPrefs.getString("leader", "leader");
                        fractionIdKey = sharedPrefs.getString("fractionId", "fractionId");
                        fractionRankKey = sharedPrefs.getString("fractionRank", "fractionRank");
                        levelKey = sharedPrefs.getString("level", "level");
                        bizIdKey = sharedPrefs.getString("bizId", "bizId");
                        // The payload is pipe-separated and each part is URL-encoded first, so for
                        // example a username "a b" becomes "a+b". The order is username, message
                        // text, the literal "50|", the ten identity values, and finally the action
                        // "chatwrite". The whole string goes through titkos.encrypt and then
                        // kodol.bytesToHex.
                        TwoPass = kodol.bytesToHex(titkos.encrypt(URLEncoder.encode(String.valueOf(username)) + "|" + URLEncoder.encode(String.valueOf(cbMessage.getText())) + "|" + URLEncoder.encode(String.valueOf("50|")) + URLEncoder.encode(String.valueOf(userIdKey)) + "|" + URLEncoder.encode(String.valueOf(playerIdKey)) + "|" + URLEncoder.encode(String.valueOf(userNameKey)) + "|" + URLEncoder.encode(String.valueOf(playerNameKey)) + "|" + URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" + URLEncoder.encode(String.valueOf(leaderKey)) + "|" + URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" + URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" + URLEncoder.encode(String.valueOf(levelKey)) + "|" + URLEncoder.encode(String.valueOf(bizIdKey)) + "|chatwrite"));
                    } catch (Exception e0) {
                        // Any failure while building the payload is only reported, and the send
                        // still goes ahead with whatever TwoPass holds.
                        AppUtils.reportError(e0, e0);
                    }
                    // The hex output is appended directly as the cucc value, with no further
                    // encoding.
                    final String getUrl = "https://portal.example/android/coding.php?fileName=adminchatbox.php?cucc=" + TwoPass;
                    SendMessageTask sendMessageTask = new SendMessageTask();
                    // The request runs off the UI thread; the result is handled in
                    // SendMessageTask.onPostExecute or onCancelled.
                    sendMessageTask.execute(getUrl);
                }
            }
        });
        // This local shadows the field but looks up the same view id, so the scroll fix applies to
        // the same input box the send button reads.
        EditText cbMessage = (EditText) findViewById(R.id.cbMessage);
        editTextScrollFix scrollFix = new editTextScrollFix();
        scrollFix.apply(cbMessage);
        //Adatok függvénybe küldése paraméterek helyett.
        userIdKey = sharedPrefs.getString("userId", "userId");
        playerIdKey = sharedPrefs.getString("playerId", "playerId");
        userNameKey = sharedPrefs.getString("userName", "userName");
        playerNameKey = sharedPrefs.getString("playerName", "playerName");
        adminLevelKey = sharedPrefs.getString("adminLevel", "adminLevel");
        leaderKey = sharedPrefs.getString("leader", "leader");
        fractionIdKey = sharedPrefs.getString("fractionId", "fractionId");
        fractionRankKey = sharedPrefs.getString("fractionRank", "fractionRank");
        levelKey = sharedPrefs.getString("level", "level");
        bizIdKey = sharedPrefs.getString("bizId", "bizId");
        // Selecting any entry, including this prompt, restarts the activity with the entry's text
        // as the count extra.
        mennyisegek.add("Üzenetek mennyisége");
        mennyisegek.add("50");
        mennyisegek.add("70");
        mennyisegek.add("100");
        mennyisegek.add("150");
        mennyisegek.add("Összes");
        setupCountSpinner();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreate and again after every finish/startActivity restart, so each
        // restart triggers a fresh load.
        super.onResume();
        LoadMessagesTask task = new LoadMessagesTask();
        task.execute();
    }

    /**
     * Üzenetek mennyiségének spinnere
     */
    public void setupCountSpinner() {
        // The list is filled in onCreate before this call, so the guard only matters if the method
        // is called from elsewhere.
        if (!mennyisegek.isEmpty()) {
            mennyit.setItems(mennyisegek);
        }
        final TextView utolso = (TextView) findViewById(R.id.utolsomennyi);
        mennyit.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // For example, picking "70" sets the label to "Utolsó 70 üzenet". The current
                // intent is then reused with "mennyit" overwritten and relaunched with a fade.
                utolso.setText(AppUtils.newBuilderFrom("Utolsó ").append(item).append(" üzenet").toString());
                String mennyi = item;
                Intent newActivity = getIntent();
                newActivity.putExtra("mennyit", mennyi);
                finish();
                startActivity(newActivity);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    /**
     * Üzenetek betöltése.
     */
    public void loadMessages() {
        // This runs on the LoadMessagesTask background thread, which is why the label updates
        // below go through utolso.post.
        SharedPreferences credentials = PreferenceManager.getDefaultSharedPreferences(this);
        String ertek = credentials.getString("username", "ismeretlen");
        TextView utolso = (TextView) findViewById(R.id.utolsomennyi);
        //Üzenetek lekérése json-ből
        try {
            // "50" is the default count when the activity was started without extras.
            String cucc = "50";
            kodol titkos = new kodol();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // If extras exist but have no "mennyit" key, cucc becomes null, and String.valueOf
                // turns it into the text "null" in the request.
                cucc = extras.getString("mennyit");
                final String label = "Utolsó " + cucc + " üzenet";
                utolso.post(() -> utolso.setText(label));
            } else {
                cucc = "50";
                utolso.post(() -> utolso.setText("Utolsó 50 üzenet"));
            }
            // The payload order is username, the literal "mennyi", the count, the ten identity
            // values, then "list" and "desc". For a count of 70, the segment after the username
            // reads "|mennyi|70|". The string is transformed through kodol exactly as in the send
            // path.
            String TwoPass = kodol.bytesToHex(titkos.encrypt(URLEncoder.encode(String.valueOf(ertek)) + "|mennyi|" + URLEncoder.encode(String.valueOf(cucc)) + "|" + URLEncoder.encode(String.valueOf(userIdKey)) + "|" + URLEncoder.encode(String.valueOf(playerIdKey)) + "|" + URLEncoder.encode(String.valueOf(userNameKey)) + "|" + URLEncoder.encode(String.valueOf(playerNameKey)) + "|" + URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" + URLEncoder.encode(String.valueOf(leaderKey)) + "|" + URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" + URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" + URLEncoder.encode(String.valueOf(levelKey)) + "|" + URLEncoder.encode(String.valueOf(bizIdKey)) + "|list|desc"));
            final String getUrl = "https://portal.example/android/coding.php?fileName=adminchatbox.php?cucc=" + TwoPass;
            messages = new ArrayList<HashMap<String, String>>();
            // loadedMessages is reset first, so any failure before the "ok" array is read leaves
            // it null for populateList to detect.
            loadedMessages = null;
            JSONParser jParser = new JSONParser();
            JSONObject obj = jParser.getJSONFromUrl(getUrl);
            // getJSONArray throws when the "ok" key is missing; the catch below then leaves
            // messages empty.
            loadedMessages = obj.getJSONArray("ok");
            for (int i = 0; i < loadedMessages.length(); i++) {
                // Every entry must carry all nine keys, or getString throws. Entries added before
                // the failing one stay in messages, the rest are skipped, and loadedMessages stays
                // non-null.
                JSONObject c = loadedMessages.getJSONObject(i);
                String datum = c.getString("mikor");
                String uzenet = c.getString("uzenet");
                String nev = c.getString("neve");
                String wnev = c.getString("wneve");
                String jog = c.getString("jog");
                String jogosultsag = c.getString("jogosultsag");
                String chatid = c.getString("chatid");
                String avatarLogo = c.getString("avatarlogo");
                String blokkolva = c.getString("blokkolva");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mikor", datum);
                map.put("uzenet", uzenet);
                // Names are HTML-decoded to plain text before storage; wneve and blokkolva are
                // stored but are not in the adapter's from-array.
                map.put("neve", String.valueOf(Html.fromHtml(nev)));
                map.put("wneve", String.valueOf(Html.fromHtml(wnev)));
                map.put("jogosultsag", jogosultsag);
                map.put("chatid", chatid);
                map.put("avatarlogo", avatarLogo);
                map.put("blokkolva", blokkolva);
                TextView textView = new TextView(this);
                // An entry whose "jog" field decodes to "1" gets the adminLayer2 colour id, and
                // any other entry gets forumbelso_default. The id is stored as text under
                // "avatar", which the adapter maps to avatarLayer.
                if ((textView.getText() == "1") || (Html.fromHtml(jog).equals("1")) || (Html.fromHtml(jog).toString().equals("1"))) {
                    map.put("avatar", String.valueOf(R.color.adminLayer2));
                } else {

                    map.put("avatar", String.valueOf(R.color.forumbelso_default));
                }
                messages.add(map);
            }
        } catch (Exception e) {
            AppUtils.reportError(e, e);
        }
        // This is reached whether the load succeeded or failed, so the loading dialog always
        // closes.
        progressDialog.dismiss();
    }

    /**
     * Osztály az üzenetek betöltéséhez.
     */
    public class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Üzenetek betöltése.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            // The result is always null; onPostExecute only passes it to super.
            loadMessages();
            return null;
        }

        /**
         * Beállítom a progressdialógust új példányosítással és betöltési üzenettel. Az üzeneteket is
         * új példánysoítással hozom létre.
         */
        @Override
        public void onPreExecute() {
            // A new dialog is created on every run, so it is never already showing and the block
            // below always runs. messages is also cleared here before the background load starts.
            progressDialog = new ProgressDialog(Adminchatbox.this, new header().getThemeStyle(sharedPrefs));
            messages = new ArrayList<HashMap<String, String>>();
            if ((progressDialog != null) && (!progressDialog.isShowing())) {

                super.onPreExecute();
                progressDialog.setMessage("Üzenetek betöltése...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }

        /**
         * Üzenetek betöltése utáni rész. Meghívom a listázás eljárást.
         */
        @Override
        public void onPostExecute(Boolean result) {
            // This runs on the UI thread after loadMessages returns, so the adapter is built only
            // once messages is complete.
            super.onPostExecute(result);
            // Üzenetek listázása.
            refreshListView(Adminchatbox.this);
        }
    }


    /**
     * Osztály az üzenetküldéshez
     */
    public class SendMessageTask extends AsyncTask<String, Void, Void> {
        /**
         * These fields are initialised when the task is constructed on the UI thread inside the
         * click listener. The task's own progressDialog is separate from the activity's field.
         */
        public final HttpClient httpClient = new DefaultHttpClient();
        public TextView outputView = (TextView) findViewById(R.id.output);
        public String errorMessage = null;
        public ProgressDialog progressDialog = new ProgressDialog(Adminchatbox.this, new header().getThemeStyle(sharedPrefs));
        public String response;

        @Override
        public Void doInBackground(String... server) {


            try {
                HttpGet get = new HttpGet(server[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for 2xx responses and throws
                // HttpResponseException, a ClientProtocolException, for status codes of 300 and
                // above, so HTTP errors take the first catch.
                response = httpClient.execute(get, responseHandler);


            } catch (ClientProtocolException cpe) {
                errorMessage = cpe.getMessage();
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
                // onCancelled forwards here, so both outcomes share one handler.
                cancel(true);
            } catch (IOException ioe) {
                errorMessage = ioe.getMessage();
                cancel(true);
            }
            return null;

        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Küldés...");

            progressDialog.show();


        }

        @Override
        public void onPostExecute(Void result) {
            progressDialog.dismiss();
            // On a network error, only the output view changes; the typed message is kept and no
            // restart happens.
            if (errorMessage != null) {
                outputView.setText(Html.fromHtml("Hálózati hiba!"));
            } else {
                if (Adminchatbox.this.progressDialog != null && Adminchatbox.this.progressDialog.isShowing()) {
                    Adminchatbox.this.progressDialog.cancel();
                }
                try {
                    kodol titkos = new kodol();
                    // The server's reply goes through titkos.decrypt and is shown as an
                    // HTML-rendered toast. If that fails, the error is reported but the restart
                    // below still happens.
                    byte[] binstr = titkos.decrypt(response);
                    String temp = new String(binstr);

                    Toast toast = Toast.makeText(getApplicationContext(), Html.fromHtml(temp), Toast.LENGTH_LONG);
                    toast.show();
                    EditText cbmessage = (EditText) findViewById(R.id.cbMessage);
                    cbmessage.setText("");
                } catch (Exception e) {
                    AppUtils.reportError(e, e);
                }
                // The activity dialog was cancelled just above, so the restart condition holds
                // unless a new load dialog has been shown since.
                restartActivity(false, null);
            }
        }

        @Override
        public void onCancelled(Void result) {
            // This routes the cancelled path into onPostExecute, where errorMessage selects the
            // error branch.
            onPostExecute(result);
        }
    }

    /**
     * Függvény a listázáshoz.
     *
     * @param adminchatbox
     */
    public static void refreshListView(Adminchatbox adminchatbox) {
        // A static bridge used by LoadMessagesTask.onPostExecute to rebuild the list on the
        // activity instance.
        adminchatbox.populateList();
    }

    /**
     * Üzenetek listázása.
     */
    public final void populateList() {
        // The whole body sits in a try with an empty catch, so any failure here leaves the list as
        // it was, without a restart or click handling.
        try {
            SimpleAdapter adapter = null;
            int tema = R.layout.chatbelso;
            String darkTheme = new header().getDarkThemeSetting(sharedPrefs);
            // Only the exact value "1" selects the dark row layout.
            if (darkTheme.equals("1")) {
                tema = R.layout.chatbelsodark;
            }
            // Html.fromHtml("neve") turns back into the plain text "neve", so the third key still
            // matches the map key; seven keys map positionally to seven view ids.
            adapter = new SimpleAdapter(this, messages, tema,
                    new String[]{"mikor", "uzenet", String.valueOf(Html.fromHtml("neve")), "avatarlogo", "jogosultsag", "chatid", "avatar"},
                    new int[]{R.id.datum, R.id.uzenet, R.id.nev, R.id.chatAvatarLogo, R.id.jogosultsag, R.id.chatid, R.id.avatarLayer});
            final SharedPreferences credentials = PreferenceManager.getDefaultSharedPreferences(this);
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    boolean handled = false;
                    if (view instanceof TextView) {

                        TextView textView = (TextView) view;
                        // Every TextView gets its value rendered as HTML, and only views whose
                        // hint text is "jogosultsag" also get the theme colour.
                        textView.setText(Html.fromHtml(textRepresentation));
                        if (("" + textView.getHint()).equals("jogosultsag")) {
                            new header().applyTextViewTheme(credentials, textView);
                        }
                        handled = true;
                    } else if (view instanceof RelativeLayout) {
                        // The avatar colour value in data is not used here; the layout is themed
                        // from preferences instead.
                        new header().applyScrollTheme(credentials, (RelativeLayout) view, null, null, 0);
                        handled = true;
                    } else if ((view instanceof ImageView) && (String.valueOf(view.getTag()).equals("chatAvatarLogo"))) {
                        ImageView imageview = (ImageView) view;
                        // A placeholder is shown first, then DownloadTask loads the avatarlogo
                        // text. Returning false lets SimpleAdapter apply its default image binding
                        // afterwards.
                        imageview.setImageResource(R.mipmap.user);
                        DownloadTask task = new DownloadTask(imageview);
                        task.execute(textRepresentation);
                        handled = false;
                    }
                    return handled;
                }
            });
            // The same adapter is set both through ListActivity and directly on the list view
            // found by android.R.id.list.
            setListAdapter(adapter);
            getListView();
            final ListView lv = (ListView) findViewById(android.R.id.list);
            lv.setAdapter(adapter);
            lv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The listener always returns false, so touch and scroll events still reach
                    // the list.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        lv.scrollBy(0, 0);
                        return false;
                    }
                    return false;
                }
            });
            Chatbox.adjustListHeight(lv);
            // A null array means the load failed before "ok" was read, so the activity restarts to
            // try again, subject to restartActivity's dialog check.
            if (loadedMessages == null) {
                restartActivity(false, null);
            }
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    //Az adott position alapján kiválasztom az objektumot mint Stringet.
                    String object = String.valueOf(lv.getItemAtPosition(position));
                    //Kivágom a jelölők közötti részeket az objektumból.
                    String knev = "Hiba";
                    String chatid = "0";
                    String blokkolva = "enged";
                    if (object.contains("-knev")) {
                        // If none of the markers are present, knev, chatid and blokkolva keep
                        // "Hiba", "0" and "enged".
                        knev = object.substring(object.indexOf("knev") + 4, object.indexOf("-knev"));
                    }
                    if (object.contains("-chatid")) {
                        // indexOf("=chatid") + 7 skips the marker. For example, a value
                        // "chatid12-chatid" appears as "chatid=chatid12-chatid", and this yields
                        // "12".
                        chatid = object.substring(object.indexOf("=chatid") + 7, object.indexOf("-chatid"));
                    }
                    if (object.contains("-blokkolva")) {
                        // In the same way, a value "blokkolva-enged-blokkolva" yields "enged".
                        blokkolva = object.substring(object.indexOf("blokkolva-") + 10, object.indexOf("-blokkolva"));
                    }
                    SharedPreferences credentials = PreferenceManager.getDefaultSharedPreferences(Adminchatbox.this);
                    // This reads the "admin" preference, not header.getAdminName. With nothing
                    // stored, the default "Ismeretlen" still counts as allowed to block.
                    String ad = credentials.getString("admin", "Ismeretlen");
                    if (!ad.equals("Felhasználó") && !ad.equals("VIP")) {
                        // "enged" offers to block the message, and any other status offers to
                        // unblock it; the status is passed on so the dialog picks the action.
                        if (blokkolva.equals("enged")) {
                            showBlockDialog("Hozzászólás tiltása", AppUtils.concatThreeStrings("Biztos tiltod ", knev, " hozzászólását?"), chatid, blokkolva);
                        } else {
                            showBlockDialog("Hozzászólás engedélyezése", AppUtils.concatThreeStrings("Biztos engedélyezed ", knev, " hozzászólását?"), chatid, blokkolva);
                        }
                    }
                }
            });


        } catch (Exception ex) {
        }
    }

    public void restartActivity(boolean abc, Exception ex) {
        // Restarts only when the loading dialog exists and is not showing, so a call during a load
        // does nothing. getIntent keeps the "mennyit" extra across the restart. The two parameters
        // are not read.
        if ((progressDialog != null) && (!progressDialog.isShowing())) {
            finish();
            startActivity(getIntent());
        }
    }


    /**
     * Osztály az üzenetek blokkolásához és engedélyezéséhez
     */
    public class BlockUserTask extends AsyncTask<String, Void, Void> {

        /**
         * Follows the same request, cancel and forward pattern as SendMessageTask. The response
         * body is discarded, so success only means the GET did not throw.
         */
        public final HttpClient httpClient = new DefaultHttpClient();
        public TextView outputView = (TextView) findViewById(R.id.output);
        public String errorMessage = null;
        public ProgressDialog progressDialog = new ProgressDialog(Adminchatbox.this, new header().getThemeStyle(sharedPrefs));


        @Override
        public Void doInBackground(String... server) {


            try {
                HttpGet get = new HttpGet(server[0]);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(get, responseHandler);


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
        public void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                // On error, only the output view changes, and no restart happens.
                outputView.setText(Html.fromHtml("HIBA!"));
            } else {
                if (Adminchatbox.this.progressDialog != null && Adminchatbox.this.progressDialog.isShowing()) {
                    Adminchatbox.this.progressDialog.cancel();
                }
                // The toast text is fixed and does not say whether the message was blocked or
                // unblocked.
                Toast toast = Toast.makeText(getApplicationContext(), "Az üzenet sikeresen blokkolva/engedélyezve!", Toast.LENGTH_LONG);
                toast.show();
                EditText cbmessage = (EditText) findViewById(R.id.cbMessage);
                // The message input is also cleared before the reload.
                cbmessage.setText("");
                restartActivity(false, null);
            }
        }

        @Override
        public void onCancelled(Void result) {
            onPostExecute(result);
        }
    }

    /**
     * Frissítsen-e a felugró ablak miatt;
     */
    @Override
    public void onRefresh() {
        // Reloads in place without restarting, but only when a loading dialog has been created and
        // is not showing.
        if ((progressDialog != null) && (!progressDialog.isShowing())) {
            LoadMessagesTask task2 = new LoadMessagesTask();
            task2.execute();
        }
    }

    //Tiltás
    public void showBlockDialog(String title, String message, String chatid, String status) {
        //Ha a status enged, akkor zárolja, ha nem, akkor felengedi a kiválasztott üzenetet. Visszaigazoláshoz felugrik egy üzenetablak.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The preferences and the parameters are captured by the listener below and read only when
        // "Igen" is pressed.
        SharedPreferences credentials = PreferenceManager.getDefaultSharedPreferences(this);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.crash);
        builder.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String TwoPass = null;
                String ertek = credentials.getString("username", "ismeretlen");
                kodol titkos = new kodol();
                try {
                    // "enged" sends the "chatblokkol" action and any other status sends
                    // "chatenged". Both use username, the action, chatid, the ten identity values,
                    // then the action again, all transformed through kodol.
                    if (status.equals("enged")) {
                        TwoPass = kodol.bytesToHex(titkos.encrypt(URLEncoder.encode(String.valueOf(ertek)) + "|chatblokkol|" + URLEncoder.encode(String.valueOf(chatid) + "|") + URLEncoder.encode(String.valueOf(userIdKey)) + "|" + URLEncoder.encode(String.valueOf(playerIdKey)) + "|" + URLEncoder.encode(String.valueOf(userNameKey)) + "|" + URLEncoder.encode(String.valueOf(playerNameKey)) + "|" + URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" + URLEncoder.encode(String.valueOf(leaderKey)) + "|" + URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" + URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" + URLEncoder.encode(String.valueOf(levelKey)) + "|" + URLEncoder.encode(String.valueOf(bizIdKey)) + "|chatblokkol"));
                    } else {
                        TwoPass = kodol.bytesToHex(titkos.encrypt(URLEncoder.encode(String.valueOf(ertek)) + "|chatenged|" + URLEncoder.encode(String.valueOf(chatid) + "|") + URLEncoder.encode(String.valueOf(userIdKey)) + "|" + URLEncoder.encode(String.valueOf(playerIdKey)) + "|" + URLEncoder.encode(String.valueOf(userNameKey)) + "|" + URLEncoder.encode(String.valueOf(playerNameKey)) + "|" + URLEncoder.encode(String.valueOf(adminLevelKey)) + "|" + URLEncoder.encode(String.valueOf(leaderKey)) + "|" + URLEncoder.encode(String.valueOf(fractionIdKey)) + "|" + URLEncoder.encode(String.valueOf(fractionRankKey)) + "|" + URLEncoder.encode(String.valueOf(levelKey)) + "|" + URLEncoder.encode(String.valueOf(bizIdKey)) + "|chatenged"));
                    }
                } catch (Exception e0) {
                    // A failure is only reported, and the request is still sent with whatever
                    // TwoPass holds.
                    AppUtils.reportError(e0, e0);
                }
                // This uses the same endpoint as send and load; BlockUserTask restarts the
                // activity on success so the list shows the new state.
                final String getUrl = "https://portal.example/android/coding.php?fileName=adminchatbox.php?cucc=" + TwoPass;
                BlockUserTask blockUserTask = new BlockUserTask();
                blockUserTask.execute(getUrl);
            }
        });
        builder.setNegativeButton("Nem", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Nem" only closes the dialog, and nothing is sent.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
