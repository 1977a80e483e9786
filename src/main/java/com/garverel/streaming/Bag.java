package com.garverel.streaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Collection counting how many times each element was added, used to subscribe a topic on the
 * first request and unsubscribe it on the last release.
 */
public class Bag<E> {

	private final Map<E, Integer> counts = new HashMap<>();

	/**
	 * @return true when the element was not held yet (its count goes from 0 to 1)
	 */
	public synchronized boolean add(E element) {
		// merge stores 1 for a new element or adds 1 to its count, so only the first add sees 1.
		return counts.merge(element, 1, Integer::sum) == 1;
	}

	/**
	 * @return true when the element is no longer held (its count drops to 0)
	 */
	public synchronized boolean remove(E element, int copies) {
		Integer count = counts.get(element);
		if (count == null) return false;
		// Dropping as many copies as held or more removes the element: count 2, copies 3 gives
		// true. An unknown element gives false.
		if (count <= copies) {
			counts.remove(element);
			return true;
		}
		counts.put(element, count - copies);
		return false;
	}

	public synchronized int getCount(E element) {
		return counts.getOrDefault(element, 0);
	}

	public synchronized boolean contains(Object element) {
		return counts.containsKey(element);
	}

	public synchronized boolean isEmpty() {
		return counts.isEmpty();
	}
}
