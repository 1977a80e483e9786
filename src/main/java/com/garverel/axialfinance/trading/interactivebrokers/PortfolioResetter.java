/*
 * Account source whose load only empties the inherited accounts collection, leaving it with no
 * accounts.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.broker.BrokerAccountSource;

public class PortfolioResetter extends BrokerAccountSource {

	@Override
	public void load() {
		accounts.clear();
	}

}
