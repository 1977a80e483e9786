/*
 * Reads an equities XML document with SAX into a list of PositionSummary objects, one per equity
 * element. startElement creates the list and each summary and copies the params attributes into
 * it. endElement parses the text gathered by characters for date and value, and appends the
 * summary when its equity element closes. equities must open before any equity, and each equity
 * before its params, because the later steps write into the objects these create.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.garverel.axialfinance.commons.display.PriceFormats;

public class EquityXmlHandler extends DefaultHandler 
{
	private StringBuilder text;	
	private List<PositionSummary> equities;
	private PositionSummary equity;

	public List<PositionSummary> getEquities() {
		return equities;
	}
		
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
	{										
		// The buffer is renewed at every start tag and cleared at every end tag, so only text
		// inside the innermost element is kept and whitespace between tags is ignored.
		text = new StringBuilder();
		
		if("equities".equals(qName))
		{
			equities = new ArrayList<PositionSummary>();
		}
		else if("equity".equals(qName))
		{
			equity = new PositionSummary();
		}
		else if("params".equals(qName))
		{
			// A missing or malformed attribute makes the parse calls throw, which aborts parsing;
			// the open attribute equal to "true" sets closed.
			equity.setAmount(Double.parseDouble(attributes.getValue("close")));
			equity.setRank(Integer.parseInt(attributes.getValue("typepos")));
			equity.setClosed("true".equals(attributes.getValue("open")));
			equity.setDirection(Integer.parseInt(attributes.getValue("numpos")));
			equity.setCount(Integer.parseInt(attributes.getValue("qty")));
			equity.setExitPrice(Double.parseDouble(attributes.getValue("pcvar")));
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{		
		if("date".equals(qName))
		{
			try {
				// The text must match the short dash date-time format; a failure is turned into a
				// SAXException that stops parsing.
				equity.setDate(PriceFormats.getDashDateTimeShort().parse(text.toString()));
			} catch (ParseException e) {
				throw new SAXException("Impossible parser date equity " + text.toString());
			}
		}
		else if("value".equals(qName))
		{
			equity.setFees(Double.parseDouble(text.toString()));
		}		
		else if("equity".equals(qName))
		{
			equities.add(equity);
		}
		
		text = null;
	}

	public void characters(char[] ch, int start, int length) 
	{
		if(text != null)
			text.append(ch, start, length);
	}
}
