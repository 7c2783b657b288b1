// Stand-in for the host platform's CSRF guard: on unless the system property csrf.enabled is false;
// one token per session, kept in the session.
package com.matrixone.apps.domain.util;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import matrix.db.Context;

public class ENOCsrfGuard {
    private static final String CSRF_TOKEN_NAME = "ENO_CSRF_TOKEN";

    public static boolean isCSRFEnabled(Context context) {
        return !"false".equals(System.getProperty("csrf.enabled"));
    }

    /**
     * The token's name under csrfTokenName, and the token under that name.
     */
    public static Map<String, String> getCSRFTokenMap(Context context, HttpSession session) {
        String token = (String) session.getAttribute(CSRF_TOKEN_NAME);
        if (token == null) {
            token = UUID.randomUUID().toString();
            session.setAttribute(CSRF_TOKEN_NAME, token);
        }
        Map<String, String> tokenMap = new HashMap<String, String>();
        tokenMap.put("csrfTokenName", CSRF_TOKEN_NAME);
        tokenMap.put(CSRF_TOKEN_NAME, token);
        return tokenMap;
    }
}
