/*
 * Translates an Interactive Brokers exchange code into the application's Exchange. It first
 * resolves the string to an InteractiveBrokersExchange constant, then fetches a fixed numeric id
 * from ExchangeRepository. A single instance, created when the class loads, holds the repository
 * it reads from. toExchange returns null for a null code, an unknown code, or a constant with no
 * case below.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.interactivebrokers.InteractiveBrokersExchange;
import com.garverel.stocksmanager.model.Exchange;

class ExchangeMapper {
	
	/**
	 * Created eagerly at class initialisation, so ExchangeRepository.getInstance() runs the first
	 * time any code touches ExchangeMapper.
	 */
	private static ExchangeMapper instance = new ExchangeMapper();

	private ExchangeRepository exchangeRegistry;
	
	public static ExchangeMapper getInstance() {
		return instance;
	}

	private ExchangeMapper() {
		super();
		
		exchangeRegistry = ExchangeRepository.getInstance();
	}


	public Exchange toExchange(String code) {
		
		if (code == null)
			return null;
		
		InteractiveBrokersExchange ibExchage = InteractiveBrokersExchange.getExchange(code);
		
		if (ibExchage == null)
			return null;
		
		
		// Several IB codes share one id: SBF and MONEP both give 1, and DTB, SOFFEX and EUREX all
		// give 20. ContractResolver.lookupSymbol switches on ids 1, 24, 43 and 61, so changing
		// those mappings changes how future symbols are derived.
		switch (ibExchage) {
		
		case NYSE: return exchangeRegistry.getExchange(21);
		case NASDAQ: return exchangeRegistry.getExchange(22);
		case SBF:
		case MONEP: return exchangeRegistry.getExchange(1);
		case SBVM: return exchangeRegistry.getExchange(2);
		case AEB: return exchangeRegistry.getExchange(3);
		case BVL: return exchangeRegistry.getExchange(4);
		case IBIS: return exchangeRegistry.getExchange(5);
		case BM: return exchangeRegistry.getExchange(7);
		case EBS: return exchangeRegistry.getExchange(8);
		case BVME: return exchangeRegistry.getExchange(9);
		case LSE: return exchangeRegistry.getExchange(10);
		case SFB: return exchangeRegistry.getExchange(13);
		case OSE: return exchangeRegistry.getExchange(15);
		case CPH: return exchangeRegistry.getExchange(16);
		case LUX: return exchangeRegistry.getExchange(17);
		case VSE: return exchangeRegistry.getExchange(18);
		case ATH: return exchangeRegistry.getExchange(19);
		case DTB:
		case SOFFEX:
		case EUREX: return exchangeRegistry.getExchange(20);
		case AMEX: return exchangeRegistry.getExchange(23);
		case GLOBEX: return exchangeRegistry.getExchange(24);
		case CME: return exchangeRegistry.getExchange(24);
		case TSE: return exchangeRegistry.getExchange(25);
		case TSE_JPN: return exchangeRegistry.getExchange(27);
		case SGX: return exchangeRegistry.getExchange(31);
		case SEHK: return exchangeRegistry.getExchange(32);
		case SHSE: return exchangeRegistry.getExchange(33);
		case ASX: return exchangeRegistry.getExchange(34);
		case MEXI: return exchangeRegistry.getExchange(40);
		case IDEALPRO: return exchangeRegistry.getExchange(43);
		case LIFFE: return exchangeRegistry.getExchange(51);
		case CBOT: return exchangeRegistry.getExchange(61);		
		case CBOE:
		case CBOEB:
		case CFE:
		case CBSX: return exchangeRegistry.getExchange(67);
		default:
			break;
		}
		
		return null;
	}	
	


}
