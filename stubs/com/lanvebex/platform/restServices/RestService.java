// Stand-in for the host platform's resource base and its sign-in: the caller named by the request's
// HTTP Basic credentials is signed in as is; without credentials the request is refused with 401.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

public class RestService {

    protected Context getAuthenticatedContext(HttpServletRequest request, boolean ignored) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Basic "))
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        return new Context(request.getLocale());
    }
}
