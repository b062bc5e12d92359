/*
 * Holds everything known about one entity attribute: name, type, default value, flags, per-locale
 * texts and icons, configuration XML, editor and customizer class names per context, validators
 * per context and free-form supplemental properties. Locale-keyed maps use the null key for the
 * text without locale, and getLabel falls back from the locale to that key and then to the name.
 * The default is converted through AttributeTypeUtility using the current type, so setType should
 * come before setDefault. The map getters return the maps themselves, so changes made through them
 * alter the descriptor.
 */
package com.ralnoro.entities;

import com.ralnoro.util.validators.ValidationInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Describes one attribute of an entity.
 */
public class AttributeDescriptor implements AttributeDescriptorInterface, Serializable {

    protected String name;
    protected AttributeTypeInterface type;
    protected Object defaultValue;
    protected boolean defaultValueHasBeenSet;
    /**
     * Flags start false except modifiable and visible, which start true; every Boolean setter
     * unboxes its argument, so it must not be null.
     */
    protected boolean expert;
    protected boolean modifiable = true;
    protected boolean property;
    protected boolean required;
    protected boolean visible = true;
    /**
     * Each Locale-keyed map is a LinkedHashMap, which accepts the null key used for locale-free
     * texts and keeps insertion order.
     */
    protected Map labels = new LinkedHashMap();
    protected Map descriptions = new LinkedHashMap();
    protected Map smallIconURLs = new LinkedHashMap();
    protected Map largeIconURLs = new LinkedHashMap();
    protected String configurationXML;
    protected Map editors = new LinkedHashMap();
    protected Map customizers = new LinkedHashMap();
    protected Map supplementalProperties = new LinkedHashMap();
    /**
     * Lists of ValidationInterface keyed by context.
     */
    protected Map validators = new HashMap();

    public AttributeDescriptor() {
    }

    public AttributeDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttributeTypeInterface getType() {
        return type;
    }

    public void setType(AttributeTypeInterface type) {
        this.type = type;
    }

    public Object getDefault() {
        return defaultValue;
    }

    /**
     * Sets the default and marks it as set. When the type is known, the default is converted to
     * the type's Java class if it can be.
     */
    public void setDefault(Object value) {
        // With no type set yet, transformAttributeValue returns the value unchanged. With an
        // Integer type, "36" becomes Integer 36, while "abc" makes the constructor fail, raises
        // AttributeSetException and is kept as the string "abc". The default therefore counts as
        // set in every case.
        try {
            value = AttributeTypeUtility.transformAttributeValue(value, this);
        } catch (AttributeSetException e) {
            // kept as given
        }
        defaultValue = value;
        defaultValueHasBeenSet = true;
    }

    public String getStringDefault() {
        // A Date default comes back as ddMMMyyyy text and a Color as #RRGGBB; null gives null.
        return AttributeTypeUtility.transformValueToSASFormat(defaultValue, type);
    }

    public boolean isDefaultValueHasBeenSet() {
        return defaultValueHasBeenSet;
    }

    public void setDefaultValueHasBeenSet(Boolean b) {
        defaultValueHasBeenSet = b.booleanValue();
    }

    public boolean isExpert() {
        return expert;
    }

    public void setExpert(Boolean b) {
        expert = b.booleanValue();
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(Boolean b) {
        modifiable = b.booleanValue();
    }

    public boolean isProperty() {
        return property;
    }

    public void setProperty(Boolean b) {
        property = b.booleanValue();
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean b) {
        required = b.booleanValue();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean b) {
        visible = b.booleanValue();
    }

    public String getLabel(Locale locale) {
        // A label stored as null counts as missing, so lookup falls through. With only
        // setLabel(null, "Age"), getLabel(Locale.FRENCH) gives "Age"; with no labels at all it
        // gives the name.
        if (labels.get(locale) != null) {
            return (String) labels.get(locale);
        }
        if (labels.get(null) != null) {
            return (String) labels.get(null);
        }
        return name;
    }

    public void setLabel(Locale locale, String label) {
        labels.put(locale, label);
    }

    public Map getLabels() {
        return labels;
    }

    public void setDescription(Locale locale, String description) {
        descriptions.put(locale, description);
    }

    public Map getDescriptions() {
        return descriptions;
    }

    public void setSmallIconURL(Locale locale, String url) {
        smallIconURLs.put(locale, url);
    }

    public Map getSmallIconURLs() {
        return smallIconURLs;
    }

    public void setLargeIconURL(Locale locale, String url) {
        largeIconURLs.put(locale, url);
    }

    public Map getLargeIconURLs() {
        return largeIconURLs;
    }

    public String getConfigurationXML() {
        return configurationXML;
    }

    public void setConfigurationXML(String xml) {
        configurationXML = xml;
    }

    public String getEditor(String context) {
        return (String) editors.get(context);
    }

    /**
     * Sets the editor class name for the context, such as "Java".
     */
    public void setEditor(String context, String className) {
        editors.put(context, className);
    }

    public Map getAttributeEditors() {
        return editors;
    }

    /**
     * Sets the customizer class name for the context.
     */
    public void setCustomizer(String context, String className) {
        customizers.put(context, className);
    }

    public Map getAttributeCustomizers() {
        return customizers;
    }

    public Object getSupplementalProperty(String name) {
        return supplementalProperties.get(name);
    }

    public void setSupplementalProperty(String name, Object value) {
        supplementalProperties.put(name, value);
    }

    public Map getSupplementalProperties() {
        return supplementalProperties;
    }

    public List getValidators(String context) {
        return (List) validators.get(context);
    }

    /**
     * Adds a validator for the values edited in the context.
     */
    public void addValidator(String context, ValidationInterface validator) {
        // Lists are created on the first validator for a context, so getValidators returns null,
        // not an empty list, for a context that has none.
        List list = (List) validators.get(context);
        if (list == null) {
            list = new ArrayList();
            validators.put(context, list);
        }
        // Validators accumulate in the order added; adding the same one twice lists it twice.
        list.add(validator);
    }
}
