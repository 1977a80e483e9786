package com.garverel.axialfinance.graphiques.commons;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Barre d'un graphe sans échelle de temps régulière (Kagi, Renko, cassure de lignes, point et
 * figure) : elle couvre une période de dates et d'index, et est montante quand elle est visible.
 */
public class PriceBar {

	private Date startDate;
	private Date endDate;
	private int startIndex;
	private int endIndex;
	private double high;
	private double low;
	private double close;
	/** Barre montante. */
	private boolean visible;
	/**
	 * getPoints hands out this list itself, so points added through it belong to the bar just as
	 * with addPoint.
	 */
	private final List<Coordinate> points = new ArrayList<Coordinate>();

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	/** Le haut de la barre, d'où partent les extensions d'une barre montante. */
	public double getOpen() {
		// Same value as getHigh and getUpperValue; the bar keeps no separate open field.
		return high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getUpperValue() {
		return high;
	}

	public double getLowerValue() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isRising() {
		// Reads the same flag as isVisible, so setVisible(false) also makes the bar count as not
		// rising.
		return visible;
	}

	public List<Coordinate> getPoints() {
		return points;
	}

	public void addPoint(Coordinate point) {
		points.add(point);
	}

	/** Début de la dernière case de la colonne. */
	public double getLastX() {
		// An empty bar gives 0.0 here and in getLastY, which looks the same as a point at 0.
		return points.isEmpty() ? 0.0 : points.get(points.size() - 1).getX();
	}

	/** Fin de la dernière case de la colonne. */
	public double getLastY() {
		return points.isEmpty() ? 0.0 : points.get(points.size() - 1).getY();
	}
}
