package com.galvotec;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;

/** Test helper: a certificate service on loopback that gives the answers a test queues. */
public final class FakeService implements AutoCloseable {

    private final HttpServer server;
    /**
     * A concurrent deque because the handler runs on the server's thread while tests queue answers
     * from their own thread.
     */
    private final Deque<Properties> answers = new ConcurrentLinkedDeque<>();
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    public FakeService() throws IOException {
        // Port 0 lets the system pick a free port; url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bccs", exchange -> {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                // A field with no '=' is stored with an empty value, and a repeated key keeps its
                // last value.
                fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            requests.add(fields);
            // With nothing queued, the reply is an empty Properties, so every getter on the
            // client's response reads null.
            Properties answer = answers.isEmpty() ? new Properties() : answers.poll();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            answer.store(new OutputStreamWriter(body, StandardCharsets.UTF_8), null);
            // The body is buffered first so its exact length can be sent in the headers before it
            // is written.
            exchange.sendResponseHeaders(200, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bccs";
    }

    /** Queues one answer, from "key", "value" pairs. */
    public FakeService answer(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        answers.add(p);
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
