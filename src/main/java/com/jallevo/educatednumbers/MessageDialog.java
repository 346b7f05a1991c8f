/*
 * Shows a message in a simple dialog whose OK button only closes it.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageDialog {
    public static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
