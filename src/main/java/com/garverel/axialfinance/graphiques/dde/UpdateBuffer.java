/*
 * Contract for the bounded buffer of pending DDE updates, filled by put and emptied in bulk by
 * drainTo.
 */
package com.garverel.axialfinance.graphiques.dde;

import java.util.Collection;

interface UpdateBuffer<K, V> {

   int size();

   int capacity();

   boolean isEmpty();

   boolean isFull();

   boolean put(K key, V value);

   boolean add(V e);

   int drainTo(Collection<? super V> c);

   int drainTo(Collection<? super V> c, int maxElements);

}
