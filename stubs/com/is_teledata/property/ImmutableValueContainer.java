/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * settings read through layers: the overrides, then the parameters, then a configuration.
 */
package com.is_teledata.property;

import com.is_teledata.mdg.MDGConfig;

public class ImmutableValueContainer {

    private final HashPropertyGetter overrides;
    private final HashPropertyGetter parameters;
    private final MDGConfig defaults;

    public ImmutableValueContainer(HashPropertyGetter overrides, HashPropertyGetter parameters, MDGConfig defaults) {
        this.overrides = overrides;
        this.parameters = parameters;
        this.defaults = defaults;
    }

    public String getString(String key) {
        String value = overrides != null ? overrides.get(key) : null;
        if (value == null && parameters != null) value = parameters.get(key);
        if (value == null && defaults != null) value = defaults.getString(key);
        return value;
    }
}
