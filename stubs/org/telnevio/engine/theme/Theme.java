/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.theme;

/**
 * A theme as the engine stores it: its content is the bytes of a zip file.
 */
public class Theme {

    private final byte[] content;

    public Theme(final byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

}
