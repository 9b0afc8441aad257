package com.caldazo.avengers.theme;

/**
 * What a context is set up with; a null language keeps the device's.
 */
public class ThemeInfo {
    public String language;
}
