/*
 * Shows a titled message dialog on the given activity; its OK button has no listener, so pressing
 * it only dismisses the dialog.
 */
package com.lorleVia.helper;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message dialog with an OK button.
 */
public class popup {
    public void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
