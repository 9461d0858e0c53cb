/*
 * Sends a caught throwable to Crashlytics as a non-fatal exception through the Fabric kit's core.
 */
package com.lorleVia.helper;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Reports a caught throwable to Crashlytics, the way crashed does.
 */
public class errorSubmit {
    public void submit(Throwable t) {
        Crashlytics.getInstance();
        Fabric.getKit(Crashlytics.class).core.logException(t);
    }
}
