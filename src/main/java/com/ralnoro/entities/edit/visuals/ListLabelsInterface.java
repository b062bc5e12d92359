package com.ralnoro.entities.edit.visuals;

import java.util.Locale;

/**
 * Maps the values of an attribute to the labels shown to the user, and back.
 */
public interface ListLabelsInterface {

    /**
     * @return the label shown for the value in the locale
     */
    String getLabelForValue(Object value, Locale locale);

    /**
     * @return the value that the label stands for
     */
    Object getValueForLabel(String label);
}
