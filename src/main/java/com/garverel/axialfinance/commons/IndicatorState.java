/*
 * Holds one mutable snapshot: six double slots, a ready flag, a timestamp, a dividend amount and a
 * strategy statistic, each read and written through plain accessors. No setter validates or copies
 * its argument, so the stored Date is the caller's own object, and clampAdd is the only
 * computation.
 */
package com.garverel.axialfinance.commons;

import java.util.Date;

public class IndicatorState {
	private double alpha;
	private boolean ready;
	private double beta;
	private double gamma;
	private double delta;
	private double epsilon;
	private double zeta;
	private Date timestamp;
	/** Montant des dividendes perçus par la position */
	private double dividend;
	/** Valeur de la statistique de la stratégie qui a ouvert la position */
	private double statValue;
	
	
	public double getAlpha() {
		return alpha;
	}
	public void setAlpha(double w1) {
		this.alpha = w1;
	}
	public boolean isReady() {
		return ready;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	public double getBeta() {
		return beta;
	}
	public void setBeta(double beta) {
		this.beta = beta;
	}
	/**
	 * Adds the current gamma to v2 and floors the result at zero: with gamma -3, clampAdd(2) gives
	 * 0 and clampAdd(5) gives 2.
	 */
	public double clampAdd(double v2) {
		return Math.max(0, v2 + gamma);
	}
	public double getGamma() {
		return gamma;
	}
	public void setGamma(double gamma) {
		this.gamma = gamma;
	}
	public double getDelta() {
		return delta;
	}
	public void setDelta(double delta) {
		this.delta = delta;
	}
	public double getEpsilon() {
		return epsilon;
	}
	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}
	public double getZeta() {
		return zeta;
	}
	public void setZeta(double zeta) {
		this.zeta = zeta;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public double getDividend() {
		return dividend;
	}
	public void setDividend(double dividend) {
		this.dividend = dividend;
	}
	public double getStatValue() {
		return statValue;
	}
	public void setStatValue(double statValue) {
		this.statValue = statValue;
	}
}
