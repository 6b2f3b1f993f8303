/*
 * Starts the JDK's HttpServer on localhost with port 0, so the system picks a free port, and one
 * handler serves every path. Tests set body before a request, read lastRequest after it, and call
 * stop when done.
 */
package com.solviren.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A server on localhost for the tests of the network jobs: it answers every request with body and
 * keeps the path and query of the last one.
 */
public class LocalHttpServer {

    public String body = "";
    public String lastRequest;
    private final HttpServer server;

    public LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // For a request the server receives, the URI holds only the path and query, without
            // scheme or host.
            lastRequest = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count. An empty body passes 0, which makes the JDK
            // server use chunked encoding; the stream is then closed with nothing written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
