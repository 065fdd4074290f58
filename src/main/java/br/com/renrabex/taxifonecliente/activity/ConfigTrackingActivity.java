/*
 * Checks on every resume whether the company config needs refreshing and, when due, requests it
 * from the server. The fetched config is stored through ConfigService and the force flag is
 * cleared. Subclasses inherit this behaviour. A screen can opt out for the rest of its life by
 * calling stopTrackingConfig. Nothing happens while no login response is stored, since the config
 * request is built from it.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;

/**
 * Refreshes the company config from the server on resume whenever ConfigTracker says it is due.
 */
public class ConfigTrackingActivity extends AppCompatActivity {

    private static final String TAG = ConfigTrackingActivity.class.getSimpleName();

    /**
     * Starts true. stopTrackingConfig sets it false, and no code here turns it back on.
     */
    private boolean trackingConfig = true;

    @Override
    protected void onResume() {
        super.onResume();
        ConfigTracker tracker = new ConfigTracker(this);
        LoginResponse loginResponse = PreferencesUtils.getObject("loginResponse", LoginResponse.class);
        // A new tracker is built on each resume, so the due check always reads the current
        // preferences.
        if (!trackingConfig || loginResponse == null || !tracker.isConfigUpdateDue()) {
            return;
        }
        ConfigService configService = new ConfigService();
        TaxifoneServiceClientFactory.create().config(configService.createConfigRequest(loginResponse), new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                // A null result leaves the force flag as it was, so a forced update is tried again
                // on the next resume.
                if (result != null) {
                    configService.saveConfig((ConfigResponse) result);
                    tracker.setForceConfigUpdate(false);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure only logs; the force flag and stored config stay as they were.
                Log.w(TAG, "config não atualizada: " + message);
            }
        });
    }

    public void stopTrackingConfig() {
        trackingConfig = false;
    }
}
