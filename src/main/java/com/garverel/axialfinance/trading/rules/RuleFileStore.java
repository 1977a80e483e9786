/*
 * Stores trading rules as one XML file per rule in the strategies folder under the data path,
 * reading them with a SAX handler and writing them line by line with a PrintWriter. loadRules
 * scans that folder and keeps only names of the form R.<integer>.xml. Each kept file passes
 * through readRule and parseRule, which return null rather than throw on failure. Writing walks
 * the condition tree recursively. The shared indent field carries the current depth between
 * writeRuleTree, writeChildren and writeSignal, so two writes running at once on one instance
 * would mix their indentation.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commun.i18n.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;

public class RuleFileStore {

	/**
	 * Current indentation in spaces. It is reset to 0 for each rule and raised by indentStep
	 * around every nested element.
	 */
	private int indent;

	private int indentStep = 2;

	private Logger logger = Logger.getLogger(this.getClass().getName());

	private File rulesDirectory;

	public RuleFileStore() {
		rulesDirectory = new File(ContexteBourse.getDataPath(),
				"strategies");
	}

	/** Load all rules one file per rule, from disk. */
	public void loadRules(Map<String, Strategy2> rules) {
		File[] rulesFiles = rulesDirectory.listFiles();

		if (rulesFiles != null) {
			for (File rulesFile : rulesFiles) {
				String name = rulesFile.getName();

				if (!isRuleFileName(name))
					continue;

				// The code is the text between "R." and ".xml", so "R.12.xml" gives "12".
				// parseRule makes it the rule's name, and the map is keyed by that name.
				String code = name.substring(2, name.indexOf(".xml"));

				Strategy2 rule = readRule(code, rulesFile, new HashMap<String, String>());

				if (rule != null) {
					rules.put(rule.getName(), rule);
				} else {
					logger.warning("Regle null dans file " + name);
				}
			}
		}
	}

	/**
	 * Accepts only names that are at least 7 characters long, start with "R.", end with ".xml" and
	 * have an int in between. "R.5.xml" passes at exactly 7 characters, while "R.x1.xml" is logged
	 * and rejected.
	 */
	private boolean isRuleFileName(String filename) {
		if (filename.length() < 7 || !filename.startsWith("R.")
				|| !filename.endsWith(".xml"))
			return false;

		String code = filename.substring(2, filename.indexOf(".xml"));

		try {
			Integer.parseInt(code);
			return true;
		} catch (NumberFormatException e) {
			logger.info("Code de la regle en m\u00e9moire incorect : " + code);
			return false;
		}
	}

	/**
	 * Builds an unsaved rule with a fresh code from RuleFiles, the current date, an empty
	 * description, a placeholder tag made from the localized rule label, mode 0 and an empty AND
	 * root. Nothing is written to disk here.
	 */
	public Strategy2 createRule() {
		Strategy2 rule = new Strategy2(0);
		rule.setName(RuleFiles.newRuleCode());
		rule.setDate(new Date());
		rule.setDescription("");
		rule.setTag("... " + Messages.getLocalizedString("lib.rule.name") + " ...");
		rule.setMode(0);
		rule.setRoot(new AndCondition());
		return rule;
	}

	public Strategy2 copyRule(Strategy2 source) {
		File sourceFile = RuleFiles.getRuleFile(source);
		// The copy is re-read from the source's file, not the in-memory rule, so unsaved edits are
		// not copied; a missing or unreadable file makes this method return null.
		Strategy2 copy = readRule(source.getName(), sourceFile, new HashMap<String, String>());
		if (copy == null)
			return null;
		copy.setName(RuleFiles.newRuleCode());
		copy.setTag(nextCopyName(source.getTag()));
		return copy;
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened. Parse errors also end as
	 * null through parseRule. properties is handed to the XML handler.
	 */
	public Strategy2 readRule(String name, File file, Map<String, String> properties) {
		Strategy2 rule = null;

		try (FileInputStream inputStream = new FileInputStream(file)){
			rule = parseRule(name, inputStream, properties);
		} catch (IOException ex) {
			logger.log(Level.WARNING,
					"Impossible de lire le fichier regle " + file, ex);
		}

		return rule;
	}

	public Strategy2 parseRule(String name, InputStream inputStream, Map<String, String> properties) {
		RuleXmlHandler rulesHandler = new RuleXmlHandler(properties);

		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Les fichiers de règles ne doivent pas charger d'entités externes
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = parserFactory.newSAXParser();

			parser.parse(inputStream, rulesHandler);
			Strategy2 rule = rulesHandler.getRule();

			// The name is never taken from the XML. The caller supplies it, from the file name or
			// from the source rule.
			if (rule != null)
				rule.setName(name);

			return rule;
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Impossible de lire le fichier regle " + name, ex);
		}

		return null;
	}

	/**
	 * Write failures are only logged, so the caller sees no error. writeRule is the variant that
	 * throws.
	 */
	public void saveRule(Strategy2 rule) {
		try {
			writeRule(rule);
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Impossible d'\u00e9crire le fichier de la regle " + rule.getTag(),
					ex);
		}
	}

	/**
	 * Efface le fichier associé à une règle.
	 */
	public void deleteRule(Strategy2 rule) {
		File sourceFile = RuleFiles.getRuleFile(rule);
		if (sourceFile.exists()) {
			sourceFile.delete();
		}
	}

	/**
	 * Builds a copy's tag. If "Copy(" appears after the first character and is followed by a
	 * number, that number is incremented and any text after ")" is dropped, so "Trend Copy(2)"
	 * becomes "Trend Copy(3)". Otherwise " Copy(1)" is appended, so "Trend" becomes "Trend
	 * Copy(1)" and "A Copy(x)" is logged and becomes "A Copy(x) Copy(1)".
	 */
	public String nextCopyName(String source) {
		int ind = source.indexOf("Copy(");

		if (ind > 0) {
			try {
				String substring = source.substring(ind + 5);
				int ind2 = substring.indexOf(")");
				int count = Integer.parseInt(substring.substring(0, ind2));
				return source.substring(0, ind) + "Copy(" + (count + 1) + ")";
			} catch (NumberFormatException nfe) {
				logger.log(Level.SEVERE, nfe.getMessage(), nfe);
			}
		}

		return source + " Copy(1)";
	}

	/**
	 * Overwrites the rule's file with the XML header, then a regle element carrying the kind and
	 * the account type's ordinal. Inside it come the date, the escaped tag, the mode, the escaped
	 * description and the condition tree.
	 */
	public void writeRule(Strategy2 rule) throws IOException {
		File nextFile = RuleFiles.getRuleFile(rule);

		try (PrintWriter pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(nextFile)))){
			pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			pw.println("<regle type=\"" + rule.getKind() + "\" reglement=\""
					+ rule.getAccountType().ordinal() + "\">");
			pw.println("<date>" + PriceFormats.getDashDate().format(rule.getDate())
					+ "</date>");
			pw.println("<libelle>" + StringEscapeUtils.escapeXml(rule.getTag()) + "</libelle>");
			pw.println("<origine>" + rule.getMode() + "</origine>");
			pw.println("<comment>" + StringEscapeUtils.escapeXml(rule.getDescription()) + "</comment>");
			writeRuleTree(pw, rule);
			pw.println("</regle>");
		}
	}

	/**
	 * Starts the tree at depth 0 with the root element. The root, every composite and every signal
	 * carry disabled="true" only when deactivated.
	 */
	private void writeRuleTree(PrintWriter pw, Strategy2 rule) {
		indent = 0;
		CompositeConditionNode root = rule.getRoot();
		String disabled = root.isDeactivated() ? " disabled=\"true\"" : "";
		pw.println(indentation(indent) + "<" + root.getCode() + disabled + ">");
		writeChildren(pw, root);
		pw.println(indentation(indent) + "</" + root.getCode() + ">");
	}

	/**
	 * Each child is written one indentStep deeper than its parent, and the step is undone
	 * afterwards so siblings share a depth. Children that are neither signals nor composites are
	 * skipped.
	 */
	private void writeChildren(PrintWriter pw, CompositeConditionNode composite) {
		for (ConditionNode child : composite.getChildren()) {
			indent += indentStep;

			if (child instanceof Signal2) {
				//Writer le bloc signal
				writeSignal(pw, (Signal2) child);
			} else if (child instanceof CompositeConditionNode) {
				// Ecriture du code du node
				String disabled = child.isDeactivated() ? " disabled=\"true\"" : "";
				pw.println(indentation(indent) + "<" + child.getCode() + disabled + ">");
				writeChildren(pw, (CompositeConditionNode) child);
				pw.println(indentation(indent) + "</" + child.getCode() + ">");
			}

			indent -= indentStep;
		}
	}

	/**
	 * Writes one param element per parameter declared by the signal's definition, in the
	 * definition's order. Each value is looked up by key in the signal's own parameters.
	 */
	private void writeSignal(PrintWriter pw, Signal2 signal) {
		String disabled = signal.isDeactivated() ? " disabled=\"true\"" : "";
		pw.println(indentation(indent) + "<signal code=\"" + signal.getCode() + "\""+disabled+">");
		Parametres params = signal.getParametres();

		for (Parameter p : signal.getDefinition().getParameters()) {
			String key = p.getKey();
			String type = p.getType().getCode();
			Object value = params.get(key);
			indent += indentStep;
			pw.println(indentation(indent) + "<param name=\"" + key
					+ "\" value=\"" + value + "\" type=\"" + type + "\"/>");
			indent -= indentStep;
		}

		// The periodicity is written as one code attribute, with the unit and the duration joined
		// by a pipe.
		if (signal.getPeriodicite() != null) {
			indent += indentStep;
			pw.println(indentation(indent) + "<periodicite code=\""
					+ signal.getPeriodicite().getUnite() + "|"
					+ signal.getPeriodicite().getDuree() + "\"></periodicite>");
			indent -= indentStep;
		}

		pw.println(indentation(indent) + "</signal>");
		if(signal.getCode().length()<3)logger.info("Attention record signal d'une r\u00e8gle avec code = "+signal.getCode());
	}

	/**
	 * Returns num spaces. Zero or a negative count gives an empty string.
	 */
	private String indentation(int num) {
		StringBuilder sb = new StringBuilder();

		for (int i=0; i<num; i++) {
			sb.append(" ");
		}

		return sb.toString();
	}
}
