package com.ralnoro.util.transforms;

/**
 * A transform turns a value of one form into another, for example text into a number.
 */
public interface TransformInterface {

    /**
     * Transforms the value.
     *
     * @param value the value to transform, may be null
     * @return the transformed value
     * @throws IllegalArgumentException if the value cannot be transformed; the message says why
     */
    Object transform(Object value);
}
