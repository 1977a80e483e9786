/*
 * One order-book level: a side fixed at construction, plus a mutable rank, price, volume and order
 * count. clone returns a field-by-field copy, and because every field is a primitive or an enum,
 * the copy shares no mutable state with the original.
 */
package com.garverel.streaming;

import java.io.Serializable;

/**
 * Une ligne du carnet d'ordres : côté, rang, prix, volume et nombre d'ordres.
 */
public class OrdreCarnet implements Serializable, Cloneable {

	public enum Type { ASK, BID }

	private final Type type;
	private int rank;
	private double price;
	private long volume;
	private int quantity;

	public OrdreCarnet(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public boolean isBid() {
		return type == Type.BID;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	/** Nombre d'ordres à ce rang. */
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public OrdreCarnet clone() {
		try {
			return (OrdreCarnet) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable. Wrapping the exception lets
			// clone declare no checked exception.
			throw new AssertionError(e);
		}
	}
}
