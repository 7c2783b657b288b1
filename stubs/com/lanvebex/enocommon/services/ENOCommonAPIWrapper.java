// Stand-in for the host platform's base of service wrappers: a service's base URL is read from the
// system property NAME.url (e.g. space.url).
package com.lanvebex.enocommon.services;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class ENOCommonAPIWrapper {
    protected Context context;
    protected HttpServletRequest request;
    protected String tenant;

    public ENOCommonAPIWrapper(Context context) {
        this.context = context;
    }

    public String getServiceUrl(String serviceName) throws Exception {
        String url = System.getProperty(serviceName + ".url");
        if (url == null)
            throw new Exception(serviceName + ".url is not set");
        return url;
    }
}
