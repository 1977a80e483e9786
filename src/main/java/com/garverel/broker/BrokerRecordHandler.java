/*
 * SAX handler that turns ORDER_RECORD and TRADE_RECORD elements into list items, each wrapping a
 * new order or trade state. startElement opens a record, sets exactly one of order or trade, and
 * starts a fresh text buffer for any element in the names set, setting the buffer to null for any
 * other element. endElement converts the buffered text of a known child into a field of the open
 * record and appends each finished record to items. An ERROR element aborts parsing with its text.
 */
package com.garverel.broker;

import com.garverel.axialfinance.commons.display.XmlHandlerBase;
import com.garverel.axialfinance.trading.dialogs.RuleListItem;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.portfolio.PositionType;

import java.util.Date;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class BrokerRecordHandler extends XmlHandlerBase {

	private Order2 order;
	private OrderState2 trade;
	
	BrokerRecordHandler() {
		names = new TreeSet<String>();
		names.add("ORDER_RECORD");
		names.add("TRADE_RECORD");
		names.add("DATE");
		names.add("BROKER");
		names.add("ORIGINE");
		names.add("NATURE");
		names.add("MODE_EXEC");
		names.add("STOCKNAME");
		names.add("ACTION");
		names.add("QTY");
		names.add("TYPE");
		names.add("SRD");
		names.add("PRIXTRADE");
		names.add("VALIDITY");
		names.add("VALIDATE");
		names.add("PRIXLIM");
		names.add("PRIXSTOP");
		names.add("ERROR");
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
	    if ("ORDER_RECORD".equals(qName))
	    {
	        // Each record replaces current, so child elements always write to the latest record;
	        // the other reference is cleared so the QTY routing below can tell which kind of
	        // record is open.
	        current = new RuleListItem();
	    	order = new Order2();
			((RuleListItem)current).setRule(order);
			trade = null;
	    }
	    else if ("TRADE_RECORD".equals(qName))
	    {
	        current = new RuleListItem();
	    	trade = new OrderState2();
			((RuleListItem)current).setSource(trade);
			order = null;
	    }
	    else if ( names.contains( qName.toUpperCase() ) )
	    {
	        text = new StringBuilder();
	    }
	    else
	    	text = null;
	}

	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException
    {
		if ("ORDER_RECORD".equals(qName) || "TRADE_RECORD".equals(qName))
		{
			items.add( current );
		}
		
		// Membership is tested on the upper-cased name, but the branches below match only the
		// exact upper-case name, except ERROR, which matches in any case.
		if ( names.contains( qName.toUpperCase() ) )
    	{
    		if ("BROKER".equals(qName))
    		{
				((RuleListItem)current).setBrokerLabel(text.toString());
    		}	    		
    		else if ("DATE".equals(qName))
    		{
    			try {
        			// The text is milliseconds since the epoch; a non-numeric value such as abc
        			// falls back to the current time.
        			current.setDate(new Date(Long.parseLong(text.toString())));
    			}
    			catch (NumberFormatException e)
    			{
	    			current.setDate(new Date());
    			}
    		}
    		else if ("ORIGINE".equals(qName))
    		{
    			current.setOrigin(Integer.parseInt(text.toString()));
    		}
    		else if ("STOCKNAME".equals(qName))
    		{
				current.setStockName(text.toString());
    		}
    		else if ("NATURE".equals(qName))
    		{
				current.setNature(text.toString());
    		}
    		else if ("ACTION".equals(qName))
    		{
    			// The number is matched against the enum ordinals of OPEN_LONG and CLOSE_LONG; any
    			// other value leaves the action unset.
    			int action = Integer.parseInt(text.toString());
    			if (action == OrderAction.OPEN_LONG.ordinal())
    			{
    				order.setAction(OrderAction.OPEN_LONG);
    			}
    			else if (action == OrderAction.CLOSE_LONG.ordinal())
    			{
    				order.setAction(OrderAction.CLOSE_LONG);
    			}
    		}
    		else if ("MODE_EXEC".equals(qName))
    		{
    		}
    	    else if ("QTY".equals(qName))
    	    {
    	    	// The value goes to the order when an order record is open and otherwise to the
    	    	// trade; with neither open, it is dropped.
    	    	if (order != null)
    	    	{
        			order.setLimitPrice(Double.parseDouble(text.toString()));
    	    	}
    	    	else if (trade != null)
    	    	{
        			trade.setBid(Double.parseDouble(text.toString()));
        		}
    	    }
    		else if ("TYPE".equals(qName))
    		{
    			order.setOrderType(OrderType2.fromCode(Integer.parseInt(text.toString())));
    		}
    		else if ("SRD".equals(qName))
    		{
	    		// Only the exact text true selects SRD; anything else, including TRUE, selects
	    		// CPT.
	    		if ("true".equals(text.toString()))
	    		{
	    			order.setPortfolioType(PositionType.SRD);
	    		}
	    		else
	    		{
	    			order.setPortfolioType(PositionType.CPT);
	    		}
	    	}
    		else if ("VALIDITY".equals(qName))
    		{
    			order.setTimeInForce(com.garverel.broker.order.TimeInForce.fromLabel(text.toString()));
    		}
    		else if ("VALIDATE".equals(qName))
    		{
    			try {
        			order.setDate(new Date(Long.parseLong(text.toString())));
    			}
    			catch (NumberFormatException e)
    			{
    	    		// Unlike DATE, a non-numeric value here becomes the epoch instead of the
    	    		// current time.
    	    		order.setDate(new Date(0));
    			}
    		}
    		else if ("PRIXLIM".equals(qName))
    		{
				order.setLastFillPrice(Double.parseDouble(text.toString()));
    		}
    		else if ("PRIXSTOP".equals(qName))
    		{
				order.setCommission(Double.parseDouble(text.toString()));
    		}
    		else if ("PRIXTRADE".equals(qName))
    		{
				trade.setAsk(Double.parseDouble(text.toString()));
    		}
        	else if ("ERROR".equalsIgnoreCase(qName))
        	{
        		throw new SAXException("La requête a généré une erreur : "+text.toString());
        	}
		}
		if (text != null)
		{
			text.setLength(0);
		}
    }
	
}
