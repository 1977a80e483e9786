/*
 * A fixed-capacity list of trades, newest first, that presents them as a ring. Each new trade
 * takes the next display slot, and the slot after it shows a marker. Table cells therefore fill in
 * place instead of shifting on every add.
 */
package com.garverel.liveticks;

import java.util.LinkedList;

import javax.swing.AbstractListModel;

public class CircularListModel extends AbstractListModel<Trade> {

	/**
	 * Total number of trades ever added. It is never reset, and its value modulo capacity gives
	 * the display slot of the newest trade.
	 */
	private int count;
	private int capacity;
	private LinkedList<Trade> list = new LinkedList<Trade>();

	public CircularListModel(int capacity) {
		this.capacity = capacity;
	}

	synchronized public void setCapacity(int capacity){
		if (capacity>0) {
			this.capacity=capacity;
		}
	}

	@Override
	public int getSize() {
		return Math.min(capacity, list.size());
	}

	@Override
	synchronized public Trade getElementAt(int index) {
		if (index >= capacity) {
			return null;
		}
		// Worked example with capacity 10 and count 13: ref is 2, so index 2 maps to list entry 0
		// (the newest), index 0 to entry 2, and index 4 wraps to entry 8. When count is a multiple
		// of capacity, ref is -1 and the marker lands on index 0.
		int ref = count % capacity -1;
		int i = ref - index;
		if (i < 0) {
			i = i + capacity;
		}
		if (index == ref +1 ){
			return new Trade();
		}
		if (i < list.size()) {
			return list.get(i);
		}
		return null;
	}

	synchronized public void add(Trade element) {

		list.addFirst(element);
		count++;
		if (list.size() > capacity) {
			list.removeLast();
		}

		fireContentsChanged(this, 0, list.size());
	}

	public int getCount() {
		return count;
	}

}
