package com.ralnoro.util.transforms;

/**
 * Transforms any object to its text, null to null.
 */
public class ObjectToStringTransform implements TransformInterface {

    public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform();

    public Object transform(Object value) {
        return (value == null) ? null : value.toString();
    }
}
