/*
 * Read-only text pane that shows a journal of AlertSettings records and keeps it in an XML file
 * whose path subclasses supply. The constructor lets initDocument prepare the document, then, when
 * the file exists, parses it with the SAX handler from createHandler and passes each record to
 * writeRecord. save writes the entries list from last to first between JOURNAL_RECORD tags through
 * writeRecordTo, in ISO-8859-1, the encoding load reads with. Nothing in this class adds to
 * entries.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.commons.AlertSettings;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public abstract class JournalPane extends JTextPane {

	protected List<AlertSettings> entries = new ArrayList<AlertSettings>();

	protected StyledDocument document;

	protected Color SUCCESS_COLOR = new Color(117, 160, 10);
	protected Color ERROR_COLOR = Color.RED;
	protected Color INFO_COLOR = new Color(0, 150, 255);
	
	public JournalPane() {

		setEditable(false);

		document = getStyledDocument();
		// These calls, and the ones below, run inside the base constructor, before subclass field
		// initializers and constructor bodies, so overrides of initDocument, getJournalPath,
		// createHandler and writeRecord must not depend on subclass fields.
		initDocument(document);

		File journalFile = new File(getJournalPath());
		if (journalFile.exists()) {
			// Charger l'historique du journal
			List<? extends AlertSettings> history = load(journalFile.getAbsolutePath());
			writeRecords(history);
		}

	}

	/**
	 * Retourne le chemin du fichier journal
	 */
	protected abstract String getJournalPath();

	protected abstract String getJournalTitle();

	protected abstract String getJournalName();

	/**
	 * Cree le gestionnaire SAX de lecture du journal
	 */
	protected abstract XmlHandlerBase createHandler();

	/**
	 * Although declared after the constructor, this field initializer runs before the constructor
	 * body, so the logger is ready when load and writeRecords use it.
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());

	public void clear() {
		try {
			// Clears both the text and entries, so a save right after it writes an empty
			// JOURNAL_RECORD element.
			document.remove(0, document.getLength());
			entries.clear();
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, "Impossible effacer le journal " + getJournalTitle(), e);
		}
	}

	/**
	 * A record that fails is logged with its index and skipped, so one bad record does not stop
	 * the others.
	 */
	protected void writeRecords(List<? extends AlertSettings> items) {
		for (int i = 0; i < items.size(); i++) {
			try {
				AlertSettings item = items.get(i);
				writeRecord(item);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Impossible ecrire record " + i, ex);
			}
		}

	}
	
	/**
	 * Ecrit un enregistrement dans le journal (sans effet par defaut)
	 */
	public synchronized void writeRecord(AlertSettings item) throws Exception {
	}

	/**
	 * Enregistre le journal sur disque
	 */
	public void save() {
		File saveFile = new File(getJournalPath());
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		// The encoding must stay ISO-8859-1 to match what load sets on its InputSource.
		try (PrintStream writer = new PrintStream((new BufferedOutputStream(new FileOutputStream(saveFile))), true, "ISO-8859-1"))
		{
			writer.println("<JOURNAL_RECORD>");
			for(int i=entries.size()-1; i>=0; i--) {
				AlertSettings item = entries.get(i);
				try {
					writeRecordTo(writer, item);
				} catch(Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			writer.println("</JOURNAL_RECORD>");
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected abstract void initDocument(StyledDocument document);

	protected abstract void writeRecordTo(PrintStream writer, AlertSettings item);

	protected List<AlertSettings> load(String filename) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// External entities are switched off. A parser that rejects either feature only logs
			// at FINE, and parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ex) {
			logger.log(Level.FINE, ex.getMessage(), ex);
		}

		XmlHandlerBase handler = createHandler();

		try (InputStream inputStream = new FileInputStream(filename)) {
			SAXParser parser = factory.newSAXParser();
			InputSource source = new InputSource(inputStream);
			source.setEncoding("ISO-8859-1");
			parser.parse(source, handler);
		} catch (Exception ex) {
			logger.warning("Impossible charger le journal " + filename);
			ex.printStackTrace();
		}
		// Even after a read or parse failure, whatever the handler returns from getItems() is
		// handed back.
		return handler.getItems();
	}

}
