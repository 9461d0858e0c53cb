package com.lorleVia.helper;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Reports a caught throwable to Crashlytics, the way crashed does.
 */
public class errorSubmit {
    public void submit(Throwable t) {
        Crashlytics.t();
        Fabric.getKit(Crashlytics.class).g.a(t);
    }
}
