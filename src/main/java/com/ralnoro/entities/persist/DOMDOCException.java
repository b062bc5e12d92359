package com.ralnoro.entities.persist;

/**
 * Thrown when an XML document cannot be read or written.
 */
public class DOMDOCException extends RuntimeException {

    public DOMDOCException(String message) {
        super(message);
    }
}
