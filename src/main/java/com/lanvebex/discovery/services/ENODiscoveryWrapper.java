/*
 * Queries a tenant's remote service for the types it supports. The constructor keeps the request
 * and the tenant from the context. getSupportedTypes resolves the space service URL through
 * getSpaceURL, signs the types URL with a proxy ticket tied to the request, sends a GET with the
 * chosen Accept-Language and parses the returned body as JSON. A failure in the ticket, loading or
 * parsing steps is logged and yields null.
 */
package com.lanvebex.discovery.services;

import com.lanvebex.enocommon.services.ENOCommonAPIWrapper;
import com.lanvebex.rest.client.ENO3DRestURLLoader;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENODiscoveryWrapper extends ENOCommonAPIWrapper {
    private static final XLogger _trace = XLoggerFactory.getXLogger(ENODiscoveryWrapper.class);

    public ENODiscoveryWrapper(Context context, HttpServletRequest request) {
	super(context);

	// The request is kept so getSupportedTypes can obtain proxy tickets for it.
	this.request = request;
	this.tenant = context.getTenant();
	// An empty tenant is sent as OnPremise in the query string.
	if ("".equals(this.tenant))
	    this.tenant = "OnPremise";
    }

    /**
     * Looks up the URL of the space service through the inherited getServiceUrl, returning null on
     * failure.
     */
    public String getSpaceURL() {
	try {
	    return getServiceUrl("space");
	} catch (Exception e) {
	    _trace.error(e.toString());
	    return null;
	}
    }

    public JsonObject getSupportedTypes(String serviceName, String acceptLanguage) throws Exception {

        String language = context.getLocale().toString();
        // The whole header value, weights included, is used as the locale's language, without
        // parsing it into ranges.
        if (acceptLanguage != null) {
            // Use the Accept-Language header as the language of the locale
            language = new Locale(acceptLanguage).toString();
        }

	JsonObject jsonResult = null;
	String verb = "GET";
	String spaceURL = getSpaceURL();
	// For service name X and tenant T the URL is the space URL followed by /X/types?tenant=T.
	String url = spaceURL + "/" + serviceName + "/types?tenant=" + this.tenant;

	String signedURL = null;

	try {
	    String ticket = ENO3DRestURLLoader.getProxyTicket(request, url);

	    signedURL = ENO3DRestURLLoader.buildURLWithTicket(url, ticket);
	} catch (Exception e) {
	    _trace.error(e.toString());
	    return null;
	}

	String contentType = "application/json;charset=UTF-8";
	String body = null;

	Map<String, String> headers = new HashMap<String, String>();
	headers.put("Accept-Language", language);
	try {
	    ENO3DRestURLLoader loader = new ENO3DRestURLLoader();
	    jsonResult = loader.loadUrl(signedURL, verb, contentType, body, headers);

	    // loadUrl returns an object whose body field holds the response text, which is parsed
	    // again into the types object with its results array.
	    return Json.createReader(new StringReader(jsonResult.getString("body"))).readObject();

	} catch (Exception e) {
	    _trace.error(e.toString());
	    return null;
	}
    }

}
