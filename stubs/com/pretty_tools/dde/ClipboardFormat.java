/*
 * Stand-in for JavaDDE (com.pretty_tools.dde), a Windows-only JNI library that no registry serves.
 * Registers named clipboard formats: each name gets its own id in the range Windows gives
 * registered formats (from 0xC000), the same id on each call.
 */
package com.pretty_tools.dde;

import java.util.HashMap;
import java.util.Map;

public class ClipboardFormat {

    private static final Map<String, Integer> FORMATS = new HashMap<String, Integer>();

    public static synchronized int registerClipboardFormat(String name) {
        return FORMATS.computeIfAbsent(name.toLowerCase(), k -> 0xC000 + FORMATS.size());
    }
}
