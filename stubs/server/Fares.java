/*
 * Part of the stub server (see StubServer): the fare service (/consultar) and Google Directions.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Fares implements StubServer.Handler {

    private final StubServer server;

    Fares(StubServer server) {
        this.server = server;
    }

    @Override
    public StubServer.Reply handle(String path, Map<String, String> params, HttpExchange exchange) {
        return null;
    }
}
