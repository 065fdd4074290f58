/*
 * Builds a new TaxifoneServiceClient on each call from the application context. It passes the
 * company code from resources, a 30-second timeout, the device language, the app's version code
 * and the mock-server preference.
 */
package br.com.renrabex.taxifonecliente.service;

import android.content.Context;
import android.content.pm.PackageManager;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.service.TaxifoneServiceClient;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Locale;

public class TaxifoneServiceClientFactory {

    /**
     * Thirty seconds, in milliseconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static TaxifoneServiceClient create() {
        Context context = TaxifoneClientApplication.getContext();
        String versionCode;
        try {
            // Reads the version code of the installed package; if the package name is not found,
            // "0" is sent instead.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "0";
        }
        return TaxifoneServiceClient.create(context.getString(R.string.company_code), TIMEOUT,
                Locale.getDefault().getLanguage(), versionCode, context, Preferences.service.isUseMockServer());
    }
}
