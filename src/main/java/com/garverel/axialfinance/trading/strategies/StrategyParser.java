/*
 * Builds a Strategy from an XML document as a SAX handler. startElement creates objects for
 * opening tags and tracks the rule, condition node and signal being filled; endElement reads
 * element text, pops the condition stack and clears that state; characters gathers the text in
 * between. Tags must nest as strategy, then regle, then ET or OU, then signal, then param or
 * periodicite, because each handler uses the object its enclosing tag set up. After parsing,
 * getStrategy returns the result, or null if no strategy tag was seen.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalUtils;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.OrNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.strategies.exits.CloseTimeExit;
import com.garverel.axialfinance.trading.strategies.exits.RangeStop;
import com.garverel.axialfinance.trading.strategies.exits.StopBreakeven;
import com.garverel.axialfinance.trading.strategies.exits.StopLossMax;
import com.garverel.axialfinance.trading.strategies.exits.StopProfitMax;
import com.garverel.axialfinance.trading.strategies.exits.TimeExit;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Stop;
import com.garverel.broker.portfolio.PositionType;

import java.text.ParseException;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StrategyParser extends DefaultHandler {

	private Strategy strategy;
	private Strategy2 currentRule;
	private CompositeConditionNode currentCondition;
	private Signal2 currentSignal;
	/**
	 * Text of the current element; reset on every start tag and nulled on every end tag, so only
	 * the text of leaf elements such as date, libelle and origine is complete.
	 */
	private StringBuilder text;
	/**
	 * Maps a stored signal code to the code to look up; codes without an entry are used unchanged.
	 */
	private Map<String, String> codeAliases;
	
	public StrategyParser(Map<String, String> codeAliases) {
		this.codeAliases = codeAliases;
	}
	
	public Strategy getStrategy() {
		return strategy;
	}
	
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) throws SAXException {
		text = new StringBuilder();
		// Each branch handles one tag name; other tags only reset the text buffer.
		if("strategy".equals(tag))
			strategy = new Strategy();
		else if("regle".equals(tag)) {
			try {
				// The rule kind comes from the type attribute; the optional reglement attribute is
				// an index into PositionType.values().
				currentRule = new Strategy2(Integer.parseInt(attributes.getValue("type")));
				if(attributes.getValue("reglement") != null)
					currentRule.setAccountType(PositionType.values()[Integer.parseInt(attributes.getValue("reglement"))]);
				strategy.setRegle(currentRule);
			} catch(NumberFormatException e) {
				throw new SAXException("Impossible parser id regle strategy");
			}
		} else if("ET".equals(tag) || "OU".equals(tag)) {
			CompositeConditionNode node = "ET".equals(tag) ? new AndCondition() : new OrNode();
			if("true".equals(attributes.getValue("disabled")))
				node.setDeactivated(true);
			// The first condition of a rule becomes its root; nested ones are attached under the
			// current node, which then becomes the new current node until its end tag.
			if(currentCondition == null)
				currentRule.setParent(node);
			else
				currentCondition.addChild(node);
			currentCondition = node;
		} else if("signal".equals(tag)) {
			String signalCode = attributes.getValue("code");
			// Resolves an alias first; the error message still quotes the code as written in the
			// file.
			if(codeAliases.get(signalCode) != null) {
				signalCode =codeAliases.get(signalCode); 
			}
			Signal3 signal = ContexteBourse.getSignalFactory().getSignal(signalCode);
			if(signal == null)
				throw new SAXException("Signal strategy inconnu " + attributes.getValue("code"));
			currentSignal = new Signal2(signal);
			if("true".equals(attributes.getValue("disabled")))
				currentSignal.setDisabled(true);
			currentCondition.addChild(currentSignal);
		} else if("param".equals(tag)) {
			String name = attributes.getValue("name");
			String value = attributes.getValue("value");

			ParamType type = ParamType.fromCode(attributes.getValue("type"));

			// Created before the type branches, so any param kind can carry a variator; it is
			// attached only when non-null, after the value is stored.
			IndicatorSequence variator = strategy.createVariateur(attributes.getValue("variat"), name);

			
			Object v = null;
			// Each branch stores a canonical value: price and moving-average params accept an
			// index or a name and are stored as an index, units fall back to DEVISE when not
			// numeric, stock-like params keep the raw string and all others become a double.
			if(ParamType.PRIX == type) {
				if (SignalUtils.hasPriceTypeParams(currentSignal.getDefinition())) {
					// For signals whose definition has price-type params, a name starting with
					// type is renamed, e.g. typeA becomes PrixA.
					name = normalizeParamName(name);
				}
				// keep both number or PriceType value
				try {
					int i = Integer.parseInt(value);
					v = PriceField.fromIndex(i).getIndex();
				} catch(NumberFormatException ex) {
					v = PriceField.fromIndex(IndicatorParams.priceTypeCode(value)).getIndex();
				}
			} else if(ParamType.MOVAVER == type) {
				// keep both number or MovingAverageType value
				try {
					int i = Integer.parseInt(value);
					v = MovingAverageType.fromIndex(i).getIndex();
				} catch(NumberFormatException ex)  {
					v = MovingAverageType.fromIndex(IndicatorParams.movingAverageCode(value)).getIndex();
				} 
			} else if(ParamType.UNITE == type) {
				try {
					int i = Integer.parseInt(value);
					v = PriceUnit.values()[i].ordinal();
				} catch(NumberFormatException ex) {
					v = PriceUnit.DEVISE.ordinal();
				}
			} else if(type.isStockLike()) { // stocklike
				v = value;
			} else {
				v = NumberParser.parseDouble(value);
			}
			
			currentSignal.getParameters().put(name, v);
			
			if(variator != null) {
				currentSignal.getParameters().setVariateur(name, variator);
			}
		} else if("modalities".equals(tag)) {
			strategy.setModalites(parseModalites(attributes));
		} else if("ordre".equals(tag)) {
			currentRule.setOrder(parseOrdre(attributes));
		} else if("stop".equals(tag)) {
			parseStop(currentRule, attributes);
		} else if("periodicite".equals(tag)) {
			try {
				// Any failure in reading the code, such as a missing pipe or a non-numeric part,
				// is reported as an unknown periodicity.
				currentSignal.setPeriodicite(parsePeriodicite(attributes.getValue("code")));
			} catch(Exception ex) {
				ex.printStackTrace();
				throw new SAXException("Signal periodicite inconnu " + attributes.getValue("code"));
			}
		}
	}
	
	public void endElement(String namespaceURI, String localName, String tag) throws SAXException {
		if("date".equals(tag)) {
			try {
				// Parsed with the dashed date format; text that does not match stops parsing with
				// the strategy label in the message.
				strategy.setDate(PriceFormats.getDashDate().parse(text.toString()));
			} catch(ParseException e) {
				throw new SAXException("Impossible parser date strategy " + strategy.getLibelle() + "  " + text.toString());
			}
		} else if("libelle".equals(tag)) {
			strategy.setLibelle(text.toString());
		} else if("origine".equals(tag)) {
			try {
				int origine = Integer.parseInt(text.toString());
				// Only 0 and 1 are kept; any other number, such as 5 or -1, is stored as 2.
				if(origine == 0 || origine == 1)
					strategy.setOrigine(origine);
				else
					strategy.setOrigine(2);
			} catch(NumberFormatException e) {
				throw new SAXException("Impossible parser origine strategy");
			}
		} else if("regle".equals(tag)) {
			// Clearing the condition here makes the next rule start a new root instead of nesting
			// into the previous rule's tree.
			currentRule = null;
			currentCondition = null;
		} else if("strategy".equals(tag)) {
			// The origine element has been read by now, so rules 0 to 3 all get the parsed origin
			// as their mode.
			strategy.getRegle(0).setMode(strategy.getOrigine());
			strategy.getRegle(1).setMode(strategy.getOrigine());
			strategy.getRegle(2).setMode(strategy.getOrigine());
			strategy.getRegle(3).setMode(strategy.getOrigine());
		} else if("ET".equals(tag) || "OU".equals(tag)) {
			// Steps back to the enclosing node; after the root closes, the regle end tag resets
			// the state anyway.
			currentCondition = (CompositeConditionNode)currentCondition.getParent();
		} else if("signal".equals(tag)) {
			currentSignal = null;
		}
		text = null;
	}
	
	public void characters(char[] ch, int start, int length) {
		if(text !=null ) {
			text.append(ch, start, length);
		}	
	}
	
	private StrategyModalities parseModalites(Attributes attributes)  throws SAXException {
		StrategyModalities modalites = new StrategyModalities();
		try {
			// A missing integer attribute makes Integer.parseInt throw NumberFormatException,
			// which is rethrown as SAXException; ismin and ismax count as set only when exactly
			// true.
			modalites.setMode(Integer.parseInt(attributes.getValue("trmode")));
			modalites.setCashLimit(Double.parseDouble(attributes.getValue("mcap")));
			modalites.setPriceLimit(Double.parseDouble(attributes.getValue("trval")));
			modalites.setLotSize(Integer.parseInt(attributes.getValue("qtytr")));
			modalites.setUseTimeLimit("true".equals(attributes.getValue("ismin")));
			modalites.setTimeLimit(Integer.parseInt(attributes.getValue("mintr")));
			modalites.setUseLossLimit("true".equals(attributes.getValue("ismax")));
			modalites.setLossLimit(Integer.parseInt(attributes.getValue("maxpos")));
			modalites.setIndicator(ContexteBourse.getIndicateurFactory().getIndicateur(attributes.getValue("as_indic")));
		} catch(NumberFormatException e) {
			throw new SAXException("Impossible parser madalities strategy :" + strategy.getLibelle());					
		}
		return modalites;
	}
	
	private Order2 parseOrdre(Attributes attributes) throws SAXException {
		Order2 ordre = new Order2();

		OrderAction action = null;
		// Rule kinds 0 to 3 map to open long, open short, close long and close short; any other
		// kind leaves the action null.
		switch(currentRule.getKind()) {
		case 0:
			action = OrderAction.OPEN_LONG;
			break;
		case 1:
			action = OrderAction.OPEN_SHORT;
			break;
		case 2:
			action = OrderAction.CLOSE_LONG;
			break;
		case 3:
			action = OrderAction.CLOSE_SHORT;
			break;
		default:
			break;
		}
		ordre.setAction(action);

		try {
			ordre.setOrderType(OrderType2.fromCode(Integer.parseInt(attributes.getValue("mode"))));
			ordre.setPriceSource(PriceField.fromIndex(Integer.parseInt(attributes.getValue("prix"))));
			// The regle attribute is kept both as note text and as the key for looking up the rule
			// in the registry.
			ordre.setNote(attributes.getValue("regle"));
			ordre.setStrategy(RuleRegistry.getInstance().getRule(attributes.getValue("regle")));
			ordre.setIndicator(ContexteBourse.getIndicateurFactory().getIndicateur(attributes.getValue("indic")));
			ordre.setRetries(Integer.parseInt(attributes.getValue("delay")));
			ordre.setMultiplier(Integer.parseInt(attributes.getValue("valid")));
			ordre.setAttempts(Integer.parseInt(attributes.getValue("typefee")));
			ordre.setStopLimit(Double.parseDouble(attributes.getValue("fee")));		
		} catch(NumberFormatException e) {
			throw new SAXException("Impossible parser ordre strategy :" + strategy.getLibelle() + "  " + currentRule.getKind());
		}
		return ordre;
	}
	
	private void parseStop(Strategy2 correspondingRegle, Attributes attributes) throws SAXException {
		// Stops are ignored for rules where isFirstKind() is true.
		if(correspondingRegle.isFirstKind())
			return;
			
		Order2 ordre = correspondingRegle.getParams();

		int id = Integer.parseInt(attributes.getValue("id"));
		boolean enabled = "true".equals(attributes.getValue("active"));
		
		Stop stop = null;
		
		// Each id from 1 to 7 builds one exit type and stores it under that id in the order's stop
		// map, so a repeated id replaces the earlier stop; any other id ends parsing with an
		// error.
		switch(id) {
		case 1:
			stop = new TimeExit();
			stop.setPriority(Integer.parseInt(attributes.getValue("periode")));
			ordre.getStops().put(1, stop);
			break;
		case 2:
			stop = new CloseTimeExit();
			ordre.getStops().put(2, stop);
			break;
		case 3:
			stop = new StopLossMax();
			stop.setValueType(Integer.parseInt(attributes.getValue("typevalue")));
			stop.setValue(Double.parseDouble(attributes.getValue("value")));
			ordre.getStops().put(3, stop);
			break;
		case 4:
			stop = new StopProfitMax();
			stop.setValueType(Integer.parseInt(attributes.getValue("typevalue")));
			stop.setValue(Double.parseDouble(attributes.getValue("value")));
			ordre.getStops().put(4, stop);
			break;
		case 5:
			stop = new TrailingStop();
			stop.setIndicator(ContexteBourse.getIndicateurFactory().getIndicateur(attributes.getValue("code")));
			ordre.getStops().put(5, stop);
			break;
		case 6:
			stop = new StopBreakeven();
			stop.setValueType(Integer.parseInt(attributes.getValue("typevalue")));
			stop.setValue(Double.parseDouble(attributes.getValue("value")));
			ordre.getStops().put(6, stop);
			break;
		case 7:
			stop = new RangeStop();
			stop.setValueType(Integer.parseInt(attributes.getValue("typevalue")));
			stop.setValue(Double.parseDouble(attributes.getValue("value")));
			stop.setPriority(Integer.parseInt(attributes.getValue("periode")));
			ordre.getStops().put(7, stop);
			break;
		default:
			break;
		}

		// A stop is active only when its active attribute is exactly true.
		if(stop != null)
			stop.setActive(enabled);
		else
			throw new SAXException("Impossible initialiser stop :" + strategy.getLibelle() + "/" + correspondingRegle.getKind() + "/" + id);
	}
	
	private Periodicite parsePeriodicite(String code) {
		// The code holds two integers separated by a pipe, e.g. 1|5 becomes Periodicite.of(1, 5).
		String [] s = code.split("\\|");
		return Periodicite.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
	}

	private String normalizeParamName(String name) {
		// The prefix check is case-insensitive and the rest keeps its case: TypeHigh becomes
		// PrixHigh, while a name such as types becomes Prixs.
		if (name.isEmpty()) {
			return name;
		}
		if (name.toLowerCase().startsWith("type")) {
			return "Prix" + name.substring(4);
		}
		return name;
	}
}
