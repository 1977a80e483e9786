/*
 * Maps each key to a set of distinct values. A lone value is held in an immutable singleton set,
 * which switches to a TreeSet once a second value arrives; the TreeSet is ordered by the
 * comparator, or by natural order when none was given.
 */
package com.garverel.streaming;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Storage d'objets par une hashmap de multiples objets.
 *
 */
class MultiMap<K, V> {
    private final Map<K, Set<V>> map = new HashMap<K, Set<V>>();
    private Comparator<V> comparator;

    MultiMap() {
    }

    MultiMap(Comparator<V> comparator) {
        this.comparator = comparator;
    }

    public boolean put(K key, V value) {
        Set<V> values = map.get(key);

        if (values == null) {
            map.put(key, Collections.singleton(value));
            return true;
        }

        if (values.contains(value)) return false;

        // A set larger than one is already a TreeSet; a set of one may be the singleton, which
        // cannot be added to, so it is copied.
        if (values.size() > 1) {
            values.add(value);
        } else {
            TreeSet<V> values2 = new TreeSet<V>(comparator);
            values2.addAll(values);
            values2.add(value);
            map.put(key, values2);
        }
        return true;
    }

    public void remove(K key, V value) {
        Set<V> values = map.get(key);

        if (values == null || !values.contains(value)) return;

        // Removing the last value deletes the key, so get then returns null rather than an empty
        // set.
        if (values.size() > 1) {
            values.remove(value);
        } else {
            map.remove(key);
        }
    }

    public Set<V> get(K key) {
        return map.get(key);
    }

}
