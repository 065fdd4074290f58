/*
 * Builds the config request from the login identifiers and stores the server config in
 * preferences, stamping it with the save time. saveConfig also records the time of the last
 * complete update, which saveConfigPartial leaves untouched. getConfigUpdateInterval gives the
 * refresh period: 2 minutes (120,000 ms) in debuggable builds and 1 hour (3,600,000 ms) otherwise.
 */
package br.com.renrabex.taxifonecliente.service;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Date;

public class ConfigService {

    public ConfigService() {
    }

    public long getConfigUpdateInterval() {
        return TaxifoneClientApplication.isDebuggable()
                ? 2L * 60L * 1000L
                : 60L * 60L * 1000L;
    }

    public ConfigRequest createConfigRequest(LoginResponse loginResponse) {
        ConfigRequest configRequest = new ConfigRequest();
        configRequest.setCompanyId(loginResponse.getCompanyid());
        configRequest.setRe(loginResponse.getRe());
        configRequest.setMobile(loginResponse.getMobile());
        return configRequest;
    }
    
    /**
     * Stamps the response, stores it and records the same instant under the complete-update key,
     * so later reads of that key see this save.
     */
    public void saveConfig(ConfigResponse configResponse) {
        Date configUpdateDate = new Date();
        configResponse.setLastUpdateDate(configUpdateDate);
        Preferences.setConfigResponse(configResponse);
        PreferencesUtils.setLong("LAST_COMPLETE_CONFIG_UPDATE_TIME", configUpdateDate.getTime());
    }

    public void saveConfigPartial(ConfigResponse configResponse) {
        Date configUpdateDate = new Date();
        configResponse.setLastUpdateDate(configUpdateDate);
        Preferences.setConfigResponse(configResponse);
        //não grava na preferências a hora da última atualização completa
    }

}
