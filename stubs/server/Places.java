/*
 * Part of the stub server (see StubServer): Google Places autocomplete and details over the gazetteer.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Places implements StubServer.Handler {

    private final StubServer server;

    Places(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) {
        return null;
    }
}
