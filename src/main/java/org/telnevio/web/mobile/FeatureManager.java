/*
 * Reports whether the node's license lists the web mobile feature, fetching the node API again on
 * every check.
 */
package org.telnevio.web.mobile;

import com.telnevio.engine.api.NodeAPI;
import com.telnevio.engine.api.PlatformAPIAccessor;

public class FeatureManager {

    private final static String WEB_MOBILE_FEATURE_KEY = "WEB_MOBILE";

    private NodeAPI getNodeAPI() {
        try {
            return PlatformAPIAccessor.getNodeAPI();
        } catch (final Exception e) {
            // Wrapping in an unchecked exception lets isMobileAvailable callers skip handling
            // accessor failures.
            throw new RuntimeException("Unable to get node API", e);
        }
    }

    public boolean isMobileAvailable() {
        return getNodeAPI().getLicenseInfo().getFeatures().contains(WEB_MOBILE_FEATURE_KEY);
    }

}
