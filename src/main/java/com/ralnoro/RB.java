package com.ralnoro;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives access to the localized resources of this package.
 */
public final class RB extends RBBase {

    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    /**
     * get a localized String given a resource key
     */
    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * get a localized String given a resource key and a locale
     */
    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
