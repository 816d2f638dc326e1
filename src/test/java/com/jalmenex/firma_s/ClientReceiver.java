/*
 * Runs an HTTP server on a free loopback port that parses each body posted to /cb as JSON and
 * queues it, so a test can read the callbacks the service under test sends. The server's handler
 * thread adds to a blocking queue, and the test thread takes from it through until or drain. close
 * stops the server.
 */
package com.jalmenex.firma_s;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client's callback URL: a local HTTP server that keeps every JSON body posted to it.
 */
final class ClientReceiver implements AutoCloseable {

    private final HttpServer server;
    private final LinkedBlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();

    ClientReceiver() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Port 0 lets the system choose a free port, so url reads the real port back from the
        // bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cb", exchange -> {
            // A body that is not valid JSON makes readTree throw before the 200 is sent, so
            // nothing is queued for it.
            received.add(mapper.readTree(exchange.getRequestBody().readAllBytes()));
            // The length 2 is the byte count of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cb";
    }

    /** Waits for the messages until one of the given tipo arrives; returns all taken so far. */
    List<JsonNode> until(String tipo, List<JsonNode> taken) throws InterruptedException {
        // The 30 second deadline is checked between polls of at most 200 ms. Messages of other
        // types are kept in taken, in arrival order, so a failure shows everything received.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            JsonNode next = received.poll(200, TimeUnit.MILLISECONDS);
            if (next != null) {
                taken.add(next);
                if (tipo.equals(next.path("tipo").asText())) {
                    return taken;
                }
            }
        }
        throw new AssertionError("No llegó " + tipo + "; recibidos: " + taken);
    }

    List<JsonNode> until(String tipo) throws InterruptedException {
        return until(tipo, new ArrayList<>());
    }

    /** Everything that arrives within the given time. */
    List<JsonNode> drain(long millis) throws InterruptedException {
        // Sleeps the whole time first, then empties the queue. Anything that arrives after drainTo
        // stays queued for the next call.
        Thread.sleep(millis);
        List<JsonNode> all = new ArrayList<>();
        received.drainTo(all);
        return all;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
