/*
 * Turns coordinates or free text into lists of Android Address objects through the Google
 * Geocoding API, using the API key from a given or stored config and asking for pt-BR results.
 * Both lookups build a URL and pass it to search, which parses each result with Gson and converts
 * it with AddressService helpers. No error escapes. A non-OK status is reported to the dispatch
 * server if the config asks for it and gives an empty list. An exception is logged and returns the
 * addresses built before it.
 */
package br.com.renrabex.taxifonecliente.service;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.valueobject.GooglePlaceDetailsResult;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse and forward geocoding through the Google Geocoding web API.
 */
public class TaxifoneGeocoder {

    private static final String TAG = TaxifoneGeocoder.class.getSimpleName();
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    private final ConfigResponse config;

    private TaxifoneGeocoder(ConfigResponse config) {
        this.config = config;
    }

    public static TaxifoneGeocoder create(Context context) {
        return create(null, context);
    }

    /**
     * Without a config, the stored one is used.
     */
    public static TaxifoneGeocoder create(ConfigResponse config, Context context) {
        // The config is fixed at creation.
        return new TaxifoneGeocoder(config != null ? config : Preferences.getConfigResponse());
    }

    public List<Address> findFromLocation(double lat, double lng) {
        // Example: -23.5, -46.6 is sent as "-23.500000,-46.600000"; Locale.US keeps a dot as the
        // separator.
        return search(HttpRequest.append(GEOCODE_URL, "latlng", String.format(Locale.US, "%.6f,%.6f", lat, lng),
                "language", "pt-BR", "key", config.getGoogleApiKey()));
    }

    /**
     * Addresses matching the text, biased towards the given position.
     */
    public List<Address> findFromLocationName(String name, LatLng near) {
        // A box 0.1 degree of latitude and longitude on either side of the position, written as
        // southwest|northeast corners.
        String bounds = near == null ? null : String.format(Locale.US, "%.6f,%.6f|%.6f,%.6f",
                near.latitude - 0.1, near.longitude - 0.1, near.latitude + 0.1, near.longitude + 0.1);
        return search(HttpRequest.append(GEOCODE_URL, "address", name, "bounds", bounds,
                "language", "pt-BR", "key", config.getGoogleApiKey()));
    }

    private List<Address> search(String url) {
        List<Address> addresses = new ArrayList<>();
        try {
            // The true argument asks HttpRequest to URL-encode the URL.
            JSONObject json = new JSONObject(HttpRequest.get(url, true).body());
            String status = json.getString("status");
            if (!"OK".equals(status)) {
                reportError(status, json.optString("error_message", null));
                return addresses;
            }
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                // Each result goes through its JSON text into GooglePlaceDetailsResult.
                GooglePlaceDetailsResult result = new Gson().fromJson(results.getJSONObject(i).toString(), GooglePlaceDetailsResult.class);
                // The address is converted first; then its state is normalized and its description
                // set from the formatted address.
                Address address = AddressService.toAndroidAddress(result, null);
                AddressService.normalizeState(address);
                AddressService.setAddressDescription(address, result.getFormattedAddress());
                addresses.add(address);
            }
        } catch (Exception e) {
            // An exception in the loop keeps the addresses already added.
            Log.e(TAG, "erro ao geocodificar", e);
        }
        return addresses;
    }

    private void reportError(String status, String details) {
        if (!config.isReportServiceError()) {
            return;
        }
        // A failed report is logged and swallowed, so search still returns its list.
        try {
            TaxifoneServiceClientFactory.create().serviceError("google_geocode", config.getGoogleApiKey(), status, details);
        } catch (Exception e) {
            Log.e(TAG, "erro ao reportar erro do serviço", e);
        }
    }
}
