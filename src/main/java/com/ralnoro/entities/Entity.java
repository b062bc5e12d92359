package com.ralnoro.entities;

import java.io.Serializable;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * An entity: a set of attribute values described by the descriptors of an attribute group. A
 * value is stored converted to the Java class of its attribute's type.
 */
public class Entity implements EntityInterface, Serializable {

    /**
     * Name of the attribute that holds the entity's key.
     */
    public static final String ENTITY_KEY = "entityKey";

    protected AttributeGroup attributeGroup = new AttributeGroup();

    /**
     * The values keyed by attribute name.
     */
    protected HashMap delegate = new HashMap();

    public AttributeGroupInterface getAttributeGroup() {
        return attributeGroup;
    }

    /**
     * @return the descriptor of the named attribute, subgroups included, or null
     */
    public AttributeDescriptorInterface getAttributeDescriptor(String name) {
        return attributeGroup.getAttributeDescriptor(name, true);
    }

    /**
     * @return the map of the values, keyed by attribute name
     */
    public Map getDelegate() {
        return delegate;
    }

    /**
     * Sets the key of the entity, held as the value of the attribute "entityKey", which gets a
     * descriptor of its own the first time.
     */
    public void setEntityKey(String key) {
        if (getAttributeDescriptor(ENTITY_KEY) == null) {
            AttributeDescriptor descriptor = new AttributeDescriptor(ENTITY_KEY);
            descriptor.setType(new AttributeType("String", Types.VARCHAR));
            attributeGroup.addAttributeDescriptor(descriptor, 0);
        }
        delegate.put(ENTITY_KEY, key);
    }

    public String[] listAttributeNames() {
        return attributeGroup.getAttributeDescriptorNames(true);
    }

    public boolean containsAttributeNamed(String name) {
        return delegate.containsKey(name);
    }

    public Object getAttribute(String name) {
        return delegate.get(name);
    }

    public Object getAttribute(String name, Object defaultValue) {
        return delegate.containsKey(name) ? delegate.get(name) : defaultValue;
    }

    public String getStringAttribute(String name, String defaultValue) {
        if (!delegate.containsKey(name)) {
            return defaultValue;
        }
        AttributeDescriptorInterface descriptor = getAttributeDescriptor(name);
        return AttributeTypeUtility.transformValueToSASFormat(delegate.get(name), (descriptor == null) ? null : descriptor.getType());
    }

    public void setAttribute(String name, Object value) throws AttributeSetException {
        AttributeDescriptorInterface descriptor = getAttributeDescriptor(name);
        if (descriptor == null) {
            throw new AttributeSetException(name, value);
        }
        delegate.put(name, AttributeTypeUtility.transformAttributeValue(value, descriptor));
    }

    public void clearAttribute(String name) {
        delegate.remove(name);
    }
}
