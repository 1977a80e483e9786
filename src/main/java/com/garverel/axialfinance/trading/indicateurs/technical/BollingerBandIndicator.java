package com.garverel.axialfinance.trading.indicateurs.technical;

/**
 * Bande de Bollinger inférieure.
 */
public class BollingerBandIndicator extends AbstractBandIndicator {

	@Override
	public String getCode() {
		return "BBB";
	}

	/**
	 * Subtracts coef times stdDev from middle, so a larger coef places the band lower.
	 */
	@Override
	protected double bandAt(double coef) {
		return middle - (coef * stdDev);
	}

}
