package com.ralnoro.entities;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity made of other entities: entities are bound under binding names, and each exposed
 * attribute maps to attributes of bound entities.
 */
public class AggregateEntity implements Serializable {

    protected String name;

    /**
     * Bound entities mapped to their binding names.
     */
    protected Map entities = new LinkedHashMap();

    /**
     * Entity keys mapped to binding names.
     */
    protected Map entityKeys = new LinkedHashMap();

    /**
     * Exposed attribute names mapped to ArrayLists of EntityAttr.
     */
    protected Map keyLists = new LinkedHashMap();

    /**
     * Describes the exposed attributes.
     */
    protected Entity entityInterface = new Entity();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the bound entities mapped to their binding names
     */
    public Map getEntities() {
        return entities;
    }

    /**
     * Binds the entity under the name, and records its key. Each listed EntityAttr not yet bound
     * whose key is the entity's key is set to the entity.
     */
    public void addEntity(EntityInterface entity, String bindingName) {
        entities.put(entity, bindingName);
        addEntityKey(getEntityKey(entity), bindingName);
        for (Iterator lists = keyLists.values().iterator(); lists.hasNext();) {
            for (Iterator i = ((ArrayList) lists.next()).iterator(); i.hasNext();) {
                bind((EntityAttr) i.next(), entity);
            }
        }
    }

    /**
     * Records the binding name of the entity that has the key.
     */
    public void addEntityKey(String entityKey, String bindingName) {
        entityKeys.put(entityKey, bindingName);
    }

    /**
     * @return the entity keys mapped to their binding names
     */
    public Map getEntityKeys() {
        return entityKeys;
    }

    /**
     * @return an entity that describes the exposed attributes
     */
    public EntityInterface getEntityInterface() {
        return entityInterface;
    }

    /**
     * @return the EntityAttr list of the exposed attribute, or null if it is not exposed
     */
    public ArrayList getKeyList(String attributeName) {
        return (ArrayList) keyLists.get(attributeName);
    }

    /**
     * Maps the exposed attribute to the attribute of a bound entity, at the index of its list or
     * at the end when the index is -1. The attribute is exposed the first time. A bound entity
     * whose key is the EntityAttr's key is set as its entity.
     */
    public void addToKeyList(String attributeName, EntityAttr attr, int index) {
        ArrayList list = getKeyList(attributeName);
        if (list == null) {
            list = new ArrayList();
            keyLists.put(attributeName, list);
            entityInterface.attributeGroup.addAttributeDescriptor(new AttributeDescriptor(attributeName), -1);
        }
        for (Iterator i = entities.keySet().iterator(); i.hasNext();) {
            bind(attr, (EntityInterface) i.next());
        }
        if (index < 0 || index > list.size()) {
            list.add(attr);
        } else {
            list.add(index, attr);
        }
    }

    /**
     * Sets the bound entity and its binding name on the EntityAttr, if it has no entity yet and its
     * key is the entity's key.
     */
    protected void bind(EntityAttr attr, EntityInterface entity) {
        if (attr.getEntity() == null && attr.getEntityKey() != null && attr.getEntityKey().equals(getEntityKey(entity))) {
            attr.setEntity(entity);
            attr.setEntityName((String) entities.get(entity));
        }
    }

    /**
     * @return the key of the entity, or null if it cannot be read
     */
    protected static String getEntityKey(EntityInterface entity) {
        try {
            return (String) entity.getAttribute(Entity.ENTITY_KEY);
        } catch (RemoteException e) {
            return null;
        }
    }
}
