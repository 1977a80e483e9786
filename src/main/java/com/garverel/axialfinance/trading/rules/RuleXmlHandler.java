/*
 * Rebuilds a rule from exported XML through SAX callbacks: "regle" creates the rule, "ET"/"OU"
 * open nested groups, and "signal" adds a signal to the open group. "param" and "periodicite" then
 * configure that current signal. State is carried between callbacks: text buffers character data
 * for the element being read, and currentGroup walks the nesting through parent links. The labels
 * map gathers per-language names that decide the tag when "regle" closes. A "regle" element must
 * come before anything that touches the rule, and a group must enclose every signal.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.OrNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalUtils;
import com.garverel.broker.portfolio.PositionType;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that rebuilds a {@link Strategy2} tree from an exported strategy
 * XML document.
 */
public class RuleXmlHandler extends DefaultHandler {

	/**
	 * Text signal id mapping.
	 */
	private Map<String, String> parameterMap;

	/**
	 * Accumulated character data for the current element.
	 */
	private StringBuilder text;

	/**
	 * The rule being constructed.
	 */
	private Strategy2 rule;

	/**
	 * Current composite (group) condition node.
	 */
	private CompositeConditionNode currentGroup;

	/**
	 * Current signal node.
	 */
	private Signal2 currentSignal;

	/**
	 * Collected labels keyed by language code.
	 */
	private Map<String, String> labels = new LinkedHashMap<>();

	/**
	 * Language code of the current label.
	 */
	private String labelLang;

	public RuleXmlHandler(Map<String, String> parameterMap) {
		this.parameterMap = parameterMap;
	}

