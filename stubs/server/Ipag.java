/*
 * Part of the stub server (see StubServer): the iPag PayPal API.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Ipag implements StubServer.Handler {

    private final StubServer server;

    Ipag(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) {
        return null;
    }
}
