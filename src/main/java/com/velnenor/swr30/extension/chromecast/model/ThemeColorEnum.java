/*
 * Lists the theme colour roles used as keys when looking up colours.
 */
package com.velnenor.swr30.extension.chromecast.model;

/**
 * Enum containing the theme component colors
 */
public enum ThemeColorEnum {
    ACCENT,
    PRIMARY,
    PRIMARY_DARK
}
