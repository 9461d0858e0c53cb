/*
 * Handles uncaught exceptions by building a text report of the stack trace plus device and
 * firmware fields from Build. It starts the crashed activity with that report in the "appError"
 * extra, then ends the process. The activity given to the constructor serves only as the context
 * that launches the crash screen.
 */
package com.lorleVia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        // Writing the trace into a StringWriter captures the full text, causes included, as one
        // string.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;
        Intent intent = new Intent(this.activity, crashed.class);

        String deviceInfo = "Brand: " + brand + "\nDevice: " + device + "\nModel: " + model + "\nId: " + id + "\nProduct: " + product + "\n\n*** FIRMWARE ***\nSDK: " + sdk + "\nRelease: " + release + "\nIncremental: " + incremental + "\n";

        intent.putExtra("appError", "*** CAUSE OF ERROR ***\n\n" + stackTrace + "\n*** DEVICE INFORMATION ***\n" + deviceInfo);
        // NEW_TASK with CLEAR_TASK starts the crash screen in a fresh task, clearing the
        // activities left in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
        // The process is killed right after the start request; System.exit(10) follows with exit
        // status 10.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
