package com.ralnoro.entities;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Describes one attribute of an entity: its name, type, default, flags, localized texts,
 * configuration XML, editors, customizers, validators and supplemental properties.
 */
public interface AttributeDescriptorInterface {

    String getName();

    AttributeTypeInterface getType();

    Object getDefault();

    /**
     * @return the default as text, dates and colours in the form of
     *         AttributeTypeUtility.transformValueToSASFormat
     */
    String getStringDefault();

    boolean isDefaultValueHasBeenSet();

    boolean isExpert();

    boolean isModifiable();

    boolean isProperty();

    boolean isRequired();

    boolean isVisible();

    /**
     * @return the label for the locale, else the label without locale, else the name
     */
    String getLabel(Locale locale);

    void setLabel(Locale locale, String label);

    /**
     * @return the labels keyed by Locale; the null key holds the label without locale
     */
    Map getLabels();

    void setDescription(Locale locale, String description);

    Map getDescriptions();

    void setSmallIconURL(Locale locale, String url);

    Map getSmallIconURLs();

    void setLargeIconURL(Locale locale, String url);

    Map getLargeIconURLs();

    String getConfigurationXML();

    /**
     * @return the editor class name for the context, such as "Java"
     */
    String getEditor(String context);

    /**
     * @return the editor class names keyed by context
     */
    Map getAttributeEditors();

    /**
     * @return the customizer class names keyed by context
     */
    Map getAttributeCustomizers();

    Object getSupplementalProperty(String name);

    Map getSupplementalProperties();

    /**
     * @return the ValidationInterface instances for the context, or null if there are none
     */
    List getValidators(String context);
}
