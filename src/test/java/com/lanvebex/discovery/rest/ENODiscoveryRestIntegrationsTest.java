package com.lanvebex.discovery.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GET /resources/v1/discovery/integration through Jersey's servlet container in Jetty.
 */
class ENODiscoveryRestIntegrationsTest {
    private static Server server;
    private static URI integrations;

    @BeforeAll
    static void start() throws Exception {
        server = new Server();
        // No port is set, so the connector binds a free one when the server starts.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ServletHolder jersey = handler.addServlet(ServletContainer.class, "/resources/v1/discovery/*");
        // Jersey builds the JAX-RS application from the class named by this init parameter.
        jersey.setInitParameter("jakarta.ws.rs.Application", ENODiscoveryRestConfig.class.getName());
        server.setHandler(handler);
        server.start();
        integrations = URI.create("http://127.0.0.1:" + connector.getLocalPort() + "/resources/v1/discovery/integration");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Takes a builder so that each test can add its own headers, and reads the body as a string.
     */
    private static HttpResponse<String> get(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void listsNoIntegrationWhenEveryLicenseIsRefused() throws Exception {
        // alice:x
        HttpResponse<String> response = get(HttpRequest.newBuilder(integrations).header("Authorization", "Basic YWxpY2U6eA=="));

        assertEquals(200, response.statusCode());
        assertEquals("{\"results\":[]}", response.body());
        // Only the token's presence is checked, since its value is random for each session.
        assertFalse(response.headers().firstValue("X-DS-CSRFTOKEN").orElse("").isEmpty());
        assertEquals("X-DS-CSRFTOKEN", response.headers().firstValue("Access-Control-Expose-Headers").orElse(null));
        assertEquals("no-cache, no-store", response.headers().firstValue("Cache-Control").orElse(null));
    }

    @Test
    void refusesACallerWithoutCredentials() throws Exception {
        // The sign-in refuses any request without a Basic Authorization header with 401.
        assertEquals(401, get(HttpRequest.newBuilder(integrations)).statusCode());
    }
}
