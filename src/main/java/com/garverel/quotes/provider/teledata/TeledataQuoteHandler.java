/*
 * Builds a list of Quote objects from an XML history reply read by a SAX parser. Each HISTORY
 * element starts a new quote; the text of its known child elements is collected in a buffer
 * through characters and applied in endElement. A quote is kept at HISTORY's end only if a date
 * was set. The intraday flag decides whether DATE_FIRST or DATETIME_FIRST supplies the date, and
 * an ERROR element aborts parsing with a SAXException.
 */
package com.garverel.quotes.provider.teledata;

import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler SAX pour la lecture des historiques au format XML
 * 
 */
class TeledataQuoteHandler extends DefaultHandler {

    private Logger log = Logger.getLogger(getClass().getName());
    /**
     * Static and shared by all handlers; parses DATE_FIRST as a UTC day.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Non-null only while inside an element whose text is wanted; characters appends to it.
     */
    private StringBuilder buffer;
    private Stock stock;
    private Quote quote;
    private List<Quote> quotes = new ArrayList<>();
    private boolean intraday;

    /**
     * Names of the elements whose text is captured. Membership is tested on the upper-cased name,
     * but values are dispatched on the exact name, so a lower-case first element gets a buffer but
     * sets nothing; only ERROR is matched in any case.
     */
    private static Set<String> elements = new TreeSet<>();
    static {
        elements.add("HISTORY");
        elements.add("FIRST");
        elements.add("LAST");
        elements.add("HIGH");
        elements.add("LOW");
        elements.add("TOTAL_VOLUME");
        elements.add("DATE_FIRST");
        elements.add("DATETIME_FIRST");
        elements.add("ERROR");
    }

    public TeledataQuoteHandler(Stock stock, boolean intraday) {
        this.stock = stock;
        this.intraday = intraday;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    @Override
    public void startElement(String uri,
            String localName, // local name
            String qName, // qualified name
            Attributes attributes) {
        if ("HISTORY".equals(qName)) {
            quote = new Quote();
            quote.setStock(stock);
        } else if (elements.contains(qName.toUpperCase())) {
            buffer = new StringBuilder();
        } else {
            // Setting the buffer to null makes characters ignore the text of unknown elements.
            buffer = null;
        }
    }

    @Override
    public void endElement(String uri,
            String localName,
            String qName) throws SAXException {
        if (elements.contains(qName.toUpperCase())) {
            if ("HISTORY".equals(qName)) {
                // A HISTORY whose date is missing or unreadable is dropped.
                if (quote.getDate() != null) {
                    quotes.add(quote);
                }
            } else if ("FIRST".equals(qName)) {
                quote.setOpen(Double.parseDouble(buffer.toString()));
            } else if ("LAST".equals(qName)) {
                quote.setClose(Double.parseDouble(buffer.toString()));
            } else if ("HIGH".equals(qName)) {
                quote.setHigh(Double.parseDouble(buffer.toString()));
            } else if ("LOW".equals(qName)) {
                quote.setLow(Double.parseDouble(buffer.toString()));
            } else if ("TOTAL_VOLUME".equals(qName)) {
                quote.setVolume(Long.parseLong(buffer.toString()));
            } else if (!intraday && "DATE_FIRST".equals(qName)) {
                try {
                    quote.setDate(DATE_FORMAT.parse(buffer.toString()));
                } catch (ParseException ex) {
                    log.log(Level.SEVERE, "Impossible de lire la date du tick", ex);
                }
            } else if (intraday && "DATETIME_FIRST".equals(qName)) {
                try {
                    // The value is read as seconds since the epoch and scaled to milliseconds.
                    Date date = new Date(Long.parseLong(buffer.toString()) * 1000);
                    quote.setDate(date);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Impossible de lire la date du tick", ex);
                }
            } else if ("ERROR".equalsIgnoreCase(qName)) {
                // Throwing from the callback stops the parser, and the reply's error text becomes
                // the exception message.
                throw new SAXException("La requête a généré une erreur : " + buffer.toString());
            }
        }
        if (buffer != null) {
            // The buffer is emptied after every end tag so the next element's text is not appended
            // to this one.
            buffer.setLength(0); // Ready for next element
        }
    }

    @Override
    public void characters(char[] ch,
            int start,
            int length) {
        // SAX may deliver one text node in several calls, so the pieces are appended rather than
        // assigned.
        if (buffer != null) {
            buffer.append(ch, start, length);
        }
    }
}
