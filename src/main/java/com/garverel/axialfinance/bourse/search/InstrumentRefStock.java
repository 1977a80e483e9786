/*
 * Adapts a search-index InstrumentRef to the Stock type so Lucene results can be used wherever
 * stocks are expected. Id, name, ISIN, mnemonic and exchange id are read straight from the ref.
 * The Exchange is looked up in ExchangeRepository on first request and kept. Getters not
 * overridden here return whatever the Stock state left by super() holds.
 */
package com.garverel.axialfinance.bourse.search;

import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.instrument_qs.InstrumentRef;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

/**
 * Stock au format InstrumentRef.
 */
public class InstrumentRefStock extends Stock {

	/**
	 * Référence vers l'instrument.
	 */
	private InstrumentRef instrumentRef;
	
	/**
	 * Marché de cotation.
	 */
	private Exchange exchange;
	
	/**
	 * Constructeur.
	 * @param instrumentRef Référence de l'instruement.
	 */
	public InstrumentRefStock(InstrumentRef instrumentRef) {
		super();
		this.instrumentRef = instrumentRef;
	}
	
	@Override
	public long getId() {
		return instrumentRef.getId();
	}
	
	@Override
	public String getName() {
		return instrumentRef.getName();
	}
	
	@Override
	public String getIsin() {
		return instrumentRef.getIsin();
	}
	
	@Override
	public String getMnemo() {
		return instrumentRef.getMnemo();
	}
	
	@Override
	public Integer getExchangeId() {
		return instrumentRef.getExchangeId();
	}
	
	@Override
	public Exchange getExchange() {
		// Only a non-null lookup result is kept, so a missing exchange is looked up again on every
		// call.
		if (exchange == null) {
			exchange = ExchangeRepository.getInstance().getExchange(instrumentRef.getExchangeId());
		}
		return exchange;
	}

}
