package com.garverel.axialfinance.bourse;

/**
 * Exception propagated from workspace management
 */
public class WorkspaceException extends Exception {

    /**
     * Default constructor
     */
    public WorkspaceException() {
        super();
    }

    /**
     * Constructor with message
     *
     * @param message message
     */
    public WorkspaceException(String message) {
        super(message);
    }
}
