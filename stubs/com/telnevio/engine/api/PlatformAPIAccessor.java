/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package com.telnevio.engine.api;

/**
 * Gives the platform-level APIs of the engine.
 */
public class PlatformAPIAccessor {

    public static NodeAPI getNodeAPI() {
        return new NodeAPI();
    }

}
