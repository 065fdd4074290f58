/*
 * Holds process-wide state for the screens in static fields. onCreate stores the application
 * context, initialises PreferencesUtils and registers lifecycle callbacks. Those callbacks keep
 * ActivityUtils' current activity pointing at the resumed screen and clear it on pause. The static
 * getters and setters expose the context, the debuggable flag and two session values, which live
 * only as long as the process. getContext and isDebuggable depend on onCreate having run first.
 */
package br.com.renrabex.taxifonecliente;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.util.ActivityUtils;

public class TaxifoneClientApplication extends Application {

    /**
     * Null until onCreate runs. Calling isDebuggable before then throws a NullPointerException.
     */
    private static Context context;
    private static boolean loginDoneInCurrentSession;
    private static String currentState;

    /**
     * Counters and flags shared by the screens while the app runs.
     */
    public static class State {
        public static int foursquareVenuesSearchCalls;

        public static class NewRequest {
            public static boolean cleanData;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Runs before any activity is created, since activities read PreferencesUtils in their own
        // onCreate.
        PreferencesUtils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) {
                ActivityUtils.setCurrentActivity(activity);
            }
            @Override public void onActivityPaused(Activity activity) {
                // When one screen opens another, the new one may resume after the old one's pause.
                // The identity check keeps a newer activity that already holds the slot from being
                // cleared.
                if (ActivityUtils.getCurrentActivity() == activity) {
                    ActivityUtils.setCurrentActivity(null);
                }
            }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebuggable() {
        // A bit test on the manifest flags: any flags word with the FLAG_DEBUGGABLE bit set gives
        // true.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean getLoginDoneInCurrentSession() {
        return loginDoneInCurrentSession;
    }

    public static void setLoginDoneInCurrentSession(boolean done) {
        loginDoneInCurrentSession = done;
    }

    public static String getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(String state) {
        currentState = state;
    }
}
