/*
 * Base for the app's Robolectric tests: before each test it installs NoExit and starts a new
 * BackendServer, and it gives subclasses the app's default preferences and a polling wait.
 */
package com.lorleVia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test with System.exit held back and the backend stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set again in every setUpApp, so it refers to the current test's server.
     */
    protected BackendServer backend;

    @Before
    public void setUpApp() throws Exception {
        NoExit.install();
        backend = BackendServer.start();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for the app's background tasks. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Idling the main looper runs posted
        // callbacks such as onPostExecute, and the condition is checked before each sleep, so a
        // result already in place costs no delay.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
