package com.ralnoro.swing.visuals.tableview;

import java.util.Locale;

/**
 * A table cell renderer with a locale of its own, so the locale can be read while the renderer is
 * not in a component hierarchy.
 */
public class DefaultTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

    protected Locale locale;

    /**
     * Constructs a renderer.
     */
    public DefaultTableCellRenderer() {
        super();
    }

    /**
     * Sets the locale of this renderer.
     *
     * @param locale the locale, or null to use the default locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns the locale of this renderer.
     *
     * @return the locale set, or the default locale if none was set
     */
    public Locale getLocale() {
        if (locale == null) {
            return Locale.getDefault();
        }

        return locale;
    }
}
