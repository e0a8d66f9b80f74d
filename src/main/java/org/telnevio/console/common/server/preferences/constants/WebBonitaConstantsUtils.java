/*
 * Builds the path of one tenant's portal theme folder from the telnevio.home system property and
 * the tenant id fixed when the instance is made; nothing on disk is touched.
 */
package org.telnevio.console.common.server.preferences.constants;

import java.io.File;

import org.telnevio.engine.exception.BonitaHomeNotSetException;

/**
 * Gives the folders of one tenant under the installation's home, the folder that the system
 * property "telnevio.home" names. Each tenant has its own folder, <home>/tenants/<tenant id>.
 */
public class WebBonitaConstantsUtils {

    private final long tenantId;

    private WebBonitaConstantsUtils(final long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Makes a new object on every call, with no cache, so it is cheap to ask again for each
     * request.
     */
    public static WebBonitaConstantsUtils getInstance(final long tenantId) {
        return new WebBonitaConstantsUtils(tenantId);
    }

    /**
     * The folder the portal themes of this tenant are extracted to: <home>/tenants/<tenant id>/portal/theme.
     * It is only named here, not created.
     */
    public File getPortalThemeFolder() throws BonitaHomeNotSetException {
        // The property is read on each call and not kept, so setting or clearing it between calls
        // changes the result.
        final String home = System.getProperty("telnevio.home");
        if (home == null) {
            throw new BonitaHomeNotSetException("The system property telnevio.home is not set");
        }
        return new File(home, "tenants" + File.separator + tenantId + File.separator + "portal" + File.separator + "theme");
    }

}
