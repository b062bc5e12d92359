package com.ralnoro.entities;

import java.io.Serializable;

/**
 * Maps an exposed attribute of an aggregate entity to an attribute of a bound entity, which is
 * found by its entity key.
 */
public class EntityAttr implements Serializable {

    protected String entityKey;
    protected String attrName;
    protected String entityName;
    protected EntityInterface entity;

    /**
     * @param entityKey the key of the bound entity
     * @param attrName the name of the attribute of that entity
     */
    public EntityAttr(String entityKey, String attrName) {
        this.entityKey = entityKey;
        this.attrName = attrName;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getAttrName() {
        return attrName;
    }

    /**
     * @return the binding name of the entity in the aggregate
     */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the bound entity, or null while it is not bound
     */
    public EntityInterface getEntity() {
        return entity;
    }

    public void setEntity(EntityInterface entity) {
        this.entity = entity;
    }
}
