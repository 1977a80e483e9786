/*
 * Finds the local Stock that matches an Interactive Brokers Contract and returns null when none is
 * found. findStock first tries stored identifiers keyed by the contract id and, for futures and
 * options, by the local symbol. Failing those, it maps the contract's primary exchange through
 * ExchangeMapper and dispatches on the security type to a per-type search. Each helper queries
 * StockRepository afresh and returns the first candidate that fits, so repository order decides
 * ties.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.ib.client.Contract;
import com.ib.client.Types;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class ContractResolver {
	
	private static Logger logger = Logger.getLogger(ContractResolver.class.getName());

	public static Stock findStock(Contract contract) {
		
		Stock stock;
		
		// 1. Recherche avec le conid
		
		stock = StockRepository.getInstance().findStockByIdentifier("IB.conid", String.valueOf(contract.conid()));
		
		if (stock != null)
			return stock;

		stock = StockRepository.getInstance().findStockByIdentifier("IB", String.valueOf(contract.conid()));
		
		if (stock != null)
			return stock;
			
		logger.info("Recherche de l'instrument correspondant au contrat IB : "+contract.conid() + " " + contract.symbol() + " " + contract.localSymbol() + " "+ contract.secType());
		
		
		// 2. Chercher avec le symbole local IB. Exemple: FDAX FEB19
		
		if (contract.secType() == Types.SecType.FUT
			|| contract.secType() == Types.SecType.OPT) {
	
			stock = StockRepository.getInstance().findStockByIdentifier("IB.localname", String.valueOf(contract.localSymbol()));
			
			if (stock != null)
				return stock;
			
		}
		
		
		// 3. rechercher l'exchange de code Interactive Brokers
		
		Exchange exchange = ExchangeMapper.getInstance().toExchange(contract.primaryExch());
		// Without a mapped exchange no type-specific search is possible, so an unknown or missing
		// primaryExch ends the lookup with null, even for stocks.
		if (exchange == null) {
			logger.warning("Exchange IB non present dans Axial : "+ contract.primaryExch());
			return null;
		}
		
		
		// 4. Recherche selon le type d'instrument

		switch (contract.secType()) {
		case STK:
			
			stock = StockRepository.getInstance().findStockByMnemo(exchange.getId(), contract.localSymbol());

			break;
		case FUT:			
			
			String symbol = lookupSymbol(exchange, contract);
			List<Stock> stocks = StockRepository.getInstance().searchByMnemo(symbol, exchange);
			
			stock = findFutureByExpiry(stocks, contract);
			
			break;
		case OPT:
			// Any exception from findOption, such as a ParseException on the expiry date, is
			// logged and turned into null, so an unusual option symbol does not abort the lookup.
			try {
				stock = findOption(exchange, contract);
			} catch (Exception e) {
				logger.warning("Erreur parsing option "+contract.primaryExch() + " "+contract.symbol() + " "+ contract.localSymbol() + " "+contract.lastTradeDateOrContractMonth());
				stock = null;
			}
			
			break;
		case CASH:
			stock = findCash(exchange, contract);
			break;
		default:
			stock = null;
			break;
		}
		
		return stock;

	}

	private static String lookupSymbol(Exchange exchange, Contract contract) {
		
		// The ids are those ExchangeMapper assigns: 61 (CBOT) and 24 (GLOBEX/CME) use the root
		// symbol, and 1 (SBF/MONEP) uses the first three characters of the local symbol for CAC40
		// contracts. Every other exchange uses the whole local symbol.
		switch (exchange.getId()) {
		case 61: return contract.symbol();
		case 24: return contract.symbol();
		case 1: {
			if ("CAC40".equals(contract.symbol()))
				return contract.localSymbol().substring(0, 3);
			return contract.symbol();
		}
		// Drops the character at index 3, e.g. "EUR.USD" gives "EUR" + "USD" = "EURUSD". A local
		// symbol shorter than 7 characters throws StringIndexOutOfBoundsException.
		case 43: {
			return contract.localSymbol().substring(0, 3)+contract.localSymbol().substring(4, 7);
		}
		}
		
		return contract.localSymbol();
	}

	
	private static Stock findFutureByExpiry(List<Stock> stocks, Contract contract) {
		
		String lastTradeDateOrContractMonth = contract.lastTradeDateOrContractMonth();
		
		// Only an eight-character yyyyMMdd value is accepted, so a six-character contract month
		// such as "201902" yields null. Non-digit characters throw NumberFormatException, which
		// findStock does not catch for futures.
		if (StringUtils.isBlank(lastTradeDateOrContractMonth) || lastTradeDateOrContractMonth.length() != 8)
			return null;
		
		int year = Integer.parseInt(lastTradeDateOrContractMonth.substring(0, 4));
		int month = Integer.parseInt(lastTradeDateOrContractMonth.substring(4, 6));
		int day = Integer.parseInt(lastTradeDateOrContractMonth.substring(6, 8));
		
		for (Stock stock : stocks) {

			if (stock.getDateExpiration() == null)
				continue;
			

			Calendar cal = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
			cal.setTime(stock.getDateExpiration());

			// Calendar.MONTH is zero-based, hence month - 1. Only year and month are compared, in
			// the stock's schedule time zone: "20190215" matches the first stock expiring in any
			// day of February 2019.
			if (cal.get(Calendar.YEAR) == year 
					&& cal.get(Calendar.MONTH) == month - 1) {
				return stock;
			}


		}

		return null;		
	}
	
	private static Stock findOption(Exchange exchange, Contract contract) throws ParseException {
		
		// Example: WLN FEB19 28 C
				
		Pattern pattern = Pattern.compile("([A-Z0-9]+) ([A-Z]{3})([0-9]{2}) ([0-9]+(\\.[0-9]+)?) ([CP])");
		// For "WLN FEB19 28 C" the groups give mnemo WLN, year 2000 + 19 = 2019, strike 28.0 and
		// type C. Group 5 is only the optional decimal part of the strike, and the whole local
		// symbol must match.
		Matcher matcher = pattern.matcher(contract.localSymbol());
	    
	    if (!matcher.matches()) {
	    	 
	    	logger.warning("Aucune option trouvée pour le localSymbol : " + contract.localSymbol());
	         
	         return null;
	    }
		
        String mnemo = matcher.group(1);
        String expiryMonth = matcher.group(2);
        int expiryYear = 2000+Integer.parseInt(matcher.group(3));
        
        double strike = Double.parseDouble(matcher.group(4));
        OptionType optionType = toOptionType(matcher.group(6));
        
        // The expiry is parsed as midnight in the JVM default time zone and must equal the stored
        // expiration Date to the millisecond; strikes below are also compared as exact doubles.
        Date expiry = new SimpleDateFormat("yyyyMMdd").parse(contract.lastTradeDateOrContractMonth());
        
        List<Stock> stocks = StockRepository.getInstance().searchByMnemo(mnemo, exchange);
        
        for (Stock stock : stocks) {
            	
        	if (!stock.isType(SegmentType.OPT))
        		continue;
        	
        	if (!expiry.equals(stock.getDateExpiration()))
        		continue;
        	
        	if (stock.getStrike().doubleValue() != strike)
        		continue;
        	
        	if (stock.getOptionType() != optionType)
        		continue;

        	return stock;
        }
        
		return null;
	}
	
	private static Stock findCash(Exchange exchange, Contract contract) {
		
		String localSymbol = contract.localSymbol();
		
		if (StringUtils.isNotBlank(localSymbol) && localSymbol.length() == 7) {
			      
			// Uses the same concatenation as lookupSymbol does for exchange 43, so "EUR.USD"
			// becomes "EURUSD"; any other length returns null.
			String mnemo = localSymbol.substring(0, 3)+localSymbol.substring(4, 7);
			
			return StockRepository.getInstance().findStockByMnemo(exchange.getId(), mnemo);
		}
		
		return null;		
	}

	private static OptionType toOptionType(String value) {
		
		if ("C".equals(value))
			return OptionType.CALL;
		
        if ("P".equals(value))
        	return OptionType.PUT;
        
		return null;
	}
}
