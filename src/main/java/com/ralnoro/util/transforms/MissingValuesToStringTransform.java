package com.ralnoro.util.transforms;

/**
 * Transforms a MissingValues to its text, such as "." or ".A". Other values give their text too.
 */
public class MissingValuesToStringTransform implements TransformInterface {

    public static final MissingValuesToStringTransform defaultInstance = new MissingValuesToStringTransform();

    public Object transform(Object value) {
        return (value == null) ? null : value.toString();
    }
}
