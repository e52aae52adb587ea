// Stand-in for the app's signed API ("http://api.example", SignatureInterceptor's setting): a small HTTP server on 127.0.0.1 (LoopbackFileServer's plumbing) that checks each request's signature and answers encrypted.
package com.nordelor.keyboard.stub;

import com.nordelor.stubs.server.LoopbackFileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sylario.coolkeyboard.base.utils.CryptoUtils;
import com.sylario.coolkeyboard.base.utils.SignatureBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Any request: its body (if any) is AES text under the secret, the X-Signature header must be the
 * signature of method, path, query and plain body under the key, else 401. A signed request is
 * kept ("METHOD path?query body", body decrypted) and answered 200 with the answer set, encrypted
 * under the secret, and the header Server-Encrypt: true.
 */
public class SignedApiServer {

    private final String key;
    private final String secret;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String answer = "{}";

    public SignedApiServer(String key, String secret) throws IOException {
        this.key = key;
        this.secret = secret;
        server = LoopbackFileServer.create(this::handle);
    }

    public SignedApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the value of SignatureInterceptor's API setting. */
    public String baseUrl() {
        return LoopbackFileServer.address(server);
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /** The signed requests received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String body = raw.isEmpty() ? null : CryptoUtils.decrypt(raw, secret);
            String expected = SignatureBuilder.build(method.toUpperCase(), path, key, query == null ? "" : query, body);
            if (!expected.equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
                send(exchange, 401, "bad signature", false);
                return;
            }
            requests.add(method + " " + path + (query == null ? "" : "?" + query) + (body == null ? "" : " " + body));
            send(exchange, 200, CryptoUtils.encrypt(answer, secret), true);
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e), false);
        }
    }

    private static void send(HttpExchange exchange, int code, String text, boolean encrypted) throws IOException {
        if (encrypted) {
            exchange.getResponseHeaders().set("Server-Encrypt", "true");
        }
        LoopbackFileServer.send(exchange, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
