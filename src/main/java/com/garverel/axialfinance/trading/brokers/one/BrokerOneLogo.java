package com.garverel.axialfinance.trading.brokers.one;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Graphics2D;

/**
 * Logo of broker 1 in the order window header. The drawing is not in the sources: this is a blank
 * placeholder of the size asked for.
 */
public class BrokerOneLogo extends ScalableIcon {

	public BrokerOneLogo(int width, int height) {
		super(width, height);
	}

	@Override
	protected int getNaturalWidth() {
		// The natural size is the size given to the constructor.
		return width;
	}

	@Override
	protected int getNaturalHeight() {
		return height;
	}

	/**
	 * Draws nothing, leaving the requested area empty.
	 */
	@Override
	protected void paintShape(Graphics2D g2) {
	}
}
