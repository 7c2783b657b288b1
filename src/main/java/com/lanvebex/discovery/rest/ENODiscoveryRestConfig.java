/*
 * Registers the integration REST resource under the /resources/v1/discovery application path by
 * returning it from getServices.
 */
package com.lanvebex.discovery.rest;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/discovery")
public class ENODiscoveryRestConfig extends ModelerBase {

    @Override
    public Class<?>[] getServices() {
        return new Class[] { ENODiscoveryRestIntegrations.class };
    }
}
