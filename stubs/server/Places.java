/*
 * Part of the stub server (see StubServer): Google Places autocomplete and details over the gazetteer.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class Places implements StubServer.Handler {

    private final StubServer server;

    Places(StubServer server) {
        this.server = server;
    }

    /**
     * Autocomplete: the gazetteer places whose address holds the input (case and accents ignored);
     * a place's id is its position in the gazetteer, which details takes. A key other than the
     * config's is refused.
     */
    @Override
    public StubServer.Reply handle(String path, Map<String, String> p, HttpExchange exchange) throws IOException {
        boolean autocomplete = path.equals("/maps/api/place/autocomplete/json");
        if (!autocomplete && !path.equals("/maps/api/place/details/json")) {
            return null;
        }
        JsonObject reply = new JsonObject();
        if (!server.googleKey().equals(p.get("key"))) {
            reply.addProperty("status", "REQUEST_DENIED");
            reply.addProperty("error_message", "The provided API key is invalid.");
            return StubServer.json(reply);
        }
        JsonArray places = server.read("gazetteer.json").getAsJsonArray();
        JsonArray predictions = new JsonArray();
        String input = StubServer.plain(p.get("input"));
        for (int i = 0; i < places.size(); i++) {
            JsonObject place = places.get(i).getAsJsonObject();
            JsonObject result = StubServer.toGoogleResult(place);
            String description = result.get("formatted_address").getAsString();
            result.addProperty("name", place.get("route").getAsString() + ", " + place.get("number").getAsString());
            result.addProperty("place_id", "gz" + i);
            if (!autocomplete && result.get("place_id").getAsString().equals(p.get("place_id"))) {
                reply.addProperty("status", "OK");
                reply.add("result", result);
                return StubServer.json(reply);
            }
            if (autocomplete && !input.isEmpty() && StubServer.plain(description).contains(input)) {
                JsonObject formatting = new JsonObject();
                formatting.add("main_text", result.get("name"));
                formatting.addProperty("secondary_text", description.substring(description.indexOf(" - ") + 3));
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", description);
                prediction.add("place_id", result.get("place_id"));
                prediction.add("structured_formatting", formatting);
                predictions.add(prediction);
            }
        }
        // A details request whose place_id matches no place gets NOT_FOUND, as Google's details
        // can for an unknown id, but with an empty predictions array beside it; the autocomplete
        // predictions built above lack the terms, types and matched_substrings fields that
        // Google's predictions carry.
        reply.addProperty("status", predictions.size() > 0 ? "OK" : autocomplete ? "ZERO_RESULTS" : "NOT_FOUND");
        reply.add("predictions", predictions);
        return StubServer.json(reply);
    }
}
