/*
 * Decides when the stored dispatch server list needs refreshing, and refreshes it. The address's
 * sub-admin area and admin area form a city key that is compared with the last stored key. update
 * asks the server with the address's coordinates and the stored account, then stores the first
 * host, the port and the new key.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.ServersByLocationResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

/**
 * Asks the server which dispatch servers serve a city and stores them.
 */
public class ServersByLocationService {

    private static String cityAndState(Address address) {
        // Example: "Campinas" and "São Paulo" give "Campinas/São Paulo"; a missing part becomes
        // the text "null".
        return address.getSubAdminArea() + "/" + address.getAdminArea();
    }

    public boolean shouldUpdateServers(Address address) {
        return !cityAndState(address).equals(Preferences.getServersByLocationLastCityAndState());
    }

    public boolean update(Address address) throws Exception {
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        ServersByLocationResponse response = TaxifoneServiceClientFactory.create()
                .serversByLocation(address.getLatitude(), address.getLongitude(), account);
        // On failure nothing is stored, so shouldUpdateServers keeps returning true for that city.
        if (response == null || !response.isStatusSuccess()) {
            return false;
        }
        // Only the first host is kept, trimmed, so "a, b" stores "a"; the city key is written
        // last, after the host and port.
        Preferences.service.setHostsCurrentHost(response.getHosts().split(",")[0].trim());
        Preferences.service.setHostsPort(response.getPort());
        Preferences.setServersByLocationLastCityAndState(cityAndState(address));
        return true;
    }
}
