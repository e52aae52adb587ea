// Stands in for the settings' servers (the language-pack dictionaries host resource.cdn.langpack.example /
// resource.cdn.keyboard.example, the emoji style zips host resource.example, and the feedback host
// fb.feedback.example): a small HTTP server on 127.0.0.1 that serves the files it is given and keeps
// the requests it received. Each server's address is a setting of the app that a run points here.
// Its plumbing (a loopback server on a free port, its address, an answer) is shared by the other
// stand-in servers.
package com.nordelor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoopbackFileServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
    private volatile byte[] defaultAnswer;

    public LoopbackFileServer() throws IOException {
        server = create(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI());
                byte[] body = files.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    body = defaultAnswer;
                }
                if (body == null) {
                    send(exchange, 404, null, new byte[0]);
                    return;
                }
                send(exchange, 200, null, body);
            }
        });
        server.start();
    }

    /** A server on 127.0.0.1, on a free port, that hands every request to handler; not yet started. */
    public static HttpServer create(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        return server;
    }

    /** The address of server, e.g. "http://127.0.0.1:43210" (no trailing slash). */
    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers status with body, of content type type (no header when null); an empty body is sent as
     * none. The exchange is closed.
     */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The address of this server, e.g. "http://127.0.0.1:43210/". */
    public String baseUrl() {
        return address(server) + "/";
    }

    /** Serves body at path (starting with "/"). */
    public void serve(String path, byte[] body) {
        files.put(path, body);
    }

    /** The answer to paths without a file (a form endpoint such as the feedback one). */
    public void answerOthers(byte[] body) {
        defaultAnswer = body;
    }

    /** The requests received so far, oldest first. */
    public List<URI> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
