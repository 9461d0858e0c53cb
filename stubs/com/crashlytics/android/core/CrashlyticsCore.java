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

    public void a(String key, String value) {
        keys.put(key, String.valueOf(value));
    }

    public void c(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public void a(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal", throwable);
    }

    public void d(String name) {
        userName = name;
    }

    public void e(String identifier) {
        userIdentifier = identifier;
    }
}
