/*
 * Boots the app inside Robolectric with real rendering and the local backend running, then builds
 * whichever activity the launcher asked to start, using that same intent so its extras and data
 * reach it. After the main looper has drained its pending work, the test walks the visible view
 * tree to print texts, then measures, lays out and draws the same decor view into a fixed 480x800
 * bitmap.
 */
package com.lorleVia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: boots the launcher Verzio, follows the screen it opens, prints that
 * screen's visible texts and writes its screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        NoExit.install();
        BackendServer.start();
        // setup() drives the launcher through create, start and resume; only its class name and
        // the start request it leaves behind are used afterwards.
        Activity launcher = Robolectric.buildActivity(Verzio.class).setup().get();
        // If the launcher started nothing, next is null and the following line throws a
        // NullPointerException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs work the new screen posted to the main looper, so texts set that way are in place
        // before printing and drawing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " opened " + screen.getClass().getSimpleName() + ":");
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder does not exist,
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first, parent before children. A view that is not VISIBLE stops the walk for its
     * whole subtree, and a TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
