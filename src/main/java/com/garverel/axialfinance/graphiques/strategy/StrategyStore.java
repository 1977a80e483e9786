/*
 * Saves each strategy as its own XML file in the data path's strategies folder, and reads back the
 * files of one mode. Files are found by name pattern and read with a SAX parse. writeStrategy
 * replaces the file for a key, and deleteStrategy removes it. The file name comes only from
 * fileOf, so loading, writing and deleting agree on it. The attributes that optionAttributes
 * writes per position are the format the reader sees.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateFormats2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Enregistre chaque stratégie de réplication dans un fichier XML "S.&lt;code&gt;.xml" du dossier
 * strategies des données, relu par {@link StrategyXmlHandler}.
 */
public class StrategyStore {

	/**
	 * The data path is joined to the folder name with no separator, so it is expected to end with
	 * one.
	 */
	private final String directory = ContexteBourse.getDataPath() + "strategies";
	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Ajoute à la table, par code, les stratégies enregistrées du mode donné. Un fichier illisible
	 * est signalé et ignoré.
	 */
	public void loadStrategies(Map<String, Strategy2> strategies, int mode) {
		// The name filter matches the "S.<key>.xml" names built by fileOf. listFiles gives null
		// when the folder does not exist yet, and that case loads nothing.
		File[] files = new File(directory).listFiles((dir, name) -> name.startsWith("S.") && name.endsWith(".xml"));
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				Strategy2 strategy = parseFile(file);
				// A file that yields no strategy, or one of another mode, is skipped. Two files
				// with the same key leave whichever was listed last, and listing order is not
				// specified.
				if (strategy != null && strategy.getMode() == mode) {
					strategies.put(strategy.getKey(), strategy);
				}
			} catch (Exception e) {
				// Catching per file means one unreadable strategy does not stop the others from
				// loading.
				logger.log(Level.WARNING, "Impossible de lire la stratégie " + file, e);
			}
		}
	}

	public void writeStrategy(Strategy2 strategy) throws Exception {
		File dir = new File(directory);
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so a folder that cannot be created shows up as
			// a FileNotFoundException from the stream below.
			dir.mkdirs();
		}
		// This truncates any existing file for the key. The encoding given here must stay the one
		// named in the XML declaration, or the reader decodes the bytes wrongly.
		try (PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileOf(strategy))), true, "ISO-8859-1")) {
			ps.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			ps.println("<strategy>");
			ps.println("  <libelle>" + StringEscapeUtils.escapeXml(strategy.getName()) + "</libelle>");
			ps.println("  <code>" + StringEscapeUtils.escapeXml(strategy.getKey()) + "</code>");
			ps.println("  <mode>" + strategy.getMode() + "</mode>");
			for (Position2 position : strategy.getPositions().values()) {
				ps.println("  <option " + optionAttributes(position) + "/>");
			}
			ps.println("</strategy>");
			// PrintStream swallows write errors, so checkError, which also flushes, is the only
			// way to learn that the file is incomplete. The exception is thrown before
			// try-with-resources closes the stream.
			if (ps.checkError()) {
				throw new IOException("Échec d'écriture de la stratégie " + fileOf(strategy));
			}
		}
	}

	public void deleteStrategy(Strategy2 strategy) {
		File file = fileOf(strategy);
		// A missing file is not an error. A failed delete is only logged, and the stale file would
		// be loaded again on the next loadStrategies.
		if (file.exists() && !file.delete()) {
			logger.warning("Impossible de supprimer " + file);
		}
	}

	private File fileOf(Strategy2 strategy) {
		// The key goes into the file name as is, so characters the file system rejects make both
		// writing and deleting fail.
		return new File(directory, "S." + strategy.getKey() + ".xml");
	}

	/**
	 * Les attributs que lit StrategyXmlHandler ; une valeur hors référentiel décrit aussi son
	 * instrument (bourse, segment, code, type d'option, prix d'exercice, échéance).
	 */
	private String optionAttributes(Position2 position) {
		Stock stock = position.getStock();
		StringBuilder sb = new StringBuilder();
		// Each attribute is written as name="value" followed by a space, for example id="42"
		// qty="3" sens="1".
		attribute(sb, "id", String.valueOf(stock.getId()));
		attribute(sb, "qty", String.valueOf(position.getQuantity()));
		attribute(sb, "sens", String.valueOf(position.getValuation().ordinal()));
		// dateopen is left out entirely when the position has no open date.
		if (position.getOpenDate() != null) {
			attribute(sb, "dateopen", DateFormats2.getDashDate().format(position.getOpenDate()));
		}
		attribute(sb, "price", String.valueOf(position.getEntryPrice()));
		attribute(sb, "pru", String.valueOf(position.getContractSize()));
		attribute(sb, "dividend", String.valueOf(position.getStats().getStatValue()));
		attribute(sb, "rang", String.valueOf(position.getPrecision()));
		attribute(sb, "active", position.isEnabled() ? "1" : "0");
		// Only ids accepted by isUnboundedId get the extra instrument attributes. Other positions
		// carry only the id.
		if (StockClassifier.isUnboundedId(stock.getId())) {
			attribute(sb, "idexc", String.valueOf(stock.getExchange().getId()));
			attribute(sb, "idseg", String.valueOf(stock.getSegment().getId()));
			attribute(sb, "mnemo", stock.getMnemo());
			attribute(sb, "escode", stock.getId("ES"));
			// A stock that is neither CALL nor PUT gets an empty optype.
			attribute(sb, "optype", stock.getOptionType() == OptionType.CALL ? "C" : stock.getOptionType() == OptionType.PUT ? "P" : "");
			// A missing strike is written as "0", and a missing expiry as an empty expir. The
			// expiry is in epoch milliseconds.
			attribute(sb, "strike", stock.getStrike() != null ? String.valueOf(stock.getStrike()) : "0");
			attribute(sb, "expir", stock.getDateExpiration() != null ? String.valueOf(stock.getDateExpiration().getTime()) : "");
		}
		// trim removes the space that attribute leaves after the last attribute.
		return sb.toString().trim();
	}

	private static void attribute(StringBuilder sb, String name, String value) {
		// A null value drops the attribute altogether, while an empty string still writes name="".
		if (value != null) {
			sb.append(name).append("=\"").append(StringEscapeUtils.escapeXml(value)).append("\" ");
		}
	}

	private Strategy2 parseFile(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			StrategyXmlHandler handler = new StrategyXmlHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Pas de DOCTYPE : bloque les entités externes
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, handler);
			// The handler may return null. loadStrategies skips that case.
			return handler.getStrategy();
		}
	}
}
