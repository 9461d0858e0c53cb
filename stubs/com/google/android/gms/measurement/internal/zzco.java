// Stand-in for Google's measurement component (not served by any registry): c() is its log, whose
// x() is the warning channel and u() the info channel, both written to android.util.Log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzco {
    public static final String TAG = "Measurement";
    private final Logs logs = new Logs();

    public Logs c() {
        return logs;
    }

    public static class Logs {
        private final Channel warning = new Channel(Log.WARN);
        private final Channel info = new Channel(Log.INFO);

        public Channel x() {
            return warning;
        }

        public Channel u() {
            return info;
        }
    }

    public static class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void a(String message) {
            Log.println(priority, TAG, message);
        }

        public void a(String message, Object value) {
            Log.println(priority, TAG, message + ": " + value);
        }
    }
}
