/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * the kind of a key lookup (the project only names the type).
 */
package com.caltarex.jstandard.beans.quote;

public enum LOOKUPTYPE {
}
