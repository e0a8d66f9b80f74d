/*
 * Fetches the current theme's zip bytes from the engine and writes each zip entry under one target
 * folder, rejecting any entry whose resolved path leaves that folder.
 */
package org.telnevio.forms.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.telnevio.engine.api.TenantAPIAccessor;
import org.telnevio.engine.exception.BonitaHomeNotSetException;
import org.telnevio.engine.exception.ServerAPIException;
import org.telnevio.engine.exception.UnknownAPITypeException;
import org.telnevio.engine.session.APISession;
import org.telnevio.engine.theme.ThemeType;

/**
 * Retrieves the current theme of a type from the engine and extracts it into a folder.
 */
public class ThemeExtractor {

    /**
     * Asks the engine's theme API of the given session for the current theme of the given type,
     * and unzips its content into the folder. The folder is created when missing, and files of the
     * same path are replaced; other files in it are left as they are.
     */
    public void retrieveAndExtractCurrentTheme(final File folder, final APISession apiSession, final ThemeType type)
            throws BonitaHomeNotSetException, ServerAPIException, UnknownAPITypeException, IOException {
        // The whole zip is held in memory; if the engine call fails, the exception leaves before
        // the folder is created.
        final byte[] content = TenantAPIAccessor.getThemeAPI(apiSession).getCurrentTheme(type).getContent();
        // Absolute and normalized so that the startsWith check below compares paths of the same
        // form.
        final Path target = folder.toPath().toAbsolutePath().normalize();
        Files.createDirectories(target);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final Path path = target.resolve(entry.getName()).normalize();
                // An entry such as "../x" would land outside of the folder
                if (!path.startsWith(target)) {
                    // Stops the whole extraction; entries written before this one stay on disk.
                    throw new IOException("Theme entry outside of the theme folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    // A zip may hold file entries without their directory entries, as the tests'
                    // zip does, so the parent is made here; for css/style.css that is target/css.
                    Files.createDirectories(path.getParent());
                    // Reads from the zip stream only up to the end of the current entry, and
                    // leaves the stream open for the next one.
                    Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

}
