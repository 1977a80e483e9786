/*
 * Supplies broker number 4 on top of IbBroker and builds a new LynxBrokerController on each
 * getController call; each such controller registers itself in the exchange context.
 */
package com.garverel.axialfinance.trading.brokers.lynx;

import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.broker.BrokerController;

/**
 * Broker number 4, driven by a LynxBrokerController.
 */
public class LynxBrokerFactory extends IbBroker {

	public LynxBrokerFactory() {
		super();
	}

	@Override
	public int getBrokerNumber() {
		return 4;
	}

	@Override
	public BrokerController getController() {
		return new LynxBrokerController();
	}
}
