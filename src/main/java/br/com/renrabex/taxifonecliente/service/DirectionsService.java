/*
 * Estimates the distance and driving time between two points. It asks the Google Directions API
 * for routes with the stored config's API key, picks one leg and converts metres to km and seconds
 * to whole minutes rounded up. A non-OK status may be reported to the dispatch server when the
 * config enables it. That status, or any exception, falls back to a straight-line distance at an
 * assumed speed, and the result is then flagged true.
 */
package br.com.renrabex.taxifonecliente.service;

import android.util.Log;

import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Route distance and time through the Google Directions web API; with no route, the straight line.
 */
public class DirectionsService {

    private static final String TAG = DirectionsService.class.getSimpleName();
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    /**
     * The speed assumed for a straight line, in km/h.
     */
    private static final double STRAIGHT_LINE_SPEED = 30.0;

    private final ConfigResponse config;

    private DirectionsService(ConfigResponse config) {
        this.config = config;
    }

    /**
     * Reads the stored config once, so the key and the report flag are those in force at creation.
     */
    public static DirectionsService create() {
        return new DirectionsService(Preferences.getConfigResponse());
    }

    /**
     * With shortRoute the shortest of the alternative routes is taken, otherwise the first.
     */
    public DistanceAndTime calculateDistanceAndTime(LatLng origin, LatLng destination, boolean shortRoute) {
        try {
            // Coordinates are formatted with Locale.US so that the decimal separator is a dot;
            // alternatives carries the shortRoute flag.
            String url = HttpRequest.append(DIRECTIONS_URL,
                    "origin", String.format(Locale.US, "%.6f,%.6f", origin.latitude, origin.longitude),
                    "destination", String.format(Locale.US, "%.6f,%.6f", destination.latitude, destination.longitude),
                    "alternatives", shortRoute, "key", config.getGoogleApiKey());
            JSONObject json = new JSONObject(HttpRequest.get(url).body());
            String status = json.getString("status");
            if ("OK".equals(status)) {
                JSONArray routes = json.getJSONArray("routes");
                JSONObject best = null;
                for (int i = 0; i < routes.length(); i++) {
                    // Only the first leg of each route is compared.
                    JSONObject leg = routes.getJSONObject(i).getJSONArray("legs").getJSONObject(0);
                    // The first route is always taken to start with. With shortRoute, a later one
                    // replaces it only when strictly shorter in metres, so ties keep the earlier
                    // route.
                    if (best == null || (shortRoute && distanceOf(leg) < distanceOf(best))) {
                        best = leg;
                    }
                }
                // An OK status with an empty routes array leaves best null, and the exception
                // thrown here is caught and turned into the straight-line fallback.
                int seconds = best.getJSONObject("duration").getInt("value");
                // Example: 12345 m and 600 s give 12.345 km and 10 minutes; 601 s gives 11.
                return new DistanceAndTime(distanceOf(best) / 1000.0, (int) Math.ceil(seconds / 60.0), false);
            }
            // Only non-OK statuses get here; a report that throws is caught below, and the code
            // still falls through.
            if (config.isReportServiceError()) {
                TaxifoneServiceClientFactory.create().serviceError("google_directions", config.getGoogleApiKey(), status,
                        json.optString("error_message", null));
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao calcular rota", e);
        }
        // Example at 30 km/h: 5 km gives ceil(10.0) = 10 minutes, and 5.1 km gives ceil(10.2) =
        // 11.
        double km = AddressService.distanceBetween(origin, destination) / 1000.0;
        return new DistanceAndTime(km, (int) Math.ceil(km / STRAIGHT_LINE_SPEED * 60), true);
    }

    /**
     * Reads the leg's distance in metres from distance.value.
     */
    private static int distanceOf(JSONObject leg) throws Exception {
        return leg.getJSONObject("distance").getInt("value");
    }
}
