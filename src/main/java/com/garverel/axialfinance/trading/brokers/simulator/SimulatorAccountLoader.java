/*
 * Loads one fixed account, replacing any accounts held before. SimulatorBrokerController selects
 * it by its id "001" after connecting.
 */
package com.garverel.axialfinance.trading.brokers.simulator;

import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerAccountSource;

public class SimulatorAccountLoader extends BrokerAccountSource {

	@Override
	public void load() {
		accounts.clear();
		BrokerAccount account = new BrokerAccount();
		account.setLabel("123456");
		account.setCode("Simulation");
		account.setId("001");
		accounts.add(account);
	}

}
