/*
 * Reads the current locale from the context's resource configuration.
 */
package br.com.renrabex.taxifonecliente.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    public static Locale getCurrent(Context context) {
        // From Android N the configuration holds a ranked list, and index 0 is the top choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
