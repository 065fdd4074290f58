/*
 * Part of the stub server (see StubServer): Foursquare venues search over a small venue file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Foursquare implements StubServer.Handler {

    private final StubServer server;

    Foursquare(StubServer server) {
        this.server = server;
    }

    /**
     * /v2/venues/search: the venues of venues.json within 100 km (Foursquare's largest radius) of
     * ll, nearest first, whose category is one of categoryId and whose name holds the query (case
     * and accents ignored). A client id and secret that are not a pair of the config's
     * foursquareCredentials get a 400 with the error in meta.
     */
    @Override
    public StubServer.Reply handle(String path, Map<String, String> p, HttpExchange exchange) throws IOException {
        if (!"/v2/venues/search".equals(path)) {
            return null;
        }
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        reply.add("meta", meta);
        String config = new String(Files.readAllBytes(server.data.resolve("config.xml")), StandardCharsets.UTF_8);
        List<String> credentials = Arrays.asList(config.replaceAll("(?s).*<foursquareCredentials>(.*?)</foursquareCredentials>.*", "$1").split(","));
        if (!credentials.contains(p.get("client_id") + ":" + p.get("client_secret"))) {
            meta.addProperty("code", 400);
            meta.addProperty("errorType", "invalid_auth");
            meta.addProperty("errorDetail", "Missing access credentials.");
            return new StubServer.Reply(400, "application/json", reply.toString());
        }
        String[] ll = p.get("ll").split(",");
        List<String> categories = Arrays.asList(p.getOrDefault("categoryId", "").split(","));
        JsonArray venues = new JsonArray();
        for (JsonElement element : server.read("venues.json").getAsJsonArray()) {
            JsonObject venue = element.getAsJsonObject();
            JsonObject location = venue.getAsJsonObject("location");
            long distance = Math.round(StubServer.distance(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), location));
            String category = venue.getAsJsonArray("categories").get(0).getAsJsonObject().get("id").getAsString();
            if (distance <= 100000 && StubServer.plain(venue.get("name").getAsString()).contains(StubServer.plain(p.get("query")))
                    && (!p.containsKey("categoryId") || categories.contains(category))) {
                location.addProperty("distance", distance);
                venues.add(venue);
            }
        }
        List<JsonElement> sorted = venues.asList();
        sorted.sort(Comparator.comparingLong(venue -> venue.getAsJsonObject().getAsJsonObject("location").get("distance").getAsLong()));
        JsonObject response = new JsonObject();
        response.add("venues", venues);
        reply.add("response", response);
        meta.addProperty("code", 200);
        return StubServer.json(reply);
    }
}
