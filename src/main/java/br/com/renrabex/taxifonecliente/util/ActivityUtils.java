package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;

/**
 * The resumed activity, kept by the application's lifecycle callbacks.
 */
public class ActivityUtils {

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
