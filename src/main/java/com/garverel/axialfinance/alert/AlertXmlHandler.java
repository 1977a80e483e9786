/*
 * SAX handler that turns each ALERTE_RECORD element of an alert response into an AlertSettings
 * added to items, filling it from child elements as they close; an ERROR element aborts the parse
 * with a SAXException carrying its text.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.XmlHandlerBase;

import java.util.Date;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Gestionnaire des réponses XML aux requêtes d'alertes.
 *
 */
class AlertXmlHandler extends XmlHandlerBase {

    AlertXmlHandler() {
        // Tags whose text is collected; membership is tested on the upper-cased name.
        names = new TreeSet<String>();
        names.add("ALERTE_RECORD");
        names.add("ORIGINE");
        names.add("STOCKNAME");
        names.add("MESSAGE");
        names.add("DATE");
        names.add("ERROR");
    }

    @Override
    public void startElement(String uri,
            String localName,
            String qName,
            Attributes attributes) {
        if("ALERTE_RECORD".equals(qName)) {
            current = new AlertSettings();
        } else if(names.contains(qName.toUpperCase())  ) {
            text = new StringBuilder();
        } else {
            // Any other tag sets text to null, so no buffer is kept for it.
            text = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if("ALERTE_RECORD".equals(qName)) {
            items.add(current);
        } else if(names.contains(qName.toUpperCase())) {
            if("ORIGINE".equals(qName)) {
                try {
                    // A non-numeric ORIGINE gives alert type 0 instead of failing.
                    current.setAlertType(Integer.parseInt(text.toString()));
                } catch (NumberFormatException e) {
                    current.setAlertType(0);
                }
            } else if("STOCKNAME".equals(qName)) {
                current.setLabel(text.toString());
            } else if("MESSAGE".equals(qName)) {
                current.setDescription(text.toString());
            } else if("DATE".equals(qName)) {
                try {
                    // DATE is read as epoch milliseconds; unparsable text falls back to the
                    // current time.
                    current.setTriggerTime(new Date(Long.parseLong(text.toString())));
                } catch (NumberFormatException e) {
                    current.setTriggerTime(new Date());
                }
            } else if("ERROR".equalsIgnoreCase(qName)) {
                throw new SAXException("La requête a généré une erreur : " + text.toString());
            }

        }
        // Emptied after each element so the next tag starts with a clean buffer.
        if(text != null) {
            text.setLength(0);
        }
    }

}
