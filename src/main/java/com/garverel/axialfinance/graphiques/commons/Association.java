package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.Color;

/**
 * Association de deux indicateurs dont l'écart est rempli (nuage). Seul le premier côté de la
 * paire est "lié" : il porte le lien persisté et dessine le nuage ; l'autre côté ne garde que la
 * référence vers le premier.
 */
public class Association {

	private IndicatorWrapper first;
	private IndicatorWrapper second;
	/**
	 * This one flag also answers isLocked and isVisible.
	 */
	private boolean linked;
	/** ID_INDIC de l'indicateur associé, -1 sans association. */
	private int index = -1;
	/**
	 * Both default colors have an alpha of 90 out of 255, so the cloud stays see-through.
	 */
	private Color fillColor = new Color(120, 200, 120, 90);
	private Color lineColor = new Color(220, 120, 120, 90);

	public IndicatorWrapper getFirst() {
		return first;
	}

	public void setFirst(IndicatorWrapper first) {
		this.first = first;
	}

	public IndicatorWrapper getSecond() {
		return second;
	}

	public void setSecond(IndicatorWrapper second) {
		this.second = second;
	}

	/** L'indicateur qui porte le lien. */
	public IndicatorWrapper getOwner() {
		// The owner is always the first side; the second side never carries the link.
		return first;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isLocked() {
		return linked;
	}

	public boolean isVisible() {
		return linked;
	}

	public boolean isComplete() {
		// Completeness depends only on the two sides being set, not on linked. isActive and
		// isEnabled follow it.
		return first != null && second != null;
	}

	public boolean isActive() {
		return isComplete();
	}

	public boolean isEnabled() {
		return isComplete();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/** Rompt l'association. */
	public void clear() {
		first = null;
		second = null;
		linked = false;
		// The index goes back to -1, as at creation. The colors are kept.
		index = -1;
	}
}
