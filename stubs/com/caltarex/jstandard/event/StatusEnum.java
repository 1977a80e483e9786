/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a status code of the library; TYPE tells success from error.
 */
package com.caltarex.jstandard.event;

public interface StatusEnum<T> {

    enum TYPE { SUCCESS, ERROR }
}
