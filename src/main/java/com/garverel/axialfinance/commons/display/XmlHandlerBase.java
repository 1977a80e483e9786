/*
 * A base SAX handler for reading AlertSettings entries from XML. Subclasses implement startElement
 * and endElement and work with the protected fields items, current, text and names. characters
 * appends data only while text is non-null, so a subclass turns collection on by assigning a
 * builder and off by setting it to null.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.commons.AlertSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandlerBase extends DefaultHandler {

	protected List<AlertSettings> items = new ArrayList<AlertSettings>();

	/**
	 * simple variable that contains character data read in between start element and end element
	 */
	protected StringBuilder text;

	protected AlertSettings current;

	public List<AlertSettings> getItems() {
		// Returns the list itself, not a copy.
		return items;
	}

	protected Set<String> names;

	@Override
	public abstract void startElement(String uri, String localName, String qName, Attributes attributes);

	@Override
	public abstract void endElement(String uri, String localName, String qName) throws SAXException;

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node through several characters calls, which is why the data is
		// appended rather than assigned.
		if (text != null) {
			text.append(ch, start, length);
		}
	}

}
