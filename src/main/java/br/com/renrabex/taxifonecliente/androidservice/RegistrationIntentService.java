package br.com.renrabex.taxifonecliente.androidservice;

import android.content.Context;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;

/**
 * The push registration token; no push service runs here, so it stays null until one is stored.
 */
public class RegistrationIntentService {

    public static final String REGISTRATION_TOKEN = "registration_token";

    public static String getRegistrationToken(Context context) {
        return PreferencesUtils.getString(REGISTRATION_TOKEN);
    }
}
