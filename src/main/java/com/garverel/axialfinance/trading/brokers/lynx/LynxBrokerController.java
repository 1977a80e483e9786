package com.garverel.axialfinance.trading.brokers.lynx;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.interactivebrokers.InteractiveBrokersController;

/**
 * Controller named LYNX; registers itself in the exchange context when created.
 */
public class LynxBrokerController extends InteractiveBrokersController {

	public LynxBrokerController() {
		super();
		// Registration runs on every construction, so the newest instance replaces any earlier one
		// under this key.
		ContexteBourse.put("BrokerControllerLynx", this);
	}

	@Override
	protected String getName() {
		// Returns the broker name used by this controller in place of the inherited one.
		return "LYNX";
	}

}
