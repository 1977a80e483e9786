/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the settings of a session. The default configuration is the library's own: the system properties
 * named "mdg.<KEY>". The stand-in reads MDG_URL (base URL of the request server, for example
 * http://localhost:8090/mdg/) and PUSH_URL (WebSocket URL of the push server), and the session
 * keys XID, AUTH_ID_NAME, AUTH_ID_VALUE and AUTH_ID_EXPIRES (expiry, in ms since the epoch).
 */
package com.is_teledata.mdg;

import java.util.function.UnaryOperator;

public class MDGConfig {

    private final UnaryOperator<String> lookup;

    protected MDGConfig(UnaryOperator<String> lookup) {
        this.lookup = lookup;
    }

    public static MDGConfig getMDGConfig() {
        return new MDGConfig(key -> System.getProperty("mdg." + key));
    }

    /** The value of the key, or null. */
    public String getString(String key) {
        return lookup.apply(key);
    }
}
