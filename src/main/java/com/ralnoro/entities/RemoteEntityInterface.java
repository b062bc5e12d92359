package com.ralnoro.entities;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An entity whose attributes may be read and written from another virtual machine. The attributes
 * are described by the descriptors of the entity's attribute group.
 */
public interface RemoteEntityInterface extends Remote {

    /**
     * @return the group that describes the attributes of this entity
     */
    AttributeGroupInterface getAttributeGroup() throws RemoteException;

    /**
     * @return true if the entity holds a value, possibly null, for the attribute
     */
    boolean containsAttributeNamed(String name) throws RemoteException;

    /**
     * @return the value held for the attribute, or null if none is held
     */
    Object getAttribute(String name) throws RemoteException;

    /**
     * @return the value held for the attribute, or defaultValue if none is held
     */
    Object getAttribute(String name, Object defaultValue) throws RemoteException;

    /**
     * @return the value held for the attribute as text (dates and colours in the form of
     *         AttributeTypeUtility.transformValueToSASFormat), or defaultValue if none is held
     */
    String getStringAttribute(String name, String defaultValue) throws RemoteException;

    /**
     * Stores the value, converted to the Java class of the attribute's type.
     *
     * @throws AttributeSetException if the entity does not describe the attribute or the value
     *         cannot be converted
     */
    void setAttribute(String name, Object value) throws RemoteException, AttributeSetException;

    /**
     * Removes the value held for the attribute.
     */
    void clearAttribute(String name) throws RemoteException, AttributeSetException;
}
