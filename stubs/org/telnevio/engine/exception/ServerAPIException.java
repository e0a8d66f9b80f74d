/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.exception;

public class ServerAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerAPIException(final String message) {
        super(message);
    }

}
