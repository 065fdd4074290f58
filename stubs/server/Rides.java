/*
 * Part of the stub server (see StubServer): the dispatch server's ride methods (call, status, cancel, history…).
 * Rides are kept in memory while the server runs; accounts come from accounts.json.
 *
 * call: a request whose e-mail and password do not sign in is refused as an authentication error
 * (status 2). A ride with a date is booked with no car. An immediate ride gets the fleet's nearest
 * car; when that car is more than WAIT_QUESTION_MINUTES away (at 20 km/h, as the radar counts) the
 * server asks whether to wait (status 3): the request sent again with answer "yes" is accepted,
 * with "no" it is dropped.
 * currentStatus: the account's last ride under way. Each ask moves its car one of STEPS steps from
 * where it was toward the passenger, then, with the passenger on board, toward the destination,
 * where the ride ends.
 * setPassword: the password sent becomes the account's new one, kept in memory (accounts.json is not changed).
 */
package server;

import static server.StubServer.distance;
import static server.StubServer.element;
import static server.StubServer.xml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Rides implements StubServer.Handler {

    private static final int STEPS = 2;
    private static final long WAIT_QUESTION_MINUTES = 15;
    private static final String BOOKED = "Agendado";
    private static final String UNDER_WAY = "Em andamento";
    private static final String CANCELLED = "Cancelado";
    private static final String FINISHED = "Finalizado";
    private static final String AUTH_ERROR = element("status", "2") + element("error", "E-mail ou senha inválidos.");
    private static final List<String> INTERNAL = Arrays.asList("state", "taxi", "polls");

    private final StubServer server;
    private final List<Map<String, String>> rides = new ArrayList<>();
    private int tokens;

    Rides(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> p, HttpExchange exchange) throws IOException {
        switch (path) {
            case "/call": return xml(call(p));
            case "/originNonStandard": return xml(originNonStandard(p));
            case "/currentStatus": return xml(signedIn(p) ? currentStatus(p) : AUTH_ERROR);
            case "/cancel": return xml(signedIn(p) ? cancel(p) : AUTH_ERROR);
            case "/agenda": return xml(signedIn(p) ? list(p, true) : AUTH_ERROR);
            case "/history": return xml(signedIn(p) ? list(p, false) : AUTH_ERROR);
            case "/callStatus":
            case "/status": return xml(status(ride(p.get("code"))));
            case "/rating": return xml(signedIn(p) ? rating(p) : AUTH_ERROR);
            case "/checkAuth": return xml(signedIn(p)
                    ? ok() + element("name", server.account(p.get("email"), p.get("password")).get("name").getAsString()) : AUTH_ERROR);
            case "/setPassword": return xml(setPassword(p));
            case "/checkCorporateRegistry": return xml(checkCorporateRegistry(p));
            case "/driverpicture": return driverPicture(p);
            case "/changeDestination": return xml(changeDestination(p));
            case "/getpaypalplustoken": return xml(ok() + element("token", "EC-" + p.get("cod_cli") + "-" + (++tokens))
                    + element("mode", "sandbox"));
            case "/executePaypalPayment": return xml(!signedIn(p) ? AUTH_ERROR : paymentValid(p) ? ok() : refuse("Pagamento recusado."));
            case "/getfcbkuser": return xml(accountWith("fcbk", p.get("id")) != null ? ok() : refuse("Usuário não cadastrado."));
            case "/pinValidated": return xml(!signedIn(p) ? AUTH_ERROR
                    : "2".equals(server.account(p.get("email"), p.get("password")).get("accountStatus").getAsString())
                    ? ok() : refuse("PIN não validado."));
            case "/rideRouteUrl": return xml(rideRouteUrl(ride(p.get("code"))));
            default: return null;
        }
    }

    private String call(Map<String, String> p) throws IOException {
        if (!signedIn(p)) {
            return AUTH_ERROR;
        }
        Map<String, String> ride = new LinkedHashMap<>(p);
        ride.remove("password");
        if (p.containsKey("date")) {
            ride.put("state", BOOKED);
            return accept(ride, "Agendado para " + p.get("date") + ".");
        }
        double[] origin = point(p.get("latlng"));
        JsonObject car = null;
        for (JsonElement element : server.read("fleet.json").getAsJsonArray()) {
            JsonObject taxi = element.getAsJsonObject();
            if (taxi.get("moto_taxi").getAsInt() == 0 && (car == null || distanceTo(origin, taxi) < distanceTo(origin, car))) {
                car = taxi;
            }
        }
        long minutes = minutes(distanceTo(origin, car));
        if (minutes > WAIT_QUESTION_MINUTES && !"yes".equals(p.get("answer"))) {
            return "no".equals(p.get("answer")) ? refuse("Pedido não enviado.")
                    : element("status", "3") + element("question", "O táxi mais próximo chega em cerca de " + minutes + " min. Deseja aguardar?");
        }
        ride.put("state", UNDER_WAY);
        ride.put("prefix", car.get("driver_number").getAsString());
        ride.put("taxi", car.get("taxi_lat").getAsString() + "," + car.get("taxi_lng").getAsString());
        ride.put("polls", "0");
        return accept(ride, "Táxi " + ride.get("prefix") + " a caminho: chegada em cerca de " + minutes + " min.");
    }

    private String accept(Map<String, String> ride, String obs) {
        ride.put("code", String.valueOf(1001 + rides.size()));
        rides.add(ride);
        return ok() + element("code", ride.get("code")) + element("obs", obs);
    }

    /**
     * The city's overrides from origins.json; a standard city of the config has none. An origin sent
     * with no city or state is placed by the gazetteer place nearest its latlng.
     */
    private String originNonStandard(Map<String, String> p) throws IOException {
        String city = p.get("city");
        String state = p.get("state");
        JsonObject place = city == null || state == null ? server.placeAt(p.get("latlng")) : null;
        if (place != null) {
            city = place.get("city").getAsString();
            state = place.get("stateCode").getAsString();
        }
        JsonObject origin = server.origin(city, state);
        if (origin != null) {
            StringBuilder reply = new StringBuilder(ok());
            origin.entrySet().forEach(entry -> reply.append(element(entry.getKey(), entry.getValue().getAsString())));
            return reply.toString();
        }
        return server.standardCity(p, city, state) ? ok()
                : refuse(city == null ? "Não há atendimento neste local." : "Não há atendimento em " + city + "/" + state + ".");
    }

    private String setPassword(Map<String, String> p) throws IOException {
        JsonObject account = accountWith("email", p.get("email"));
        if (account == null) {
            return refuse("E-mail não cadastrado.");
        }
        if (p.getOrDefault("password", "").length() < 6) {
            return refuse("A nova senha deve ter pelo menos 6 caracteres.");
        }
        server.passwords.put(account.get("email").getAsString().toLowerCase(Locale.ROOT), p.get("password"));
        return ok();
    }

    private String currentStatus(Map<String, String> p) {
        Map<String, String> ride = null;
        for (Map<String, String> r : rides) {
            if (mine(r, p) && UNDER_WAY.equals(r.get("state"))) {
                ride = r;
            }
        }
        if (ride == null) {
            return refuse("Você não tem corrida em andamento.");
        }
        int step = Integer.parseInt(ride.get("polls"));
        ride.put("polls", String.valueOf(step + 1));
        double[] origin = point(ride.get("latlng"));
        double[] destination = ride.containsKey("destination_latlng") ? point(ride.get("destination_latlng")) : origin;
        boolean onBoard = step > STEPS;
        double[] from = onBoard ? origin : point(ride.get("taxi"));
        double[] to = onBoard ? destination : origin;
        double done = Math.min(onBoard ? step - STEPS : step, STEPS) / (double) STEPS;
        double[] taxi = {from[0] + (to[0] - from[0]) * done, from[1] + (to[1] - from[1]) * done};
        String taxiName = "Táxi " + ride.get("prefix");
        String text;
        if (!onBoard) {
            text = done < 1 ? taxiName + " a caminho: chegada em cerca de " + minutes(distance(taxi[0], taxi[1], to[0], to[1])) + " min."
                    : taxiName + " chegou ao local de embarque.";
        } else if (done < 1) {
            text = "Passageiro a bordo do " + taxiName.toLowerCase() + ".";
        } else {
            ride.put("state", FINISHED);
            text = "Corrida finalizada.";
        }
        double heading = (Math.toDegrees(Math.atan2((to[1] - from[1]) * Math.cos(Math.toRadians(from[0])), to[0] - from[0])) + 360) % 360;
        String reply = ok() + element("code", ride.get("code")) + element("statusText", text)
                + element("onBoard", String.valueOf(onBoard))
                + element("passengerLat", String.valueOf(origin[0])) + element("passengerLng", String.valueOf(origin[1]))
                + element("taxiLat", String.valueOf(taxi[0])) + element("taxiLng", String.valueOf(taxi[1]))
                + element("heading", String.valueOf(Math.round(heading)));
        if (ride.containsKey("destination_latlng")) {
            reply += element("destinationLat", String.valueOf(destination[0])) + element("destinationLng", String.valueOf(destination[1]));
        }
        return reply;
    }

    private String cancel(Map<String, String> p) {
        Map<String, String> ride = ride(p.get("code"));
        if (ride == null || !mine(ride, p) || !(UNDER_WAY.equals(ride.get("state")) || BOOKED.equals(ride.get("state")))) {
            return refuse("Não há pedido " + p.get("code") + " a cancelar.");
        }
        ride.put("state", CANCELLED);
        return ok();
    }

    /**
     * The agenda is the account's booked rides; the history all its rides, newest first.
     */
    private String list(Map<String, String> p, boolean agenda) {
        StringBuilder reply = new StringBuilder(ok());
        for (int i = rides.size() - 1; i >= 0; i--) {
            Map<String, String> ride = rides.get(i);
            if (mine(ride, p) && (!agenda || BOOKED.equals(ride.get("state")))) {
                reply.append("<item>").append(item(ride)).append("</item>");
            }
        }
        return reply.toString();
    }

    /**
     * The ride's status with every field of its request as the server received it (but the password).
     */
    private String status(Map<String, String> ride) {
        return ride == null ? refuse("Pedido não encontrado.") : ok() + item(ride);
    }

    private String item(Map<String, String> ride) {
        StringBuilder item = new StringBuilder(element("statusText", ride.get("state")));
        ride.forEach((name, value) -> item.append(INTERNAL.contains(name) ? "" : element(name, value)));
        return item.toString();
    }

    private String rating(Map<String, String> p) {
        Map<String, String> ride = ride(p.get("code"));
        if (ride == null || !mine(ride, p)) {
            return refuse("Pedido não encontrado.");
        }
        if (!p.getOrDefault("rating", "").matches("[1-5]")) {
            return refuse("A avaliação deve ser de 1 a 5.");
        }
        ride.put("rating", p.get("rating"));
        return ok();
    }

    private String checkCorporateRegistry(Map<String, String> p) throws IOException {
        JsonObject account = accountWith("companyid", p.get("companyid"));
        if (account == null || !account.get("re").getAsString().equals(p.get("re"))
                || (p.containsKey("cpf") && !account.get("cpf").getAsString().equals(p.get("cpf")))) {
            return refuse("Matrícula não encontrada na empresa.");
        }
        for (JsonElement company : account.get("empresas").getAsJsonArray()) {
            if (company.getAsJsonObject().get("id").getAsString().equals(p.get("companyid"))) {
                return ok() + element("companyName", company.getAsJsonObject().get("name").getAsString());
            }
        }
        return ok();
    }

    /**
     * The driver's picture for a ride and its car's prefix; anything else is not found (HTTP 404).
     */
    private StubServer.Reply driverPicture(Map<String, String> p) {
        Map<String, String> ride = ride(p.get("cod_qru"));
        if (ride == null || ride.get("prefix") == null || !ride.get("prefix").equals(p.get("prefixo"))) {
            return new StubServer.Reply(404, "text/plain", "foto não encontrada");
        }
        return xml(element("picture", "http://127.0.0.1:" + server.getPort() + "/drivers/" + ride.get("prefix") + ".jpg"));
    }

    private String changeDestination(Map<String, String> p) {
        Map<String, String> ride = ride(p.get("qru"));
        if (ride == null || !UNDER_WAY.equals(ride.get("state"))) {
            return refuse("Não há corrida " + p.get("qru") + " em andamento.");
        }
        ride.put("destination", p.get("destination"));
        ride.put("destination_latlng", p.get("destination_latlng"));
        return ok();
    }

    private static boolean paymentValid(Map<String, String> p) {
        try {
            return !p.getOrDefault("paymentid", "").isEmpty() && !p.getOrDefault("payerid", "").isEmpty()
                    && Double.parseDouble(p.get("value")) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * A route from the ride's origin to its destination, when it has one.
     */
    private static String rideRouteUrl(Map<String, String> ride) {
        if (ride == null) {
            return refuse("Pedido não encontrado.");
        }
        return ok() + element("url", "https://www.google.com/maps/dir/?api=1&origin=" + ride.get("latlng")
                + (ride.containsKey("destination_latlng") ? "&destination=" + ride.get("destination_latlng") : ""));
    }

    private boolean signedIn(Map<String, String> p) throws IOException {
        return server.account(p.get("email"), p.get("password")) != null;
    }

    private JsonObject accountWith(String field, String value) throws IOException {
        for (JsonElement element : server.read("accounts.json").getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            if (account.has(field) && account.get(field).getAsString().equals(value)) {
                return account;
            }
        }
        return null;
    }

    private Map<String, String> ride(String code) {
        for (Map<String, String> ride : rides) {
            if (ride.get("code").equals(code)) {
                return ride;
            }
        }
        return null;
    }

    private static boolean mine(Map<String, String> ride, Map<String, String> p) {
        return ride.get("email").equalsIgnoreCase(p.get("email"));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double distanceTo(double[] point, JsonObject taxi) {
        return distance(point[0], point[1], taxi.get("taxi_lat").getAsDouble(), taxi.get("taxi_lng").getAsDouble());
    }

    private static long minutes(double metres) {
        return Math.max(1, Math.round(metres / 1000 / 20 * 60));
    }

    private static String ok() {
        return element("status", "1");
    }

    private static String refuse(String error) {
        return element("status", "0") + element("error", error);
    }
}
