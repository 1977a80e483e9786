/*
 * SAX handler that turns a positions XML document into a list of Position2 objects, each holding
 * its trades as OrderState2 entries. startElement does the work from attributes: "positions"
 * creates the list, "position" starts a new current position, and "rang", "dateopen", "dateclose"
 * and "trade" fill that current one. endElement appends the current position to the list when
 * "position" closes. getPositions returns null unless a "positions" element was read.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.Position2;

/**
 * XML handler for positions and their trades.
 */
public class PositionsXmlHandler extends DefaultHandler  {

    private StringBuilder text;
    private List<Position2> positions;
    private Position2 position;

    public List<Position2> getPositions() {
        return positions;
    }
    
    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        text = new StringBuilder();
        
        if ("positions".equals(qName)) {
        	positions = new ArrayList<>();
        } else if ("position".equals(qName)) {
            // Child elements act on the most recent "position", so they must come after its start
            // tag. Bad numbers throw NumberFormatException, not SAXException.
            position = new Position2(Integer.parseInt(attributes.getValue("type")));
            
        } else if ("rang".equals(qName)) {
        	position.setPositionNumber(Integer.parseInt(attributes.getValue("value")));
            
        } else if ("dateopen".equals(qName)) {
            try {
            	position.setOpenDate(PriceFormats.getDashDateTimeShort().parse(attributes.getValue("value")));
            } catch (ParseException e) {
                throw new SAXException("Impossible parser dateopen position " + text.toString());
            }
            
        } else if ("dateclose".equals(qName)) {
        	try {
        		position.setCloseDate(PriceFormats.getDashDateTimeShort().parse(attributes.getValue("value")));
        	} catch (ParseException e) {
        		// An unparsable close date is not an error here: the position is marked hedged and
        		// gets no close date.
        		position.setHedged(true);
        	}
        	
        } else if ("trade".equals(qName)) {
        	OrderState2 state = new OrderState2();
        	state.setCode(Integer.parseInt(attributes.getValue("type")));
        	
        	// Type 0 sets direction 1, type 1 sets direction -1, and other types leave it alone.
        	// Each trade overwrites the direction, so the last trade of type 0 or 1 decides it.
        	if (state.getCode() == 0) {
        		position.setDirection(1);
        	} else if (state.getCode() == 1) {
        		position.setDirection(-1);
        	}
        	try {
        		state.setTime(PriceFormats.getDashDateTimeShort().parse(attributes.getValue("date")));
        	} catch (ParseException e) {
        		throw new SAXException("Impossible parser date trade " + text.toString());
        	}
        	// The attributes land in differently named fields: qty goes to bid, prix to ask, frais
        	// to low, montant to high and profit to lastPrice.
        	state.setBid(Double.parseDouble(attributes.getValue("qty")));
        	state.setAsk(Double.parseDouble(attributes.getValue("prix")));
        	state.setLow(Double.parseDouble(attributes.getValue("frais")));
        	state.setHigh(Double.parseDouble(attributes.getValue("montant")));
        	state.setLastPrice(Double.parseDouble(attributes.getValue("profit")));
        	position.addOrder(state);        	
        }
}
@Override
public void endElement(String uri, String localName, String qName) {

	if ("position".equals(qName)) {
		positions.add(position);
	}
    text = null;
}
@Override
public void characters(char[] ch, int start, int length) {
    if (text != null) {
        text.append(ch, start, length);
        }
    }
}
