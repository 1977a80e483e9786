package com.garverel.axialfinance.graphiques.commons;

/**
 * Point d'une colonne point et figure : une case s'étend du prix X au prix Y.
 */
public class Coordinate {

	private double x;
	/**
	 * No order between x and y is enforced.
	 */
	private double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
