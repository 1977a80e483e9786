/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * the settings of a push session (see MDGConfig for the keys the stand-in reads).
 */
package com.is_teledata.mdg.push;

import com.is_teledata.mdg.MDGConfig;
import com.is_teledata.property.ImmutableValueContainer;

public class PushConfig extends MDGConfig {

    private PushConfig(java.util.function.UnaryOperator<String> lookup) {
        super(lookup);
    }

    public static PushConfig getPushConfig() {
        MDGConfig defaults = MDGConfig.getMDGConfig();
        return new PushConfig(defaults::getString);
    }

    public static PushConfig getPushConfig(ImmutableValueContainer values) {
        return new PushConfig(values::getString);
    }
}
