package com.garverel.axialfinance.graphiques.commons;

/**
 * Bornes de l'échelle verticale d'un indicateur.
 */
public class AxisScale {

	private double min;
	private double max;
	private boolean percent;

	/**
	 * Fixe les bornes, données dans un ordre quelconque. Une plage nulle est élargie autour de la
	 * valeur (d'un point en pourcentage, d'un centième de la valeur sinon), pour que l'échelle
	 * reste dessinable.
	 */
	public void setRange(double bound1, double bound2) {
		max = Math.max(bound1, bound2);
		min = Math.min(bound1, bound2);
		if (max == min) {
			// For example, bounds 250 and 250 give [247.5, 252.5], and 0 and 0 give [-0.01, 0.01].
			// The percent flag is read at this call, so setting it later does not widen the range
			// again.
			double margin = percent ? 1.0 : Math.max(Math.abs(max) / 100.0, 0.01);
			max += margin;
			min -= margin;
		}
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public boolean isPercent() {
		return percent;
	}

	public void setPercent(boolean percent) {
		this.percent = percent;
	}
}
