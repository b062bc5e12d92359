package com.ralnoro.entities;

import com.ralnoro.RB;

import java.text.MessageFormat;

/**
 * Thrown when a value cannot be set for an attribute of an entity.
 */
public class AttributeSetException extends Exception {

    protected String attributeName;
    protected Object value;

    /**
     * @param attributeName the attribute that refused the value
     * @param value the refused value
     */
    public AttributeSetException(String attributeName, Object value) {
        super(MessageFormat.format(RB.getStringResource("AttributeSetException.refused.ex.txt"),
            new Object[] {attributeName, String.valueOf(value)}));
        this.attributeName = attributeName;
        this.value = value;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getValue() {
        return value;
    }
}
