// Stand-in for the shared utilities library: simple dialogs and toasts.
package br.com.adavlissoftware.commons.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Stand-in for the shared utilities library: simple dialogs and toasts.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** Shows a title/message dialog with one button that just closes it. */
    public static AlertDialog showSimpleDialog(Context context, String title, String message, String buttonText) {
        return showSimpleDialog(context, title, message, buttonText, null);
    }

    /** Shows a title/message dialog with one button; {@code onClick} runs when it is pressed. */
    public static AlertDialog showSimpleDialog(Context context, String title, String message, String buttonText,
                                               DialogInterface.OnClickListener onClick) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, onClick)
                .show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