	public Strategy2 getRule() {
		return rule;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		// The buffer is reset at every start tag and nulled at every end tag, so it holds only the
		// text read since the latest start tag.
		text = new StringBuilder();
		if ("regle".equals(name)) {

			labels.clear();

			try {
				// "type" is required: a missing or non-numeric value makes Integer.parseInt throw
				// NumberFormatException, which is rethrown as SAXException.
				rule = new Strategy2(Integer.parseInt(attrs.getValue("type")));
				if (attrs.getValue("reglement") != null) {
					// "reglement" is an ordinal into PositionType, e.g. "1" selects the second
					// constant; an out-of-range index is not caught here.
					rule.setAccountType(PositionType.values()[Integer.parseInt(attrs.getValue("reglement"))]);
				}
			} catch (NumberFormatException e) {
				throw new SAXException("Impossible parser id regle strategy");
			}
		} else if ("libelle".equals(name)) {

			labelLang = attrs.getValue("lang");

		} else if ("ET".equals(name) || "OU".equals(name)) {

			CompositeConditionNode group = "ET".equals(name) ? new AndCondition() : new OrNode();
			if ("true".equals(attrs.getValue("disabled"))) {
				group.setDeactivated(true);
			}

			// The first group becomes the rule root; later groups nest under whichever group is
			// currently open.
			if (currentGroup == null) {
				rule.setRoot(group);
			} else {
				currentGroup.addChild(group);
			}
			currentGroup = group;
		} else if ("signal".equals(name)) {

			String code = attrs.getValue("code");
			// Codes found in parameterMap are replaced by their mapped value; other codes are
			// looked up unchanged.
			if(parameterMap.get(code)!=null) {
				code = parameterMap.get(code);
			}
			Signal3 def = ContexteBourse.getSignalFactory().findSignal(code);
			if (def == null) {
				throw new SAXException("Signal strategy inconnu " + attrs.getValue("code"));
			}
			currentSignal = new Signal2(def);
			if ("true".equals(attrs.getValue("disabled"))) {
				currentSignal.setDeactivated(true);
			}
			// Requires an enclosing ET/OU group, since currentGroup is used without a check.
			currentGroup.addChild(currentSignal);
		} else if ("param".equals(name)) {
			String pname = attrs.getValue("name");
			String pvalue = attrs.getValue("value");

			ParamType type = ParamType.fromCode(attrs.getValue("type"));

			Object p;
			// Price values may be a numeric index or a name converted by
			// IndicatorParams.priceTypeCode; either way the stored value is the PriceField index.
			if (ParamType.PRIX == type) {

				if (SignalUtils.isPriceSignal( currentSignal.getDefinition() )) {
					// For price signals, a name starting with "type" in any case gets "Prix" in
					// place of those four letters, e.g. "Type2" becomes "Prix2".
					if (!pname.isEmpty() && pname.toLowerCase().startsWith("type")) {
						pname = "Prix" + pname.substring(4);
					}
				}

				try {
					int index = Integer.parseInt(pvalue);
					p = PriceField.fromIndex(index).getIndex();
				}
				catch(NumberFormatException e) {
					p = PriceField.fromIndex( IndicatorParams.priceTypeCode(pvalue) ).getIndex();
				}
			} else if (ParamType.MOVAVER == type) {
				try {
					p = MovingAverageType.fromIndex(Integer.parseInt(pvalue)).getIndex();
				} catch (NumberFormatException e) {
					p = MovingAverageType.fromIndex(IndicatorParams.movingAverageCode(pvalue)).getIndex();
				}
			} else if (ParamType.UNITE == type) {
				try {
					// Unit values are PriceUnit ordinals; non-numeric text falls back to DEVISE.
					p = PriceUnit.values()[Integer.parseInt(pvalue)].ordinal();
				}
				catch(NumberFormatException e) {
					p = PriceUnit.DEVISE.ordinal();
				}
			} else if(type.isStockLike()) {
				p = pvalue;
			} else {
				p = NumberParser.parseDouble(pvalue);
			}
			currentSignal.getParams().put(pname, p);
		} else if ("periodicite".equals(name)) {

			try {
				// The code has the form "a|b", e.g. "1|5" gives Periodicite.of(1, 5). Any
				// exception, such as a missing part, a non-number or no current signal, is
				// rethrown as SAXException.
				Periodicite periodicite = parsePeriodicity(attrs.getValue("code"));
				currentSignal.setPeriodicite(periodicite);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SAXException("Signal periodicite inconnu " + attrs.getValue("code"));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("date".equals(name)) {
			try {
				rule.setDate(PriceFormats.getDashDate().parse(text.toString()));
			} catch (ParseException e) {
				throw new SAXException("Impossible parser date strategy " + rule.getTag() + "  " + text.toString());
			}
		} else if ("libelle".equals(name)) {

			// A label without a language sets the tag at once; language-tagged labels wait in the
			// map until the rule closes.
			if (labelLang == null || labelLang.trim().isEmpty()) {
				rule.setTag(text.toString());
			}
			else {
				labels.put(labelLang, text.toString());
			}
			labelLang = null;

		} else if ("origine".equals(name)) {
			try {
				int origine = Integer.parseInt(text.toString());
				// Origins 0 and 1 become the mode; any other integer, e.g. 5, becomes mode 2,
				// which the file importer rejects.
				if (origine == 0 || origine == 1) {
					rule.setMode(origine);
				} else {
					rule.setMode(2);
				}
			} catch (NumberFormatException e) {
				throw new SAXException("Impossible parser origine strategy");
			}
		} else if ("ET".equals(name) || "OU".equals(name)) {
			// Closing a group restores its parent as the current group.
			currentGroup = (CompositeConditionNode) currentGroup.getParent();
		} else if ("signal".equals(name)) {
			currentSignal = null;
		} else if ("regle".equals(name)) {


			// Reset so that another "regle" in the same stream starts a new root.
			currentGroup = null;

			// Language labels are applied last, so they override a tag set earlier by an
			// unlabelled libelle.
			if(!labels.isEmpty()) {
				applyLabel(rule, labels);
			}

		}
		else if ("comment".equals(name)) {
			rule.setDescription(text.toString());
		}
		// While text is null, characters() drops data until the next start tag.
		text = null;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	private Periodicite parsePeriodicity(String code) {
		// The pipe is escaped because split takes a regex, where a bare "|" means alternation.
		String[] items = code.split("\\|");
		return Periodicite.of(Integer.parseInt(items[0]), Integer.parseInt(items[1]));
	}

	private void applyLabel(Strategy2 rule, Map<String, String> labels) {
		// Falls back from the locale's language to "en", then to the first label inserted, which
		// LinkedHashMap keeps in order. The caller passes only non-empty maps, so next() always
		// finds an element.
		String lang = ContexteBourse.getLocale().getLanguage();
		String label = labels.get(lang);
		if(label == null) {
			// on va afficher par défaut en anglais
			label = labels.get("en");
			if(label == null) {
				label = labels.values().iterator().next();
			}
		}
		rule.setTag(label);
	}


}
