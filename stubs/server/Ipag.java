/*
 * Part of the stub server (see StubServer): the iPag PayPal API. Both paths take basic auth with
 * the company config's ipagId and ipagKey; a client token is derived from those two, a customer
 * id from the customer's nonce and e-mail.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

class Ipag implements StubServer.Handler {

    private final StubServer server;

    Ipag(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (!path.startsWith("/service/paypal/")) {
            return null;
        }
        String credentials = config("ipagId") + ":" + config("ipagKey");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "invalid credentials");
        }
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/service/paypal/getClientToken":
                reply.addProperty("client_token", "ct-" + uuid(credentials));
                return StubServer.json(reply);
            case "/service/paypal/customer":
                JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JsonElement nonce = body.isJsonObject() ? body.getAsJsonObject().get("nonce") : null;
                if (nonce == null || nonce.isJsonNull() || nonce.getAsString().isEmpty()) {
                    return error(422, "nonce is required");
                }
                JsonElement email = body.getAsJsonObject().get("email");
                reply.addProperty("id", "cus-" + uuid(nonce.getAsString() + "|" + email));
                reply.add("email", email);
                return new StubServer.Reply(201, "application/json", reply.toString());
            default:
                return error(404, "not found: " + path);
        }
    }

    private String config(String name) throws IOException {
        String config = new String(Files.readAllBytes(server.data.resolve("config.xml")), StandardCharsets.UTF_8);
        return config.replaceAll("(?s).*<" + name + ">(.*?)</" + name + ">.*", "$1");
    }

    private static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return new StubServer.Reply(status, "application/json", reply.toString());
    }
}
