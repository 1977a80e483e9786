/*
 * Keeps string variables and maps, grouped by an integer id, with each id holding its own
 * key-to-value map. putValue and clearValues create an id's map on first use, so clearing an id
 * never seen before leaves an empty map behind. getValue returns null both for an unknown id and
 * for an unknown key.
 */
package com.garverel.axialfinance.trading;

import java.util.HashMap;
import java.util.Map;

public class VariableStore {
    private Map<Integer, Map<String, String>> values = new HashMap();
    /**
     * Kept apart from the string values: putMap replaces the whole map for an id, and getMap
     * returns null when none has been stored.
     */
    private Map<Integer, Map<String, Map>> maps = new HashMap();

    /**
     * Returns the internal map itself, so changes made through it change this store.
     */
    public Map<Integer, Map<String, String>> getValues() {
        return this.values;
    }

    public void clearValues(int idDialogue) {
        Map dialogue = this.values.computeIfAbsent(Integer.valueOf(idDialogue), (s) -> new HashMap());
        dialogue.clear();
    }

    public void putValue(int idDialogue, String key, String value) {
        Map<String, String> dialogue = values.computeIfAbsent(idDialogue, (s) -> new HashMap<>());
        dialogue.put(key, value);
    }

    public String getValue(int idDialogue, String key) {
        final Map<String, String> dialogue = this.values.get(idDialogue);
        return dialogue != null ? dialogue.get(key) : null;
    }

    // map stored under the given idDialogue
    public Map getMap(int idDialogue) {
        return this.maps.get(idDialogue);
    }

    public void putMap(int idDialogue, Map<String, Map> map) {
        this.maps.put(idDialogue, map);
    }
}
