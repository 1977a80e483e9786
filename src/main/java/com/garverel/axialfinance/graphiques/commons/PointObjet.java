package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.Point;
import java.util.Date;

/**
 * Point d'ancrage d'un objet graphique : la date de la barre, le décalage en barres depuis cette
 * date, et la valeur en ordonnée.
 */
public class PointObjet {

	private Date date;
	/**
	 * Counted in bars of the periodicity the object was drawn in, and may be fractional.
	 */
	private double delta;
	private double yValue;
	private boolean selected;

	public PointObjet() {
	}

	public PointObjet(Date date, double delta, double yValue) {
		this.date = date;
		this.delta = delta;
		this.yValue = yValue;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getYValue() {
		return yValue;
	}

	public void setYValue(double yValue) {
		this.yValue = yValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Position du point à l'écran, le point ayant été tracé dans la périodicité donnée.
	 */
	public Point toPoint(ChartPanel chart, AxisDragController renderer, Periodicite periodicite) {
		// A point built with the no-arg constructor has no date until setDate is called. The y
		// position is rounded to the nearest pixel.
		return new Point(PointMapper.toX(chart, this, periodicite), (int) Math.round(renderer.toPosition(yValue)));
	}
}
