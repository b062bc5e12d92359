package com.ralnoro.entities;

import java.rmi.RemoteException;

/**
 * An entity that can list the names of its attributes.
 */
public interface EntityInterface extends RemoteEntityInterface {

    /**
     * @return the names of all the attributes the entity describes, subgroups included
     */
    String[] listAttributeNames() throws RemoteException;
}
