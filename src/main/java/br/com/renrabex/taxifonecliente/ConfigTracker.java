package br.com.renrabex.taxifonecliente;

import android.content.Context;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.util.Preferences;

/**
 * Tells when the company config must be fetched again.
 */
public class ConfigTracker {

    private static final String FORCE_CONFIG_UPDATE = "FORCE_CONFIG_UPDATE";

    private final Context context;

    public ConfigTracker(Context context) {
        this.context = context;
    }

    public void setForceConfigUpdate(boolean force) {
        PreferencesUtils.setBoolean(FORCE_CONFIG_UPDATE, force);
    }

    /**
     * Due when forced, when no config is stored, or when the last complete update is older than
     * the update interval.
     */
    public boolean isConfigUpdateDue() {
        if (PreferencesUtils.getBoolean(FORCE_CONFIG_UPDATE) || Preferences.getConfigResponse() == null) {
            return true;
        }
        long lastUpdate = PreferencesUtils.getLong("LAST_COMPLETE_CONFIG_UPDATE_TIME");
        return System.currentTimeMillis() - lastUpdate > new ConfigService().getConfigUpdateInterval();
    }
}
