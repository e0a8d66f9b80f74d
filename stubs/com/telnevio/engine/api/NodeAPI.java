/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package com.telnevio.engine.api;

/**
 * The engine node's API; only its licence information is used here.
 */
public class NodeAPI {

    public LicenseInfo getLicenseInfo() {
        return new LicenseInfo();
    }

}
