/*
 * Runs code on the main thread after a delay, unless the activity is finishing by then.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UiUtils {

    public static void runOnUiThreadWithDelay(Activity activity, Runnable runnable, int delayInMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Checked when the delay ends, not when the code is posted.
            if (!activity.isFinishing()) {
                runnable.run();
            }
        }, delayInMillis);
    }
}
