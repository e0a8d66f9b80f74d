/*
 * Stand-in for the engine, a server of the larger product that is not part of this module.
 */
package org.telnevio.engine.theme;

public enum ThemeType {
    MOBILE
}
