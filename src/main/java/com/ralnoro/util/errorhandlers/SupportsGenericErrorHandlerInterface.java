package com.ralnoro.util.errorhandlers;

/**
 * Implemented by objects that report their errors through a generic error handler.
 */
public interface SupportsGenericErrorHandlerInterface {

    /**
     * Sets the handler that reports the errors of this object.
     *
     * @param handler the handler, or null to report nothing
     */
    void setGenericErrorHandler(GenericErrorHandlerInterface handler);
}
