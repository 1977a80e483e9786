/*
 * SAX handler that builds a Strategy2 from strategy XML. A "strategy" start tag creates the
 * strategy. The end tags of "libelle", "code" and "mode" copy their collected text into it. Each
 * "option" start tag is parsed from its attributes and, when a stock resolves, is passed to
 * updatePosition. The "strategy" element must open before any of these elements, because they all
 * write to the strategy field.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateFormats2;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.CaltarexInstrumentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StrategyXmlHandler extends DefaultHandler
{
	private Strategy2 strategy;
	/**
	 * Collects character data from the latest start tag up to the next end tag. It is null in
	 * between, so text that follows an end tag is dropped.
	 */
	private StringBuffer text;


	public Strategy2 getStrategy()
	{
		return strategy;
	}

	@Override
	public void startElement(String uri, String localName,String qName, 
			Attributes attributes) throws SAXException 
	{
		// Each start tag replaces the buffer, so a parent's text read before a child element is
		// lost and only leaf text survives.
		text = new StringBuffer();
		if ("strategy".equals(qName))
		{
			strategy = new Strategy2();
		}
		else if ("option".equals(qName))
		{

			// The id and qty attributes are required, and a missing or malformed value makes the
			// parse throw.
			long		id = Long.parseLong(attributes.getValue("id"));
			double		qty = Double.parseDouble(attributes.getValue("qty"));
        	OrderSide 	side = parseSide(attributes.getValue("sens"));
            Date 		date = parseDate(attributes.getValue("dateopen"));
        	double		price = parseOptionalDouble(attributes.getValue("price"));
        	double		pru = parseOptionalDouble(attributes.getValue("pru"));
        	double		dividend = parseOptionalDividend(attributes.getValue("dividend"));
        	// A missing "rang" becomes -1, and a missing "active" counts as active.
        	int			rang = parseRange(attributes.getValue("rang"));
        	boolean		active = parseFlag(attributes.getValue("active"));
            Stock 		stock;
            
            // Ids that StockClassifier flags as unbounded are rebuilt from the element's own attributes
            // instead of being looked up in the repository.
            if (StockClassifier.isUnboundedId(id))
            {
            	stock = buildStock(id, attributes);
            }
            else
            {
            	stock = StockRepository.getInstance().getStockById(id);
            }
            // An id the repository does not know yields null, and that option is skipped without
            // error.
            if (stock != null)
            {
            	strategy.updatePosition(stock, side, date, qty, price, pru, active, dividend, rang);
            }
		}
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) {

		if ("libelle".equals(qName))
		{
			strategy.setName(text.toString());
		}
		else if ("code".equals(qName))
		{
			strategy.setKey(text.toString());
		}
		else if ("mode".equals(qName))
		{
			// The raw text goes to parseInt unchanged, so surrounding whitespace makes it throw.
			strategy.setMode(Integer.parseInt(text.toString()));
		}
		else if ("option".equals(qName))
		{
			
		}

		text = null;
	}
	
    @Override
	public void characters(char[] ch, int start, int length)
    {
		if (text != null)
		{
			text.append(ch, start, length);
		}
    }
    
	/**
	 * The value is compared with the ordinals of BUY and SELL. Any other integer throws
	 * SAXException, and non-numeric text fails inside parseInt.
	 */
	private 		OrderSide 	parseSide(String value) throws SAXException
    {
    	int side = Integer.parseInt(value);
    	
    	if (OrderSide.BUY.ordinal() == side)
    	{
    		return OrderSide.BUY;
    	}
    	if (OrderSide.SELL.ordinal() == side)
    	{
    		return OrderSide.SELL;
    	}
        throw new SAXException("SensOrdre inconnu : " + value);
    }

	/**
	 * Any parse failure, including a missing attribute, gives the epoch date Date(0) instead of an
	 * error.
	 */
	private 		Date 	parseDate(String value) 
    {
    	try
    	{
    		return DateFormats2.getDashDate().parse(value);
    	}
    	catch (Exception e)
    	{
    		return new Date(0);
    	}
    }
    
	/**
	 * Only absence defaults to 0, and a present but malformed value still throws.
	 */
	private 		double	parseOptionalDouble(String value) 
	{
	    	
		if (value != null)
	    {
	    	return Double.parseDouble(value);
	    }
	    	
	    return 0;
	}
    
	/**
	 * "1" gives true, any other integer gives false, and absence gives true.
	 */
	private 		boolean	parseFlag(String value) 
	{
	    	
		if (value != null)
	    {
	    	return Integer.parseInt(value) == 1;
	    }
	    	
	    return true;
	}
	
	private double parseOptionalDividend(String value)
	{
		if(value != null)
		{
			return Double.parseDouble(value);
		}
		
		return 0.0;
	}

	
	
	private			int			parseRange(String value)
	{
		if (value != null)
		{
			return Integer.parseInt(value);
		}
		return -1;
	}
	
	/**
	 * Returns the cached instrument when one exists. Otherwise it builds the instrument from the
	 * attributes and caches it, so later options with the same id reuse the first build.
	 */
	private 		Stock	buildStock(long id, Attributes attributes)
	{
		Stock 	stock;
		
		stock = CaltarexInstrumentCache.getInstance().getStock(id);
		if (stock == null)
		{
			stock = new Stock();
            stock.setExchange(ExchangeRepository.getInstance().getExchange(Integer.parseInt(attributes.getValue("idexc"))));
            stock.setSegment(SegmentCache.getInstance().getSegment(Integer.parseInt(attributes.getValue("idseg"))));
            
            stock.setMnemo(attributes.getValue("mnemo"));
            
            String	escode = attributes.getValue("escode");
            
            stock.setId("ES", escode);
            
            // The name is the escode up to its first dash, so "ABC-123" becomes "ABC". With no
            // dash, or a dash at position 0, the whole code is kept.
            int index = escode.indexOf("-");
            if (index > 0)
            {
            	stock.setName(escode.substring(0, index));
            }
            else
            {
            	stock.setName(escode);
            }
            // An optype other than "C" or "P" leaves the option type unset.
            if ("C".equals(attributes.getValue("optype")))
            {
            	stock.setOptionType(OptionType.CALL);
            }
            else if ("P".equals(attributes.getValue("optype")))
            {
            	stock.setOptionType(OptionType.PUT);
            }
            stock.setStrike(Double.parseDouble(attributes.getValue("strike")));
            // "expir" is read as epoch milliseconds. A missing or non-numeric value leaves the
            // expiration unset.
            try
            {
            	stock.setDateExpiration(new Date(Long.parseLong(attributes.getValue("expir"))));
            }
            catch (NumberFormatException e)
            {
            	// Pas d'expiration
            }
            stock.setEchelle(EchelleCotationCache.getInstance().getEchelle(3L));
            CaltarexInstrumentCache.getInstance().addStock(stock);
		}
		return stock;
	}
}
