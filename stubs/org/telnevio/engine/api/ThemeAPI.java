/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.telnevio.engine.exception.ServerAPIException;
import org.telnevio.engine.theme.Theme;
import org.telnevio.engine.theme.ThemeType;

/**
 * The engine's theme API. The engine keeps the current theme of each type as a zip file in its
 * home: <home>/themes/<type in lower case>.zip, for example <home>/themes/mobile.zip.
 */
public class ThemeAPI {

    private final File home;

    ThemeAPI(final File home) {
        this.home = home;
    }

    public Theme getCurrentTheme(final ThemeType type) throws ServerAPIException {
        final File zip = new File(new File(home, "themes"), type.name().toLowerCase(Locale.ROOT) + ".zip");
        try {
            return new Theme(Files.readAllBytes(zip.toPath()));
        } catch (final IOException e) {
            throw new ServerAPIException("No current " + type + " theme in " + zip);
        }
    }

}
