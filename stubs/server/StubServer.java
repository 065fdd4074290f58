/*
 * Stand-in for the outside servers the app talks to, for tests and the README's start: the
 * company's dispatch server (XML over HTTP, one path per method) and the https web services
 * the code names (Google geocoding, directions and places, Foursquare, iPag, the fare service),
 * which tests reach through HttpRequest.setConnectionFactory. Every answer is computed from the
 * request and the small data files in stubs/server/data. JDK HttpServer only.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    /**
     * One area of the outside world: answers the paths it knows, null for the others.
     */
    interface Handler {
        Reply handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    private final HttpServer server;
    final Path data;
    private final List<Handler> handlers = new ArrayList<>();
    /** New passwords set through /setPassword, by e-mail in lower case; they replace those of accounts.json. */
    final Map<String, String> passwords = new HashMap<>();

    public StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        handlers.add(new Rides(this));
        handlers.add(new Places(this));
        handlers.add(new Foursquare(this));
        handlers.add(new Ipag(this));
        handlers.add(new Fares(this));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        StubServer stub = new StubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        stub.start();
        System.out.println("stub server on 127.0.0.1:" + stub.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        Reply reply;
        try {
            reply = route(path, params, exchange);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(String path, Map<String, String> p, HttpExchange exchange) throws IOException {
        switch (path) {
            case "/login": return xml(login(p));
            case "/config": return new Reply(200, "text/xml", config(p));
            case "/serversByLocation": return xml(serversByLocation(p));
            case "/radar": return xml(radar(p));
            case "/serviceError": return xml(element("status", "1"));
            case "/maps/api/geocode/json": return json(geocode(p));
            default: break;
        }
        for (Handler handler : handlers) {
            Reply reply = handler.handle(path, p, exchange);
            if (reply != null) {
                return reply;
            }
        }
        return xml(element("status", "0") + element("error", "método desconhecido: " + path));
    }

    // ---- dispatch server ----

    JsonObject account(String email, String password) throws IOException {
        for (JsonElement element : read("accounts.json").getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email) && passwords.getOrDefault(
                    email.toLowerCase(Locale.ROOT), account.get("password").getAsString()).equals(password)) {
                return account;
            }
        }
        return null;
    }

    private String login(Map<String, String> p) throws IOException {
        JsonObject account = account(p.get("email"), p.get("password"));
        if (account == null) {
            return element("status", "0") + element("error", "E-mail ou senha inválidos.");
        }
        StringBuilder reply = new StringBuilder(element("status", "1"));
        for (String name : new String[]{"name", "mobile", "cpf", "companyid", "re", "accountType", "accountStatus"}) {
            reply.append(element(name, account.get(name).getAsString()));
        }
        reply.append(element("empresas", account.get("empresas").toString()));
        return reply.toString();
    }

    /**
     * The company's config document: config-<companyid>.xml when there is one, else config.xml.
     */
    String config(Map<String, String> p) throws IOException {
        Path companyConfig = data.resolve("config-" + p.get("companyid") + ".xml");
        return new String(Files.readAllBytes(Files.exists(companyConfig) ? companyConfig : data.resolve("config.xml")),
                StandardCharsets.UTF_8);
    }

    /**
     * This server serves the cities that the company's config prices as standard and those of origins.json.
     */
    private String serversByLocation(Map<String, String> p) throws IOException {
        JsonObject place = p.containsKey("lat") && p.containsKey("lng") ? placeAt(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))) : null;
        String city = place == null ? null : place.get("city").getAsString();
        String state = place == null ? null : place.get("stateCode").getAsString();
        if (place != null && (standardCity(p, city, state) || origin(city, state) != null)) {
            return element("status", "1") + element("hosts", "127.0.0.1") + element("port", String.valueOf(getPort()));
        }
        return element("status", "0") + element("error", "Não há servidores que atendam esta localização.");
    }

    /**
     * A city in the state and city list that the company's config prices (tarifaEstado, tarifaCidades).
     */
    boolean standardCity(Map<String, String> p, String city, String state) throws IOException {
        String config = config(p);
        if (!plain(state).equals(plain(tag(config, "tarifaEstado")))) {
            return false;
        }
        for (String standard : tag(config, "tarifaCidades").split(",")) {
            if (plain(standard).equals(plain(city))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The city's entry in origins.json (city and state compared without case or accents), or null.
     */
    JsonObject origin(String city, String state) throws IOException {
        for (JsonElement element : read("origins.json").getAsJsonArray()) {
            JsonObject origin = element.getAsJsonObject();
            if (plain(origin.get("city").getAsString()).equals(plain(city)) && plain(origin.get("state").getAsString()).equals(plain(state))) {
                return origin;
            }
        }
        return null;
    }

    /**
     * The fleet's taxis within radius metres of the customer, nearest first, at most numberOfCabs;
     * the ETA is the nearest one's distance at 20 km/h, in whole minutes (at least 1).
     */
    private String radar(Map<String, String> p) throws IOException {
        double lat = Double.parseDouble(p.get("customer_lat"));
        double lng = Double.parseDouble(p.get("customer_lng"));
        double radius = Double.parseDouble(p.get("radius"));
        int max = Integer.parseInt(p.get("numberOfCabs"));
        StringBuilder carlist = new StringBuilder();
        double nearest = Double.MAX_VALUE;
        int count = 0;
        JsonArray fleet = read("fleet.json").getAsJsonArray();
        List<JsonObject> inRange = new ArrayList<>();
        for (JsonElement element : fleet) {
            JsonObject taxi = element.getAsJsonObject();
            if (distance(lat, lng, taxi.get("taxi_lat").getAsDouble(), taxi.get("taxi_lng").getAsDouble()) <= radius) {
                inRange.add(taxi);
            }
        }
        inRange.sort((a, b) -> Double.compare(
                distance(lat, lng, a.get("taxi_lat").getAsDouble(), a.get("taxi_lng").getAsDouble()),
                distance(lat, lng, b.get("taxi_lat").getAsDouble(), b.get("taxi_lng").getAsDouble())));
        for (JsonObject taxi : inRange) {
            if (count++ == max) {
                break;
            }
            nearest = Math.min(nearest, distance(lat, lng, taxi.get("taxi_lat").getAsDouble(), taxi.get("taxi_lng").getAsDouble()));
            carlist.append(carlist.length() == 0 ? "" : ",").append(taxi);
        }
        String eta = inRange.isEmpty() ? "" : String.valueOf(Math.max(1, Math.round(nearest / 1000 / 20 * 60)));
        return element("status", "1") + element("carlist", carlist.toString()) + element("eta", eta);
    }

    // ---- Google geocoding over the gazetteer ----

    /**
     * Reverse (latlng): the nearest gazetteer place. Forward (address): the places whose street
     * contains the text, case and accents ignored. A key other than the config's is refused.
     */
    private JsonObject geocode(Map<String, String> p) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (!googleKey().equals(p.get("key"))) {
            reply.addProperty("status", "REQUEST_DENIED");
            reply.addProperty("error_message", "The provided API key is invalid.");
            reply.add("results", results);
            return reply;
        }
        if (p.containsKey("latlng")) {
            // Reverse geocoding here gives at most one result, the nearest gazetteer place within
            // 5 km, always typed street_address, while Google's reverse geocoding usually answers
            // with several results at different levels, such as the street, the neighbourhood and
            // the city.
            JsonObject place = placeAt(p.get("latlng"));
            if (place != null) {
                results.add(toGoogleResult(place));
            }
        } else {
            // Forward geocoding here matches the text only as a substring of each place's street
            // name and returns every match unranked, while Google's geocoder reads the whole
            // address; a request with neither address nor latlng gets ZERO_RESULTS here, where
            // Google answers INVALID_REQUEST.
            String text = plain(p.get("address"));
            for (JsonElement element : read("gazetteer.json").getAsJsonArray()) {
                JsonObject place = element.getAsJsonObject();
                if (!text.isEmpty() && plain(place.get("route").getAsString()).contains(text)) {
                    results.add(toGoogleResult(place));
                }
            }
        }
        reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        return reply;
    }

    /**
     * The gazetteer place nearest a "lat,lng" position, when one lies within 5 km; else null.
     */
    JsonObject placeAt(String latLng) throws IOException {
        String[] parts = latLng.split(",");
        return placeAt(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private JsonObject placeAt(double lat, double lng) throws IOException {
        JsonObject nearest = null;
        for (JsonElement element : read("gazetteer.json").getAsJsonArray()) {
            JsonObject place = element.getAsJsonObject();
            if (nearest == null || distance(lat, lng, place) < distance(lat, lng, nearest)) {
                nearest = place;
            }
        }
        return nearest != null && distance(lat, lng, nearest) < 5000 ? nearest : null;
    }

    String googleKey() throws IOException {
        return tag(new String(Files.readAllBytes(data.resolve("config.xml")), StandardCharsets.UTF_8), "googleApiKey");
    }

    /**
     * The text of the config document's element of that name.
     */
    private static String tag(String config, String name) {
        return config.replaceAll("(?s).*<" + name + ">(.*?)</" + name + ">.*", "$1");
    }

    /**
     * The results built here lack the place_id and the geometry's location_type and viewport that
     * Google's geocoding results carry, give each address component a single type where Google
     * adds others such as political, and always name the country Brasil whatever the place.
     */
    static JsonObject toGoogleResult(JsonObject place) {
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        addComponent(components, place, "number", "number", "street_number");
        addComponent(components, place, "route", "route", "route");
        addComponent(components, place, "sublocality", "sublocality", "sublocality_level_1");
        addComponent(components, place, "city", "city", "administrative_area_level_2");
        addComponent(components, place, "state", "stateCode", "administrative_area_level_1");
        addComponent(components, place, "postalCode", "postalCode", "postal_code");
        JsonObject country = new JsonObject();
        country.addProperty("long_name", "Brasil");
        country.addProperty("short_name", "BR");
        JsonArray countryTypes = new JsonArray();
        countryTypes.add("country");
        country.add("types", countryTypes);
        components.add(country);
        result.add("address_components", components);
        // The formatted address stops at the state code, without the postal code and country that
        // Google's formatted_address puts at the end of a Brazilian address.
        result.addProperty("formatted_address", place.get("route").getAsString() + ", " + place.get("number").getAsString()
                + " - " + place.get("sublocality").getAsString() + ", " + place.get("city").getAsString()
                + " - " + place.get("stateCode").getAsString());
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("street_address");
        result.add("types", types);
        return result;
    }

    private static void addComponent(JsonArray components, JsonObject place, String longName, String shortName, String type) {
        if (!place.has(longName)) {
            return;
        }
        JsonObject component = new JsonObject();
        component.addProperty("long_name", place.get(longName).getAsString());
        component.addProperty("short_name", place.get(shortName).getAsString());
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        components.add(component);
    }

    // ---- helpers ----

    static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static double distance(double lat, double lng, JsonObject place) {
        return distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
    }

    /**
     * Haversine distance in metres.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    static Reply xml(String content) {
        return new Reply(200, "text/xml", "<response>" + content + "</response>");
    }

    static Reply json(JsonElement content) {
        return new Reply(200, "application/json", new Gson().toJson(content));
    }

    static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
