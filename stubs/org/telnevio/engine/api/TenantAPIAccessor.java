/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.api;

import java.io.File;

import org.telnevio.engine.exception.BonitaHomeNotSetException;
import org.telnevio.engine.exception.ServerAPIException;
import org.telnevio.engine.exception.UnknownAPITypeException;
import org.telnevio.engine.session.APISession;

/**
 * Gives the tenant-level APIs of the engine for a session. The engine's home is the folder that
 * the system property "telnevio.home" names.
 */
public class TenantAPIAccessor {

    public static ThemeAPI getThemeAPI(final APISession session) throws BonitaHomeNotSetException, ServerAPIException,
            UnknownAPITypeException {
        final String home = System.getProperty("telnevio.home");
        if (home == null) {
            throw new BonitaHomeNotSetException("The system property telnevio.home is not set");
        }
        return new ThemeAPI(new File(home));
    }

}
