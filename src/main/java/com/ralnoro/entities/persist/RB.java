package com.ralnoro.entities.persist;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives access to the localized resources of this package.
 *
 */

public final class RB extends RBBase {
    /**
     * The single shared instance behind all the static getters.
     */
    private static RB rb = new RB();

    public RB() {
        super("Resources"); // Default Name
    }

    /**
     * get a localized String given a key and RB_KEY
     */
    public static String getStringResource(String RB_KEY, String key) {
        // The prefix is joined directly, so PersistenceUtil.RB_KEY with "x" looks up
        // "PersistenceUtil.x". Include the trailing dot in the prefix.
        return rb._getStringResource(RB_KEY+key);
    }

    /**
     * get the localized String 'key' in the localeDependent locale
     */
    public static String getStringResource(String RB_KEY, String key,
            Locale localeDependent) {
        return rb._getStringResource(RB_KEY+key,localeDependent);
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
    public static String getStringResource(String key, Locale localeDependent) {
        return rb._getStringResource(key,localeDependent);
    }
    
    public static ResourceBundle getResources() {
    	return rb._getResources();
    }    
}
