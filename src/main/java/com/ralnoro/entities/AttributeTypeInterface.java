package com.ralnoro.entities;

/**
 * The type of an attribute: a name, a java.sql.Types value and an optional Java class name.
 */
public interface AttributeTypeInterface {

    String getName();

    /**
     * @return one of the java.sql.Types values
     */
    int getSQLType();

    /**
     * @return the name of the Java class of the values, or null
     */
    String getObjectType();
}
