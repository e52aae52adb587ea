// Stands in for the maker's A/B test server: a small HTTP server on 127.0.0.1 that answers the
// config request (AbTestConstants.CONFIG_PATH) with the config it holds and keeps each request.
package com.nordelor.keyboard.abtest.server;

import com.nordelor.stubs.server.LoopbackFileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbTestServer {

    private final HttpServer server;
    private final List<URI> requests = new CopyOnWriteArrayList<>();
    private volatile String config = "{\"experiments\":{}}";

    public AbTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/abtest/config", this::answer);
    }

    /** The config (a JSON object with "experiments") that the server answers with. */
    public void setConfig(String json) {
        config = json;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put in the app's server setting. */
    public String getUrl() {
        return LoopbackFileServer.address(server);
    }

    public List<URI> getRequests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI());
        LoopbackFileServer.send(exchange, 200, "application/json; charset=utf-8", config.getBytes(StandardCharsets.UTF_8));
    }
}
