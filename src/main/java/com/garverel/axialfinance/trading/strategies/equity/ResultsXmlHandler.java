/*
 * Fills a StrategyRun, supplied through setStrategy, from a "results" XML document read by a SAX
 * parser. startElement dispatches on each element's qualified name and parses its "value"
 * attribute into either the run itself or its metrics object. characters collects text into a
 * buffer that startElement resets and endElement discards. setStrategy must be called before
 * parsing starts, because every recognised element writes through the strategy field. The
 * "results" root and any unrecognised element name pass through with no effect.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.strategies.StrategyRun;

import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler SAX remplissant un StrategyRun a partir d'un element XML "results".
 */
public class ResultsXmlHandler extends DefaultHandler {
	/**
	 * Per-element text buffer; it is null before the first start tag and after each end tag, and
	 * characters appends only while it is non-null.
	 */
	private StringBuilder pXml; // Local Charcater Buffer
	/**
	 * Target run; every recognised element other than the root dereferences it, so a null here
	 * raises NullPointerException on the first such element.
	 */
	private StrategyRun strategy; // output element

	public ResultsXmlHandler() {
	}

	public void setStrategy(StrategyRun strategy) {
		this.strategy = strategy;
	}

	/**
	 * Receive notification of the start of an element.
	 * <p>
	 * Read the element attributes and populate target StrategyRun. All data are standard types : 
	 * string, long, integer or double...string.
	 * </p>
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// A fresh buffer per start tag keeps text from an earlier element out of the next one.
		this.pXml = new StringBuilder();
		if (!"results".equals(qName)) {
			if ("datessai".equals(qName)) {
				try {
					// datessai is read with the short dash date-time format, while datedebut and
					// datefin use the full one; a ParseException is rethrown as SAXException,
					// which ends the parse.
					strategy.setStartDate(PriceFormats.getDashDateTimeShort().parse(atts.getValue("value")));
				} catch (ParseException e) {
					throw new SAXException("Impossible parser datessai results " + this.pXml.toString());
				}
			} else if ("refessai".equals(qName)) {
				// The run id is stored exactly as the attribute string, with no conversion, so a
				// missing attribute leaves it null.
				this.strategy.setRunId(atts.getValue("value"));
			} else if ("period".equals(qName)) {
				// The attribute text is turned into a Periodicite by Periodicite.parse before
				// being set on the run.
				this.strategy.setPeriodicity(Periodicite.parse(atts.getValue("value")));
			}
			// Reporting metrics
			else if ("datedebut".equals(qName)) {
				try {
					// From here on, values go into the metrics object returned by getMetrics, so
					// that object must already exist on the run.
					this.strategy.getMetrics().setStartDate(PriceFormats.getDashDateTime().parse(atts.getValue("value")));
				} catch (ParseException e) {
					throw new SAXException("Impossible parser datedebut results " + this.pXml.toString());
				}
			} else if ("datefin".equals(qName)) {
				try {
					this.strategy.getMetrics().setEndDate(PriceFormats.getDashDateTime().parse(atts.getValue("value")));
				} catch (ParseException e) {
					throw new SAXException("Impossible parser datefin results " + this.pXml.toString());
				}
			} else if ("totalbars".equals(qName)) {
				// Integer.parseInt and Double.parseDouble throw NumberFormatException on a missing
				// or malformed attribute, and this code does not turn it into a SAXException.
				this.strategy.getMetrics().setTotalBars(Integer.parseInt(atts.getValue("value")));
			} else if ("totalgain".equals(qName)) {
				this.strategy.getMetrics().setTotalWin(Double.parseDouble(atts.getValue("value")));
			} else if ("totaloss".equals(qName)) {
				this.strategy.getMetrics().setTotalLoss(Double.parseDouble(atts.getValue("value")));
			} else if ("profit".equals(qName)) {
				this.strategy.getMetrics().setNetProfit(Double.parseDouble(atts.getValue("value")));
			} else if ("totalwiningpos".equals(qName)) {
				this.strategy.getMetrics().setWinCount(Integer.parseInt(atts.getValue("value")));
			} else if ("totallosingpos".equals(qName)) {
				this.strategy.getMetrics().setLossCount(Integer.parseInt(atts.getValue("value")));
			} else if ("moywinlose".equals(qName)) {
				this.strategy.getMetrics().setMeanWinLossRatio(Double.parseDouble(atts.getValue("value")));
			} else if ("longwiningpos".equals(qName)) {
				this.strategy.getMetrics().setLongWinCount(Integer.parseInt(atts.getValue("value")));
			} else if ("longlosingpos".equals(qName)) {
				this.strategy.getMetrics().setLongLossCount(Integer.parseInt(atts.getValue("value")));
			} else if ("shortwiningpos".equals(qName)) {
				this.strategy.getMetrics().setShortWinCount(Integer.parseInt(atts.getValue("value")));
			} else if ("shortlosingpos".equals(qName)) {
				this.strategy.getMetrics().setShortLossCount(Integer.parseInt(atts.getValue("value")));
			} else if ("maxgainpos".equals(qName)) {
				this.strategy.getMetrics().setMaxGain(Double.parseDouble(atts.getValue("value")));
			} else if ("maxlosspos".equals(qName)) {
				this.strategy.getMetrics().setMaxLoss(Double.parseDouble(atts.getValue("value")));
			} else if ("maxconswinpos".equals(qName)) {
				this.strategy.getMetrics().setMaxConsecutiveWins(Integer.parseInt(atts.getValue("value")));
			} else if ("maxconslosspos".equals(qName)) {
				this.strategy.getMetrics().setMaxConsecutiveLosses(Integer.parseInt(atts.getValue("value")));
			} else if ("maxbarwinpos".equals(qName)) {
				this.strategy.getMetrics().setMaxPositionWins(Integer.parseInt(atts.getValue("value")));
			} else if ("maxbarlosspos".equals(qName)) {
				this.strategy.getMetrics().setMaxPositionLosses(Integer.parseInt(atts.getValue("value")));
			} else if ("moybarwinpos".equals(qName)) {
				this.strategy.getMetrics().setAveragePositionWins(Integer.parseInt(atts.getValue("value")));
			} else if ("moybarlosspos".equals(qName)) {
				this.strategy.getMetrics().setAveragePositionLosses(Integer.parseInt(atts.getValue("value")));
			} else if ("investcap".equals(qName)) {
				this.strategy.getMetrics().setInvestedCapital(Double.parseDouble(atts.getValue("value")));
			} else if ("totalfrais".equals(qName)) {
				this.strategy.getMetrics().setTotalFees(Double.parseDouble(atts.getValue("value")));
			} else if ("pcgaincum".equals(qName)) {
				this.strategy.getMetrics().setCumulativeGainPercent(Double.parseDouble(atts.getValue("value")));
			} else if ("ddmax".equals(qName)) {
				// These two elements write to the run itself through setCapital and setScore, not
				// to its metrics.
				this.strategy.setCapital(Double.parseDouble(atts.getValue("value")));
			} else if ("yearlyreturnrate".equals(qName)) {
				this.strategy.setScore(Double.parseDouble(atts.getValue("value")));
			} else if ("lastpos".equals(qName)) {
				// ignore
			}
		}
	}

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) {
		// Dropping the buffer makes characters ignore whitespace and text between this end tag and
		// the next start tag.
		this.pXml = null;
	}

	@Override
	public void characters(final char[] buf, final int offset, final int len) {
		// The null check skips text that arrives outside an element, such as before the first
		// start tag.
		if (this.pXml != null) {
			this.pXml.append(buf, offset, len);
		}
	}
}
