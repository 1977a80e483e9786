package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.condition.Strategy2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores each screening tableau in its own XML properties file, "tableaux/&lt;name&gt;.xml" in the
 * data folder: its name, title, the codes of its rules and their weights. The screening results
 * (the stock rows) are not stored; they are computed again by each screening.
 */
public class TableauPersistence {

	private static final String SEPARATOR = ",";

	private final Logger logger = Logger.getLogger(getClass().getName());
	private final File directory = new File(ContexteBourse.getDataPath(), "tableaux");

	/** Reads every stored tableau into the map, keyed by name; rules that no longer exist are left out. */
	public void load(Map<String, RuleSettings> tableaux) {
		// listFiles gives null when the folder does not exist yet or cannot be read, which simply
		// means no stored tableau.
		File[] files = directory.listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null) {
			return;
		}
		for (File file : files) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.loadFromXML(in);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Impossible de lire le tableau " + file, e);
				// An unreadable file is skipped, so the other tableaux still load.
				continue;
			}
			RuleSettings tableau = new RuleSettings(props.getProperty("name"), props.getProperty("title"));
			// Signals start empty because results are never stored and each screening computes
			// them again.
			tableau.setSignals(new ArrayList<>());
			List<Strategy2> rules = new ArrayList<>();
			List<Integer> weights = new ArrayList<>();
			String[] codes = split(props.getProperty("rules"));
			String[] values = split(props.getProperty("weights"));
			// The same index i reads both arrays, so each weight stays with its rule even when a
			// rule is dropped. With rules "3,7,9", weights "2,5" and rule 7 gone, this gives rules
			// 3 and 9 with weights 2 and 1.
			for (int i = 0; i < codes.length; i++) {
				Strategy2 rule = RuleRegistry.getInstance().getRule(codes[i]);
				if (rule != null) {
					rules.add(rule);
					weights.add(i < values.length ? Integer.valueOf(values[i]) : Integer.valueOf(1));
				}
			}
			tableau.setRules(rules);
			// The codes list holds the weights, and save reads it back as weights.
			tableau.setCodes(weights);
			tableaux.put(tableau.getName(), tableau);
		}
	}

	/** Writes the tableau's file. */
	public void save(RuleSettings tableau) {
		Properties props = new Properties();
		props.setProperty("name", tableau.getName());
		// Properties does not accept null values, so a missing title is written as an empty
		// string.
		props.setProperty("title", tableau.getTitle() != null ? tableau.getTitle() : "");
		List<String> codes = new ArrayList<>();
		for (Strategy2 rule : tableau.getRules()) {
			codes.add(rule.getName());
		}
		List<String> weights = new ArrayList<>();
		for (Integer weight : tableau.getCodes()) {
			weights.add(String.valueOf(weight));
		}
		// load splits on the same separator, so a rule code must never contain a comma.
		props.setProperty("rules", String.join(SEPARATOR, codes));
		props.setProperty("weights", String.join(SEPARATOR, weights));
		// The folder may not exist before the first save.
		directory.mkdirs();
		try (OutputStream out = new FileOutputStream(fileOf(tableau))) {
			props.storeToXML(out, "tableau");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Impossible d'enregistrer le tableau " + tableau.getName(), e);
		}
	}

	/** Rewrites the tableau's file. */
	public void update(RuleSettings tableau) {
		// The whole file is written again, the same as a first save.
		save(tableau);
	}

	/** Deletes the tableau's file. */
	public void delete(RuleSettings tableau) {
		File file = fileOf(tableau);
		// A file that is already gone is not an error.
		if (file.exists() && !file.delete()) {
			logger.warning("Impossible de supprimer le tableau " + file);
		}
	}

	private File fileOf(RuleSettings tableau) {
		// Two tableaux with the same name share one file.
		return new File(directory, tableau.getName() + ".xml");
	}

	private static String[] split(String value) {
		// "".split would give one empty code, so an empty or missing value is turned into no codes
		// at all.
		return value == null || value.isEmpty() ? new String[0] : value.split(SEPARATOR);
	}
}
