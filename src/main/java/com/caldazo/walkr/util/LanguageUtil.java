/*
 * Turns locales and stored codes into the app's code form and applies a chosen code to a Resources
 * object. The device locale is captured once, when the class loads, so system_language always
 * means the locale the process started with.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language codes as the app stores them: lower case, "-" between language and country, or
 * "system_language" for the device's own language.
 */
public class LanguageUtil {
    private static final Locale systemLocale = Locale.getDefault();
    public static String language = code(systemLocale);

    public static class LanguageItem {
        public String code;
        public String label;

        public LanguageItem(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    private static String code(Locale locale) {
        String country = locale.getCountry();
        // Language en with country US gives en-us; a locale with no country gives just en.
        return (locale.getLanguage() + (country.isEmpty() ? "" : "-" + country)).toLowerCase(Locale.ROOT);
    }

    public static String normalize(String code) {
        // system_language maps to the public language field, which starts as the device code; a
        // null code throws NullPointerException on the next line.
        if ("system_language".equals(code)) return language;
        // zh_TW becomes zh-tw.
        return code.toLowerCase(Locale.ROOT).replace('_', '-');
    }

    public static void applyLanguage(Context context, String code) {
        String[] parts = normalize(code).split("-");
        // For system_language the captured device locale is used and parts is ignored; otherwise
        // en-us splits into language en and country US.
        Locale locale = "system_language".equals(code) ? systemLocale
                : parts.length > 1 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
        update(context.getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // The Configuration object returned by getConfiguration is changed in place and then
        // written back with the current display metrics.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
