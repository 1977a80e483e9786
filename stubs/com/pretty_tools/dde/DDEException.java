/*
 * Stand-in for JavaDDE (com.pretty_tools.dde), a Windows-only JNI library that no registry serves.
 * A DDE call failed.
 */
package com.pretty_tools.dde;

public class DDEException extends Exception {

    public DDEException(String message) {
        super(message);
    }
}
