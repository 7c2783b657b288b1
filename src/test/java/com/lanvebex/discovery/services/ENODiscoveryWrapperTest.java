/*
 * Runs a JDK HttpServer on a free loopback port before each test. It records the path, query and
 * Accept-Language of each request and answers with the fixed TYPES body, with status 200 only for
 * /ideas/types and 500 for any other path. The space.url property points the wrapper at that
 * server and is cleared after each test. The tests check that getSupportedTypes parses the body,
 * sends a tenant and a ticket, chooses a language, and returns null on failure.
 */
package com.lanvebex.discovery.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import matrix.db.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The types of a service, asked of a space service played by a loopback HTTP server.
 */
class ENODiscoveryWrapperTest {
    private static final String TYPES = "{\"results\":[{\"value\":\"Idea\",\"label\":\"Idea\"},{\"value\":\"Challenge\",\"label\":\"Challenge\"}]}";

    private HttpServer space;
    private String seenPath, seenQuery, seenLanguage;
    /**
     * The German locale is what the second call in the first test expects as the fallback
     * language.
     */
    private final ENODiscoveryWrapper wrapper = new ENODiscoveryWrapper(new Context(Locale.GERMAN), null);

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        space = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        space.createContext("/", exchange -> {
            seenPath = exchange.getRequestURI().getPath();
            seenQuery = exchange.getRequestURI().getQuery();
            seenLanguage = exchange.getRequestHeaders().getFirst("Accept-Language");
            byte[] body = TYPES.getBytes(StandardCharsets.UTF_8);
            // Other paths still get the TYPES body, but with status 500, so a null answer shows
            // the status was noticed.
            exchange.sendResponseHeaders(seenPath.equals("/ideas/types") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        space.start();
        // Set after start because the port is only known then; getServiceUrl reads it as
        // space.url.
        System.setProperty("space.url", "http://127.0.0.1:" + space.getAddress().getPort());
    }

    @AfterEach
    void stop() {
        space.stop(0);
        System.clearProperty("space.url");
    }

    @Test
    void getsTheTypesOfAServiceFromTheSpaceService() throws Exception {
        JsonObject types = wrapper.getSupportedTypes("ideas", "fr");

        assertEquals(Json.createReader(new StringReader(TYPES)).readObject(), types);
        assertEquals("/ideas/types", seenPath);
        // The ticket is a new random UUID on each call, so the test only checks that it is not
        // empty.
        assertTrue(seenQuery.matches("tenant=OnPremise&ticket=.+"), seenQuery);
        assertEquals("fr", seenLanguage);

        wrapper.getSupportedTypes("ideas", null);
        // With no language given, the context's German locale yields de.
        assertEquals("de", seenLanguage);
    }

    @Test
    void answersNullWhenTheSpaceServiceFailsOrIsNotSet() throws Exception {
        // The path becomes /broken/types, which the server answers with 500.
        assertNull(wrapper.getSupportedTypes("broken", "fr"));

        System.clearProperty("space.url");
        // Without the property getServiceUrl throws, and the wrapper must still answer null.
        assertNull(wrapper.getSupportedTypes("ideas", "fr"));
    }
}
