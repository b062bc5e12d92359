package com.ralnoro.entities;

import java.io.Serializable;

/**
 * The type of an attribute.
 */
public class AttributeType implements AttributeTypeInterface, Serializable {

    protected String name;
    protected int sqlType;
    protected String objectType;

    /**
     * @param name the name of the type, for example "String" or "Color"
     * @param sqlType one of the java.sql.Types values
     */
    public AttributeType(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    /**
     * @param name the name of the type
     * @param objectType the name of the Java class of the values; the SQL type follows from it
     */
    public AttributeType(String name, String objectType) {
        this.name = name;
        this.objectType = objectType;
        this.sqlType = AttributeTypeUtility.getSQLTypeForName(objectType);
    }

    /**
     * Sets the type from a type name of the old entity format, either a short name such as
     * "Integer" or a Java class name such as "java.lang.Integer".
     */
    public void setType(String type) {
        name = type;
        sqlType = AttributeTypeUtility.getSQLTypeForName(type);
        objectType = AttributeTypeUtility.getJavaClassToConstruct(sqlType, null).getName();
    }

    public String getName() {
        return name;
    }

    public int getSQLType() {
        return sqlType;
    }

    public String getObjectType() {
        return objectType;
    }
}
