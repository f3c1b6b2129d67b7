package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Small dialogs and toasts. Call them on the UI thread.
 */
public class DialogUtils {

    /**
     * Shows a message with a title and an OK button that closes it.
     */
    public static void showOk(Context c, int titleId, int messageId) {
        new AlertDialog.Builder(c)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows a short toast through the application context.
     */
    public static void makeToast(String text) {
        Toast.makeText(AppKeys.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether to leave the app; yes finishes the activity, no only closes the dialog.
     */
    public static void askExit(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_exit_app_message)
                .setPositiveButton(R.string.dialog_exit_app_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_app_no, null)
                .show();
    }
}
