package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the RB classes. Each RB reads the resource bundle of the given name that lies in the
 * package of the RB class itself.
 */
public class RBBase {

    /**
     * Fully qualified base name of the bundle, e.g. "com.ralnoro.entities.persist.Resources".
     */
    protected String bundleName;

    /**
     * @param bundleName the bundle's name within the package of the subclass
     */
    public RBBase(String bundleName) {
        this.bundleName = getClass().getPackage().getName() + "." + bundleName;
    }

    /**
     * @return the text of the key in the default locale, or the key itself if the bundle lacks it
     */
    protected String _getStringResource(String key) {
        return _getStringResource(key, null);
    }

    /**
     * @return the text of the key in the locale (the default locale when null), or the key itself
     *         if the bundle lacks it
     */
    protected String _getStringResource(String key, Locale locale) {
        try {
            return _getResources(locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * @return the bundle for the default locale
     */
    protected ResourceBundle _getResources() {
        return _getResources(null);
    }

    private ResourceBundle _getResources(Locale locale) {
        return ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale,
            getClass().getClassLoader());
    }
}
