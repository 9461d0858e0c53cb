// Stand-in for Crashlytics' core (crash reporting service; not served by any registry): keeps what
// the app reports in memory and writes it to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashlyticsCore {
    public static final String TAG = "Crashlytics";
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();
    public volatile String userName;
    public volatile String userIdentifier;

    public void setString(String key, String value) {
        keys.put(key, String.valueOf(value));
    }

    public void log(String message) {
        logs.add(message);
        // This stub also prints the line to Logcat, while Crashlytics.log(String) only attaches it
        // to the next report.
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
