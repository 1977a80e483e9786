/*
 * Exports a strategy as a single strax archive holding the strategy file and the files it depends
 * on. export gathers signal names from the strategy file, indicators and conditions from its four
 * rules, and trailing-stop indicators from rules 2 and 3. It then turns them into data-directory
 * paths, archives them and confirms to the user. Indicators and conditions are kept in maps keyed
 * by code and name, so one used by several rules is archived once.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NameSanitizer;
import com.garverel.axialfinance.trading.dialogs.AbstractExportDialog;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.rules.RuleExportDialog;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class StrategyExportDialog extends AbstractExportDialog<Strategy> {

	public StrategyExportDialog(Frame parent, Strategy strategy) {
		super(parent, strategy);
	}

	@Override
	protected String getConfigKey() {
		return "adrepstrat";
	}

	@Override
	protected void export(String strategyDirPath, Strategy strategy) {
		// The archive itself is a STRAX file
		//
		String fileName = "Strat-" + strategy.getLibelle();
		// The archive name is the strategy label prefixed with Strat-, passed through
		// NameSanitizer, with the strax extension appended.
		String strategyFilePath = strategyDirPath + File.separator + NameSanitizer.sanitize(fileName) + "." + "strax";

		// First: get the list of signals from the strategy file
		//
		File strategyFile = StrategyRepository2.getStrategyFile(strategy);
		List<String> signalNames = readPersonalSignals(strategyFile);

		// Then collect all the indicators in the rules...
		//
		Map<String, Indicateur> indicatorMap = collectIndicators(strategy);

		// ...all the conditions in the rules...
		//
		Map<String, com.garverel.axialfinance.trading.condition.Strategy2> conditionMap = collectConditions(strategy);

		// ...and the indicators (if any) involved in rule stops
		//
		addStopIndicators(strategy, indicatorMap);

		// Add all the indicators and the signals...
		//
		List<File> toArchive = new ArrayList<File>();
		for (Indicateur ind : indicatorMap.values()) {
			// Each indicator maps to its XML definition under the indicateurs folder of the data
			// path, named by its code; signals below use the signaux folder the same way.
			File indicateurFile = new File(ContexteBourse.getDataPath(), "indicateurs" + File.separator + ind.getCode() + ".xml");
			toArchive.add(indicateurFile);
		}
		for (String signalName : signalNames) {
			File signalFile = new File(ContexteBourse.getDataPath(), "signaux/" + signalName + ".xml");
			toArchive.add(signalFile);
		}

		// ...and all the conditions
		//
		RuleExportDialog dialog = new RuleExportDialog(null, null);
		for (com.garverel.axialfinance.trading.condition.Strategy2 cond : conditionMap.values()) {
			toArchive.addAll(dialog.getRuleFiles(cond));
		}

		// And then the strategy file itself
		// 
		toArchive.add(strategyFile);

		// Now ready for archiving
		createArchive(strategyFilePath, toArchive);
		JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("word.exported"), Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
	}

	//
	// Private
	//

	private Map<String, Indicateur> collectIndicators(Strategy strategy) {
		Map<String, Indicateur> indicators = new HashMap<String, Indicateur>();
		com.garverel.axialfinance.trading.condition.Strategy2 rule;
		rule = strategy.getRegle(0);
		addIndicator(indicators, rule.getOrder());

		rule = strategy.getRegle(1);
		addIndicator(indicators, rule.getOrder());

		rule = strategy.getRegle(2);
		addIndicator(indicators, rule.getOrder());

		rule = strategy.getRegle(3);
		addIndicator(indicators, rule.getOrder());

		return indicators;
	}
	
	private void addIndicator(Map<String, Indicateur> indicators, Order2 order) {
		// Only LMT and ASD orders carry a price indicator here; of those, only indicators of type
		// 10 or 20 are collected, and any other type is left out of the archive.
		if (order.getOrderType() == OrderType2.LMT || order.getOrderType() == OrderType2.ASD) {
			Indicateur ind = order.getIndicator();
			if (ind.getType() == 10 || ind.getType() == 20) {
				indicators.put(ind.getCode(), ind);
			}
		}
	}
	
	private Map<String, com.garverel.axialfinance.trading.condition.Strategy2> collectConditions(Strategy strategy) {
		Map<String, com.garverel.axialfinance.trading.condition.Strategy2> conditions = new HashMap<String, com.garverel.axialfinance.trading.condition.Strategy2>();
		com.garverel.axialfinance.trading.condition.Strategy2 rule;
		rule = strategy.getRegle(0);
		addCondition(conditions, rule.getOrder());

		rule = strategy.getRegle(1);
		addCondition(conditions, rule.getOrder());

		rule = strategy.getRegle(2);
		addCondition(conditions, rule.getOrder());

		rule = strategy.getRegle(3);
		addCondition(conditions, rule.getOrder());

		return conditions;
	}
	
	/**
	 * Keyed by condition name, so two rules sharing a name archive a single condition.
	 */
	private void addCondition(Map<String, com.garverel.axialfinance.trading.condition.Strategy2> conditions, Order2 order) {
		if (order.getOrderType() == OrderType2.CONDITION) {
			com.garverel.axialfinance.trading.condition.Strategy2 cond = order.getStrategy();
			conditions.put(cond.getName(), cond);
		}
	}
	
	private void addStopIndicators(Strategy strategy, Map<String, Indicateur> indicators) {
		TrailingStop stop;
		// Expects the stop list of rules 2 and 3 to hold a TrailingStop at index 5. An inactive
		// stop adds nothing; an active one adds its indicator without the type filter that
		// addIndicator applies.
		stop = (TrailingStop) strategy.getRegle(2).getOrder().getStops().get(5);
		if (stop.isActive()) {
			indicators.put(stop.getIndicator().getCode(), stop.getIndicator());
		}

		stop = (TrailingStop) strategy.getRegle(3).getOrder().getStops().get(5);
		if (stop.isActive()) {
			indicators.put(stop.getIndicator().getCode(), stop.getIndicator());
		}
	}
}
