/*
 * Checks quote import from files. One check picks a file in the import dialog, then reads the
 * report and the tick cache. The others parse single lines with a TickParser built from a stored
 * format's name. Each check stores its format with CourseFormatDao before any import or parser
 * needs it. csv builds the base format, and later checks vary it with an eighth field or no volume
 * column.
 */
package com.garverel.axialfinance.downloads.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quotes of a file chosen in the import dialog of the tools menu are stored for the
 * stocks they name; a quotes file line is read with the file format the user stored (columns,
 * patterns, separator), and a bad line names what is wrong.
 */
class QuoteImportTest {

	@TempDir
	Path data;

	@Test
	void theQuotesOfTheChosenFileAreStoredAndItsBadLinesReported() throws Exception {
		HsqlDatabase database = QuoteDialogs.openProgram(data);
		try {
			Stock stock = QuoteDialogs.parisShare();
			// The csv format is stored first, so it exists by the time the dialog opens.
			new CourseFormatDao().insertFormat(csv());
			Path file = data.resolve("quotes.csv");
			Files.write(file, List.of("<ISIN;DATE;OPEN;HIGH;LOW;CLOSE;VOLUME>",
					stock.getIsin() + ";04/03/2024;60.1;61.5;59.8;61.2;1200",
					stock.getIsin() + ";05/03/2024;61.2;x;60.5;61.75;1500",
					stock.getIsin() + ";09/03/2024;62;63;61;62.5;100",
					stock.getIsin() + ";06/03/2024;61.8;62.4;61.1;62.2;1300",
					"FR0000000001;06/03/2024;10;11;9;10.5;100"));

			// As the "import" item of the tools menu does; the file is picked with "...".
			SwingUtilities.invokeLater(CourseImporter::new);
			Window dialog = QuoteDialogs.awaitWindow(w -> w instanceof DialogFrame);
			// The "..." button opens a file chooser, found by waiting for a window that holds one.
			QuoteDialogs.click(dialog, "...");
			JFileChooser chooser = QuoteDialogs.find(QuoteDialogs.awaitWindowHolding(JFileChooser.class), JFileChooser.class);
			// approveSelection on the event thread acts as the user's OK with the file chosen.
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file.toFile());
				chooser.approveSelection();
			});
			QuoteDialogs.click(dialog, Messages.getLocalizedString("verb.import"));

			JTextArea report = QuoteDialogs.find(QuoteDialogs.awaitWindowHolding(JTextArea.class), JTextArea.class);
			// The wrong-format message serves as the sign the report is written; the loop waits up
			// to 200 × 50 ms, i.e. 10 seconds, for it.
			String done = Messages.getLocalizedString("lib.wrong.fmt.price");
			for (int i = 0; i < 200 && !report.getText().contains(done); i++)
				Thread.sleep(50);
			assertTrue(report.getText().contains(Messages.getLocalizedString("lib.nb.quote.updated") + " : 2"), report.getText());
			assertTrue(report.getText().contains(Messages.getLocalizedString("lib.line.nr") + " : 3  ->  " + done), report.getText());
			assertTrue(report.getText().contains(Messages.getLocalizedString("lib.stock.isin.unknown") + " : \nFR0000000001"), report.getText());
			List<Tick> ticks = DailyTickCache.getInstance().getTicksBetween(stock, QuoteExportTest.day(1), QuoteExportTest.day(31));
			assertEquals(2, ticks.size(), "the Saturday is left out");
			assertEquals(QuoteExportTest.day(4), ticks.get(0).getDate(), "a daily bar is kept at local midnight of its day");
			assertEquals(62.2, ticks.get(1).getClose(), 0);
		} finally {
			QuoteDialogs.closeProgram(database);
		}
	}

	/**
	 * Columns are counted from 1 across a ';'-split line: ISIN, date as dd/MM/yyyy, open, high,
	 * low, close, volume.
	 */
	private static QuoteFormat csv() {
		QuoteFormat format = new QuoteFormat();
		format.setFormatName("csv");
		format.setSeparator(";");
		format.setIsinColumn(1);
		format.setDateColumn(2);
		format.setDateFormat("dd/MM/yyyy");
		format.setOpenColumn(3);
		format.setHighColumn(4);
		format.setLowColumn(5);
		format.setCloseColumn(6);
		format.setVolumeColumn(7);
		return format;
	}

	@Test
	void aLineIsReadWithTheStoredFormatAndABadLineNamesItsFault() throws Exception {
		// No dialogs here: the database is opened directly in the temporary folder because the
		// parser reads its format from it.
		ContexteBourse.setDataPath(data.toString() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		assertTrue(database.open());
		try {
			new CourseFormatDao().insertFormat(csv());

			TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
			// Built only after the format is stored, and looked up by its name.
			TickParser parser = new TickParser("csv");
			Tick tick = parser.parseLine("FR0000120271;04/03/2024;60.1;61.5;59.8;61.2;1200", paris);
			// The expected date is midnight of 4 March in the zone passed to parseLine, not in the
			// JVM's default zone.
			Calendar day = Calendar.getInstance(paris);
			day.clear();
			day.set(2024, Calendar.MARCH, 4);
			assertEquals(day.getTime(), tick.getDate());
			assertEquals(61.2, tick.getClose(), 0);
			assertEquals(1200, tick.getVolume());
			// getIsin gives the ISIN of the line last parsed.
			assertEquals("FR0000120271", parser.getIsin());

			// An ISO date does not match dd/MM/yyyy, giving ERR_DATE; a three-field line against
			// seven columns gives ERR_FIELD_COUNT.
			assertEquals(LineFormatException.ERR_DATE, assertThrows(LineFormatException.class, () -> parser.parseLine("FR0000120271;2024-03-04;60.1;61.5;59.8;61.2;1200", paris)).getKind());
			assertEquals(LineFormatException.ERR_FIELD_COUNT, assertThrows(LineFormatException.class, () -> parser.parseLine("FR0000120271;04/03/2024;60.1", paris)).getKind());
		} finally {
			database.shutdown();
		}
	}

	@Test
	void aLineWithoutTheFormatsCountryColumnIsAFieldCountError() throws Exception {
		ContexteBourse.setDataPath(data.toString() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		assertTrue(database.open());
		try {
			QuoteFormat format = csv();
			format.setFormatName("csv-pays");
			format.setFirstLine(8); // the country code column, as QuoteExporter writes it
			new CourseFormatDao().insertFormat(format);

			// With 8 stored through setFirstLine, an eight-field line parses and its eighth field
			// comes back from getExchangeCode. The seven-field line that the base format reads is
			// then a field count error.
			TickParser parser = new TickParser("csv-pays");
			parser.parseLine("FR0000120271;04/03/2024;60.1;61.5;59.8;61.2;1200;FR", TimeZone.getTimeZone("Europe/Paris"));
			assertEquals("FR", parser.getExchangeCode());
			assertEquals(LineFormatException.ERR_FIELD_COUNT, assertThrows(LineFormatException.class,
					() -> parser.parseLine("FR0000120271;04/03/2024;60.1;61.5;59.8;61.2;1200", TimeZone.getTimeZone("Europe/Paris"))).getKind());
		} finally {
			database.shutdown();
		}
	}

	@Test
	void aFormatWithoutAVolumeColumnReadsTheLinesPrices() throws Exception {
		ContexteBourse.setDataPath(data.toString() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		assertTrue(database.open());
		try {
			QuoteFormat format = csv();
			format.setFormatName("csv-sans-volume");
			// A volume column of 0 means the format has none: a six-field line parses, and the
			// tick's volume is 0.
			format.setVolumeColumn(0);
			new CourseFormatDao().insertFormat(format);

			Tick tick = new TickParser("csv-sans-volume").parseLine("FR0000120271;04/03/2024;60.1;61.5;59.8;61.2", TimeZone.getTimeZone("Europe/Paris"));
			assertEquals(61.5, tick.getHigh(), 0);
			assertEquals(61.2, tick.getClose(), 0);
			assertEquals(0, tick.getVolume());
		} finally {
			database.shutdown();
		}
	}
}
