// Stand-in for the shared utilities library: default SharedPreferences access, objects as Gson JSON.
package br.com.adavlissoftware.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Stand-in for the shared utilities library: static access to the app's default
 * SharedPreferences. Objects are stored as JSON (Gson). The application calls
 * {@link #init(Context)} once before any other use. Missing keys read as 0, false or null.
 */
public final class PreferencesUtils {

    private static final Gson GSON = new Gson();
    private static SharedPreferences preferences;

    private PreferencesUtils() {
    }

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences prefs() {
        if (preferences == null) {
            throw new IllegalStateException("PreferencesUtils.init(Context) was not called");
        }
        return preferences;
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    /** A null value removes the key. */
    public static void setString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The object stored under the key, read from its JSON, or null when there is none. */
    public static <T> T getObject(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        if (json == null) return null;
        return GSON.fromJson(json, type);
    }

    /** Stores the object as JSON; a null object removes the key. */
    public static void setObject(String key, Object value) {
        setString(key, value == null ? null : GSON.toJson(value));
    }
}
