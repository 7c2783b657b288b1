// Stand-in for the host platform's REST client. Its tickets are a plain sign-in stand-in; its
// requests are real, made with the JDK's HTTP client.
package com.lanvebex.rest.client;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;

public class ENO3DRestURLLoader {

    public static String getProxyTicket(HttpServletRequest request, String url) {
        return UUID.randomUUID().toString();
    }

    public static String buildURLWithTicket(String url, String ticket) {
        return url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket;
    }

    /**
     * Returns {"body": response text}. Throws when the request fails or answers an error status.
     */
    public JsonObject loadUrl(String url, String verb, String contentType, String body, Map<String, String> headers)
        throws IOException, InterruptedException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType)
            .method(verb, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        headers.forEach(builder::header);
        HttpResponse<String> response = HttpClient.newHttpClient().send(builder.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() >= 400)
            throw new IOException(verb + " " + url + " answered " + response.statusCode());
        return Json.createObjectBuilder().add("body", response.body()).build();
    }
}
