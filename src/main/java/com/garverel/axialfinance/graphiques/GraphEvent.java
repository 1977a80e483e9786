package com.garverel.axialfinance.graphiques;

import com.garverel.stocksmanager.model.Stock;

/**
 * Évènement adressé à l'écran graphique : sa source (souvent la fenêtre concernée), un nom de
 * commande ou de mode, la valeur concernée, un index (groupe de liaison, identifiant) et la
 * configuration d'une fenêtre à ouvrir.
 */
public class GraphEvent {

	private final Object source;
	private final String name;
	private final Stock stock;
	private final int index;
	private final FrameModel frame;

	/**
	 * Every public constructor delegates here, defaulting the index to 0 and the frame to null.
	 */
	protected GraphEvent(Object source, String name, Stock stock, int index, FrameModel frame) {
		this.source = source;
		this.name = name;
		this.stock = stock;
		this.index = index;
		this.frame = frame;
	}

	public GraphEvent(Object source, Stock stock) {
		this(source, null, stock, 0, null);
	}

	public GraphEvent(Object source, String name) {
		this(source, name, null, 0, null);
	}

	public GraphEvent(Object source, String name, Stock stock) {
		this(source, name, stock, 0, null);
	}

	public GraphEvent(Object source, String name, int index) {
		this(source, name, null, index, null);
	}

	public Object getSource() {
		return source;
	}

	/** La valeur concernée : la source de l'évènement, par exemple la fenêtre fermée. */
	public Object getValue() {
		// Returns the same object as getSource.
		return source;
	}

	public String getName() {
		return name;
	}

	public Stock getStock() {
		return stock;
	}

	public int getIndex() {
		return index;
	}

	/** Configuration de la fenêtre à ouvrir. */
	public FrameModel getFrame() {
		return frame;
	}

	@Override
	public String toString() {
		// Leaves out the source and the frame configuration.
		return "GraphEvent[" + name + ", " + stock + ", " + index + "]";
	}
}
