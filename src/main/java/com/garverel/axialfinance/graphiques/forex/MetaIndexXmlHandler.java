/*
 * SAX callbacks that build MetaIndex objects. An opening metaindex tag starts a new current entry,
 * and sousjacent and style tags read their attributes into it. The text of id, nom, devise and
 * select is stored on the entry when each element closes. When metaindex closes, the entry loads
 * its stocks and is appended to the list. Every other element has to sit inside a metaindex,
 * because they all write into current.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lecteur xml des indices
 */
public class MetaIndexXmlHandler extends DefaultHandler {

	private List<MetaIndex> metaIndexes = new ArrayList<MetaIndex>();
	private MetaIndex current;
	/**
	 * Reset at every opening tag, so it holds only the text read since the latest one.
	 */
	private StringBuilder text;

	public List<MetaIndex> getMetaIndexes()
	{
		return metaIndexes;
	}

	@Override
	public void startElement(String uri,String localName, String qName, Attributes attributes) {

		text = new StringBuilder();
		if ("metaindex".equals(qName)) {
			current = new MetaIndex();
		}
		else if ("sousjacent".equals(qName)) {
			Underlying underlying = new Underlying();
			// A missing or malformed attribute throws and stops the parse. An s value of 1 marks
			// the underlying as active.
			underlying.setId(Long.parseLong(attributes.getValue("i")));
			underlying.setWeight(Double.parseDouble(attributes.getValue("p")));
			underlying.setActive(Integer.parseInt(attributes.getValue("s")) == 1);
			current.addEntry(underlying);
		}
		else if ("style".equals(qName)) {
			LineStyle style = new LineStyle();
			style.setName(Messages.getLocalizedString("word.style"));
			style.setForm(Integer.parseInt(attributes.getValue("f")));
			// The c attribute is read as a packed RGB integer; Color(int) ignores the alpha bits.
			style.setColorMono(new Color(Integer.parseInt(attributes.getValue("c"))));
			style.setDashStyle(Integer.parseInt(attributes.getValue("d")));
			style.setThickness(Float.parseFloat(attributes.getValue("t")));
			current.setLineStyle(style);
		}
	}

	@Override
	public void endElement(String uri,String localName, String qName) {

		if ("metaindex".equals(qName)) {
			current.loadStocks();
			metaIndexes.add(current);
		}
		else if ("id".equals(qName)) {
			current.setId(Long.parseLong(text.toString()));
		}
		else if ("nom".equals(qName)) {
			current.setName(text.toString());
		}
		else if ("devise".equals(qName)) {
			current.setDevise(text.toString());
		}
		else if ("select".equals(qName)) {
			// 1 selects the index, and any other integer leaves it unselected.
			current.setSelected(Integer.parseInt(text.toString()) == 1);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Characters that arrive before the first opening tag are ignored.
		if (text != null) {
			text.append(ch, start, length);
		}
	}

}
