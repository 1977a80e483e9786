/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a named set of settings.
 */
package com.is_teledata.property;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class HashPropertyGetter {

    private final String name;
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public HashPropertyGetter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putAll(Properties properties) {
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
    }

    public String get(String key) {
        return values.get(key);
    }
}
