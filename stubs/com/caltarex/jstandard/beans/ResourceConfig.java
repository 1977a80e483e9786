/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard): the library-wide
 * properties (for example the program id sent at login).
 */
package com.caltarex.jstandard.beans;

import java.util.Properties;

public class ResourceConfig {

    private static final ResourceConfig INSTANCE = new ResourceConfig();

    private final Properties properties = new Properties();

    public static ResourceConfig getInstance() {
        return INSTANCE;
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
