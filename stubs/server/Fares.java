/*
 * Part of the stub server (see StubServer): the fare service (/consultar, fare values by city
 * and state from data/fares.json) and Google Directions (a route computed from the two points).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Routes requests by path to a fare look-up, answered as XML from fares.json, or a Google
 * Directions reply as JSON; other paths return null. Unlike the real Directions service, which
 * routes over actual roads, this one gives a single route with one leg worked out from the
 * straight-line distance, and gives no route at all for points in the sea areas.
 */
public class Fares implements StubServer.Handler {

    /**
     * Roads are taken as 1.3 times the straight line, driven at 30 km/h.
     */
    static final double ROAD_FACTOR = 1.3;
    static final double SPEED_KM_H = 30;

    private final StubServer server;

    Fares(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        switch (path) {
            case "/consultar": return StubServer.xml(fare(params.get("cidade"), params.get("estado")));
            case "/maps/api/directions/json": return StubServer.json(directions(params));
            default: return null;
        }
    }

    /**
     * A city of the table gets its values; another city of a known state gets the capital's, not
     * registered; an unknown state is an error.
     */
    private String fare(String city, String state) throws IOException {
        JsonObject states = server.read("fares.json").getAsJsonObject();
        if (!states.has(state)) {
            return StubServer.element("erro", "true");
        }
        JsonObject cities = states.getAsJsonObject(state).getAsJsonObject("cities");
        JsonObject values = null;
        for (Map.Entry<String, JsonElement> entry : cities.entrySet()) {
            if (StubServer.plain(entry.getKey()).equals(StubServer.plain(city))) {
                values = entry.getValue().getAsJsonObject();
            }
        }
        boolean registered = values != null;
        if (!registered) {
            values = cities.getAsJsonObject(states.getAsJsonObject(state).get("capital").getAsString());
        }
        StringBuilder reply = new StringBuilder(StubServer.element("erro", "false") + StubServer.element("cadastro", String.valueOf(registered)));
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            reply.append(StubServer.element(value.getKey(), value.getValue().getAsString()));
        }
        return reply.toString();
    }

    /**
     * One route, or ZERO_RESULTS when either point lies in a sea area of data/sea.json; a key
     * other than the config's is refused.
     */
    private JsonObject directions(Map<String, String> params) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        reply.add("routes", routes);
        if (!server.googleKey().equals(params.get("key"))) {
            reply.addProperty("status", "REQUEST_DENIED");
            reply.addProperty("error_message", "The provided API key is invalid.");
            return reply;
        }
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        if (inSea(origin) || inSea(destination)) {
            reply.addProperty("status", "ZERO_RESULTS");
            return reply;
        }
        long meters = Math.round(routeMeters(origin[0], origin[1], destination[0], destination[1]));
        // Unlike the real Directions reply, which gives both a text and a value for distance and
        // duration, this leg gives only the numeric value.
        JsonObject leg = new JsonObject();
        leg.add("distance", value(meters));
        leg.add("duration", value(Math.round(meters / 1000.0 / SPEED_KM_H * 3600)));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        routes.add(route);
        reply.addProperty("status", "OK");
        return reply;
    }

    public static double routeMeters(double lat1, double lng1, double lat2, double lng2) {
        return StubServer.distance(lat1, lng1, lat2, lng2) * ROAD_FACTOR;
    }

    private boolean inSea(double[] point) throws IOException {
        for (JsonElement element : server.read("sea.json").getAsJsonArray()) {
            JsonObject area = element.getAsJsonObject();
            if (point[0] >= area.get("south").getAsDouble() && point[0] <= area.get("north").getAsDouble()
                    && point[1] >= area.get("west").getAsDouble() && point[1] <= area.get("east").getAsDouble()) {
                return true;
            }
        }
        return false;
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static JsonObject value(long value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }
}
