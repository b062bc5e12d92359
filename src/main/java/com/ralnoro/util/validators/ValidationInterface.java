package com.ralnoro.util.validators;

/**
 * Decides whether a value may be accepted.
 */
public interface ValidationInterface {

    /**
     * Validates the value.
     *
     * @param value the value to check
     * @return null if the value is valid, otherwise a message saying why it is not
     */
    String validate(Object value);
}
