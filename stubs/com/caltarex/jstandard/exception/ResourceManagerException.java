/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a manager could not be created, connected or disconnected.
 */
package com.caltarex.jstandard.exception;

public class ResourceManagerException extends Exception {

    public ResourceManagerException(String message) {
        super(message);
    }

    public ResourceManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
