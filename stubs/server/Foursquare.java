/*
 * Part of the stub server (see StubServer): Foursquare venues search over a small venue file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Foursquare implements StubServer.Handler {

    private final StubServer server;

    Foursquare(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) {
        return null;
    }
}
