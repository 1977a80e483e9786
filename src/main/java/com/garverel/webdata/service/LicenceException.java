/*
 * Unchecked exception declared by the service methods for licence problems, so callers need not
 * catch or declare it.
 */
package com.garverel.webdata.service;

public class LicenceException extends RuntimeException {
    public LicenceException() {
        super();
    }

    public LicenceException(String message) {
        super(message);
    }

    public LicenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public LicenceException(Throwable cause) {
        super(cause);
    }
}
