package com.ralnoro.util.errorhandlers;

/**
 * Reports an error message to the user.
 */
public interface GenericErrorHandlerInterface {

    /**
     * Reports the error.
     *
     * @param message the message to show
     */
    void handleError(String message);
}
