package com.ralnoro.entities.edit.visuals.swing;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Wrapper class for resource bundle object.
 * <p>Handles error conditions.</p>
 */
public final class RB extends RBBase {

    /**
     * One shared instance is created when the class loads, and every static lookup uses it.
     */
    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    /**
     * Get a string for the given key.
     *
     * @return <code>String</code> for the given key.
     */
    public static String getStringResource(String prefix, String key) {
        // Prefix and key are joined with no separator. "EntityPropertySheet." with "title" looks
        // up "EntityPropertySheet.title".
        return rb._getStringResource(prefix + key);
    }

    public static String getStringResource(String prefix, String key, Locale l) {
        return rb._getStringResource(prefix + key, l);
    }

    /**
     * Get a string for the given key.
     *
     * @return <code>String</code> for the given key.
     */
    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    /**
     * Get a string for the given key.
     *
     * @return <code>String</code> for the given key.
     */
    public static String getStringResource(String key, Locale l) {
        return rb._getStringResource(key, l);
    }

    /**
     * Get all of the resources.
     *
     * @return <code>ResourceBundle</code>.
     */
    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
