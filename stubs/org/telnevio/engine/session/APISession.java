/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.session;

import java.io.Serializable;

/**
 * The engine session of a logged-in user. The product's login puts it in the HTTP session as
 * "apiSession".
 */
public class APISession implements Serializable {

    private static final long serialVersionUID = 1L;

}
