/*
 * Shows a screen after a crash and sends a report about it. onCreate builds the shared header and
 * starts an avatar download. If the launching intent carries extras, it joins the error text,
 * username and app version and encodes them through kodol. It then sends the result as a query
 * parameter in a background GET through crashReporter and records the same string in Crashlytics.
 * Back press and the back key share one rule: a user whose "loggedin" flag is "1" returns to Home
 * in a cleared task, and anyone else has backgroundService stopped and the process ended.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorleVia.helper.DownloadTask;
import com.lorleVia.helper.errorSubmit;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class crashed extends Activity {
    /**
     * Reads the login flag at the moment of the press; NEW_TASK and CLEAR_TASK together remove
     * this screen and the rest of the old task before Home starts. super.onBackPressed is never
     * called.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(crashed.this);
        String loggedIn = mySPrefs.getString("loggedin", "");
        if(loggedIn.equals("1") || loggedIn == "1")
        {
            Intent intent = new Intent(crashed.this, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            //Stop the background service before the application is closed.
            stopService(new Intent(crashed.this, backgroundService.class));
            //finish current activity
            finish();
            //disable backstack activity history
            moveTaskToBack(true);
            //finish and remove the top activity
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // The handler is installed for every thread, replacing whatever handler was active when
        // the crash screen opened.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));


        setContentView(R.layout.crashed);
        Fabric.with(this, new Crashlytics());
        final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String username =  mySPrefs.getString("username", "ismeretlen");


        //header module
        RelativeLayout liveStatusCircle  = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView usernameText = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg  = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adblock  = (ImageView) findViewById(R.id.adblock);

        TextView adblock2 = (TextView) findViewById(R.id.adblock2);

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);


        // An empty stored value means no avatar and no download task; otherwise DownloadTask
        // receives the image view and runs asynchronously.
        String imgData = mySPrefs.getString("avatarLogo", "");

        if(!imgData.equals("")) {
            new DownloadTask(avatarLogoImg).execute(imgData);
        }

        header hed = new header();
        // hed serves only this call; the header chain below starts from a new instance.
        hed.reportUserToCrashlytics(crashed.this, mySPrefs);

        //run header
        AppUtils.showHeaderImageAndText(
                AppUtils.showHeaderImage(
                        AppUtils.updateHeaderText(
                                AppUtils.showHeaderText(
                                        AppUtils.showHeaderOnLayoutWithPrefs(this,
                                                AppUtils.showHeaderOnImage(this,
                                                        AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle),
                                                        avatarLogoImg),
                                                liveStatusCircle, mySPrefs),
                                        usernameText, username, mySPrefs),
                                cim, "(Ideg)\u00d6sszeoml\u00e1s", mySPrefs),
                        avatarLogoImg, mySPrefs),
                adblock, adblock2, mySPrefs)
                        //end of header module



                .applyScrollTheme(mySPrefs, topLayout, mScrollView, null, 0);

        new header().applyThemeToChildren( mySPrefs, mScrollView);
        //end of header


        Bundle extras = getIntent().getExtras();

        // Without extras nothing is reported, neither over HTTP nor to Crashlytics; the screen
        // just shows the header.
        if (extras != null) {
            String appError = extras.getString("appError");
            String crashReportStatus = extras.getString("crashReportStatus");

            kodol encoder = new kodol();



            PackageInfo pinfo = null;
            // Flag 0 asks only for basic package data; a lookup failure is printed and passed to
            // errorSubmit, and pinfo keeps its null value.
            try {
                pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                new errorSubmit().submit(e);
            }
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;

            // The token stays "notSet" if getToken throws; it becomes the Crashlytics user
            // identifier below.
            String firebaseToken = "notSet";
            try {
                firebaseToken = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
            }


            String pathData;
            try {
                // Fields are joined with "|": the two fixed tags, the error text, the username and
                // "versionName - versionCode". Each free-text field is URL-encoded before the
                // whole string goes through kodol's encrypt and bytesToHex. Example: version "1.2"
                // with code 5 gives "1.2 - 5".
                pathData = kodol.bytesToHex(encoder.encrypt("android" + "|" + "android_crash" + "|" + URLEncoder.encode(String.valueOf(appError.toString())) + "|" + URLEncoder.encode(String.valueOf(username.toString())) + "|" + URLEncoder.encode(String.valueOf(versionName.toString())) + " - " + versionCode));
                try {
                    String reportUrl = "https://www.site.example/szamlalo.php?cucc=" + pathData;
                    // The GET runs on an AsyncTask background thread; an exception from starting
                    // it is reported through AppUtils.reportError without affecting pathData.
                    new crashReporter().execute(reportUrl);
                } catch (Exception e) {
                    AppUtils.reportError(e, e);
                }
            } catch (Exception e) {
                // On any failure building the string, Crashlytics below still receives "notSet" as
                // the crash info.
                pathData = "notSet";
                AppUtils.reportError(e, e);
            }

            Crashlytics.setUserName(username);
            Crashlytics.setUserIdentifier(firebaseToken);
            Crashlytics.getInstance();
            // The same pathData reaches Crashlytics three ways: as the custom_crash_info key, as a
            // log line, and inside a Throwable logged as a non-fatal exception.
            Fabric.getKit(Crashlytics.class).core.setString("custom_crash_info", pathData);
            Fabric.with(this, new Crashlytics());
            String logMessage = "custom_crash_info:" + pathData;
            Crashlytics.getInstance();
            Fabric.getKit(Crashlytics.class).core.log(logMessage);
            Throwable crashInfo = new Throwable(AppUtils.concatStrings("custom_crash_info:", pathData));
            Crashlytics.getInstance();
            Fabric.getKit(Crashlytics.class).core.logException(crashInfo);

        }
    }

    /**
     * Takes the report URL as its first parameter and owns one DefaultHttpClient, created with the
     * task, for that single request.
     */
    private class crashReporter extends AsyncTask<String, Void, Void> {
        public final HttpClient httpClient;

        public crashReporter() {
            httpClient = new DefaultHttpClient();
        }

        @Override
        public Void doInBackground(String... param) {

            try {
                HttpGet get = new HttpGet(param[0]);
                BasicResponseHandler response_handler = new BasicResponseHandler();
                // BasicResponseHandler returns the body for 2xx responses and throws
                // HttpResponseException, a ClientProtocolException, for status 300 or above; the
                // body is not read further.
                String response_body = httpClient.execute(get, response_handler);

            } catch (ClientProtocolException e) {
                e.getMessage();
                // Failures only mark the task cancelled; the task returns null either way and
                // nothing is shown to the user.
                cancel(true);
            } catch(IOException e) {
                e.getMessage();
                cancel(true);
            }
            return null;
        }


    }


    /**
     * Applies the same branching as onBackPressed directly rather than calling it, and consumes
     * every back key event, repeats included; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            final SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(crashed.this);
            String loggedIn = mySPrefs.getString("loggedin", "");
            if(loggedIn.equals("1") || loggedIn == "1")
            {
                Intent intent = new Intent(crashed.this, Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                //Stop the background service before the application is closed.
                stopService(new Intent(crashed.this, backgroundService.class));
                //finish current activity
                finish();
                //disable backstack activity history
                moveTaskToBack(true);
                //finish and remove the top activity
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
