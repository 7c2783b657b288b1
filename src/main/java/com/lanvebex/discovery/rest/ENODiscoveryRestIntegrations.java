/*
 * Serves GET /integration with the list of integrations the caller is licensed for. The handler
 * authenticates the request into a database context, asks ENODiscoveryServices to build the JSON
 * list in the caller's Accept-Language, and wraps that list in a response. When CSRF protection is
 * on for the context, the session's token is attached as a response header. Exceptions are caught
 * and mapped to HTTP statuses instead of propagating.
 */
package com.lanvebex.discovery.rest;

import com.lanvebex.discovery.services.ENODiscoveryServices;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.ENOCsrfGuard;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@Path("/integration")
public class ENODiscoveryRestIntegrations extends RestService
{
    private static final XLogger _trace = XLoggerFactory.getXLogger(ENODiscoveryRestIntegrations.class);
    private static final String X_DS_CSRFTOKEN = "X-DS-CSRFTOKEN";
    private static final String ACCESS_CONTROL_EXPOSE_HEADERS = "Access-Control-Expose-Headers";

    /**
     * Provides the list of integrations available through Discovery
     * @return the authorized integrations as a JSON response
     * @throws FrameworkException
     */
    @GET
    @Produces("application/json")
    public Response getApplications(@Context HttpServletRequest request, @Context HttpServletResponse response)
        throws FrameworkException {

        _trace.debug("getApplications Enter");
        Response.ResponseBuilder responseBuilder = null;
        JsonObject resultJson = null;

        String acceptLanguage = request.getHeader("Accept-Language");
        matrix.db.Context context = null;
        try {
            // A WebApplicationException raised here is answered with its own response by the first
            // outer catch; other failures here or while building the list fall to the second outer
            // catch.
            context = getAuthenticatedContext(request, false);
            resultJson = ENODiscoveryServices.getAuthorizedApplications(context, request, acceptLanguage);
            try {
                responseBuilder = Response.ok().type("application/json").entity(resultJson.toString());
                if (ENOCsrfGuard.isCSRFEnabled(context)) {
                    if (responseBuilder != null) {
                        // The map holds the token's name under csrfTokenName, and that name is in
                        // turn the key for the token value, so two lookups are needed.
                        Map csrfTokenMap = ENOCsrfGuard.getCSRFTokenMap(context, request.getSession());
                        String csrfTokenName = (String) csrfTokenMap.get("csrfTokenName");
                        String csrfTokenValue = (String) csrfTokenMap.get(csrfTokenName);
                        responseBuilder.header(X_DS_CSRFTOKEN, csrfTokenValue);
                        // Listing the header in Access-Control-Expose-Headers lets cross-origin
                        // browser scripts read the token, which they otherwise could not.
                        responseBuilder.header(ACCESS_CONTROL_EXPOSE_HEADERS, X_DS_CSRFTOKEN);
                    }
                }
                // The list depends on the user's licenses and language, so the response is marked
                // not to be cached or stored.
                responseBuilder.header("Cache-Control", "no-cache, no-store");
            } catch (Exception e) {
                String errorMsg = "Failure while getting supported integrations";
                _trace.error(errorMsg, e);
                // A failure while assembling the response, including the CSRF token lookup, gives
                // status 500 with this message as the body.
                responseBuilder = Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR).entity(errorMsg);
            }
        } catch (WebApplicationException wa) {
            return wa.getResponse();
        } catch (Exception e) {
            _trace.error("Exception in getApplications", e);
            // Any other failure during authentication or listing yields status 402 with no body.
            responseBuilder = Response.status(HttpServletResponse.SC_PAYMENT_REQUIRED);
        }
        if (responseBuilder == null)
            return null;
        else
            return responseBuilder.build();

    }
}
