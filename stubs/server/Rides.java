/*
 * Part of the stub server (see StubServer): the dispatch server's ride methods (call, status, cancel, history…).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Rides implements StubServer.Handler {

    private final StubServer server;

    Rides(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) {
        return null;
    }
}
