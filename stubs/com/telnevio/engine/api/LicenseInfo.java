/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package com.telnevio.engine.api;

import java.util.Collections;
import java.util.Set;

/**
 * The licence of the node. This stand-in has no licence server behind it, so it holds no feature,
 * ever: every feature check answers no.
 */
public class LicenseInfo {

    public Set<String> getFeatures() {
        return Collections.emptySet();
    }

}
