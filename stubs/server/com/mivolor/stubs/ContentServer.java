// Stand-in for the content servers the app calls: stubs/hosts maps their host names to
// 127.0.0.1, and this serves the files under stubs/www by request path, for GET and POST alike,
// with 404 for a missing file. The tests and the start bring it up.
package com.mivolor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class ContentServer {

    private static final Path ROOT = Paths.get("stubs/www").toAbsolutePath().normalize();
    private static HttpServer server;

    /**
     * Starts the server on 127.0.0.1:80 once; a start that finds the port taken leaves the
     * running one in place.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
