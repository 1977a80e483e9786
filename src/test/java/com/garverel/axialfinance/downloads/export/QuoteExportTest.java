/*
 * Before each test, the program is opened through QuoteDialogs and three daily ticks are stored
 * for a Paris share. A semicolon text format is saved, the export directory preference points at a
 * temporary folder, and the export dialog is opened with the share and a start date of 4 March
 * selected. The tests then press export and check what was written: a text file, an Excel workbook
 * read back with jxl, or the message type shown for a missing folder. After each test,
 * closeProgram disposes every window and shuts the database down.
 */
package com.garverel.axialfinance.downloads.export;

import static com.garverel.axialfinance.downloads.QuoteDialogs.awaitWindow;
import static com.garverel.axialfinance.downloads.QuoteDialogs.awaitWindowHolding;
import static com.garverel.axialfinance.downloads.QuoteDialogs.click;
import static com.garverel.axialfinance.downloads.QuoteDialogs.find;
import static com.garverel.axialfinance.downloads.QuoteDialogs.findWhere;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export dialog of the tools menu writes the quotes of the chosen stock, from the
 * chosen start date, to "country code + stock id" in the chosen directory, in the chosen file
 * format (text) or as an Excel sheet.
 */
class QuoteExportTest {

	@TempDir
	Path data;
	@TempDir
	Path exportDir;
	private HsqlDatabase database;
	private Stock stock;
	private Window dialog;

	/**
	 * clear() drops the fields of the current time, so the result is local midnight and equal
	 * arguments give equal dates, matching the date picker's value.
	 */
	static Date day(int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, dayOfMonth);
		return calendar.getTime();
	}

	@BeforeEach
	void openTheExportDialog() throws Exception {
		database = QuoteDialogs.openProgram(data);
		stock = QuoteDialogs.parisShare();
		// Ticks of 1, 4 and 5 March: with the start date set to the 4th, only the last two are
		// expected in the export.
		DailyTickCache.getInstance().mergeTicks(stock, List.of(new Tick(day(1), 59, 60, 58, 59.5, 900), new Tick(day(4), 60.1, 61.5, 59.8, 61.2, 1200), new Tick(day(5), 61.2, 62, 60.5, 61.75, 1500)));

		// Columns 1, 2, 4 and 5 hold the ISIN, date, close and volume, so each text line reads
		// ISIN;date;close;volume.
		QuoteFormat format = new QuoteFormat();
		format.setFormatName("csv");
		format.setKind(1);
		format.setSeparator(";");
		format.setIsinColumn(1);
		format.setDateColumn(2);
		format.setDateFormat("dd/MM/yyyy");
		format.setCloseColumn(4);
		format.setVolumeColumn(5);
		new CourseFormatDao().insertFormat(format);
		// The directory the browse button stores; the other choices keep their defaults (Text, the
		// first format, the exchange of the stock list).
		PreferencesStore.getInstance().getDataConfiguration().setProperty("adrepexpcours", exportDir.toString());

		// As the "export" item of the tools menu does.
		SwingUtilities.invokeLater(() -> new QuoteExporter().show());
		// awaitWindow polls up to 200 times, 50 ms apart, which is about 10 s, for a showing
		// DialogFrame.
		dialog = awaitWindow(w -> w instanceof DialogFrame);
		// Both choices are made with invokeAndWait, so they are in place before any test clicks
		// export.
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, StockComboBox.class).selectStock(stock);
			find(dialog, DatePickerPanel.class).setDate(day(4));
		});
	}

	@AfterEach
	void close() throws Exception {
		QuoteDialogs.closeProgram(database);
	}

	/** Clicks "export" and closes the "finished" message it shows. */
	private void export() throws Exception {
		// click posts the press with invokeLater and returns at once; waiting for the JOptionPane
		// is what orders the test after the export.
		click(dialog, Messages.getLocalizedString("verb.export"));
		Window finished = awaitWindowHolding(JOptionPane.class);
		SwingUtilities.invokeAndWait(finished::dispose);
	}

	@Test
	void theQuotesOfTheChosenStockFromTheStartDateAreWrittenInTheChosenFormat() throws Exception {
		export();

		Path file = exportDir.resolve("FR" + stock.getId() + ".txt");
		// Only 4 and 5 March pass the start date, and dd/MM/yyyy turns 4 March 2024 into
		// 04/03/2024.
		assertEquals(List.of(stock.getIsin() + ";04/03/2024;61.2;1200", stock.getIsin() + ";05/03/2024;61.75;1500"), Files.readAllLines(file));
	}

	@Test
	void anExcelExportKeepsEachFieldInItsColumnUnderAHeader() throws Exception {
		// The file-kind combo is found by its current item, Text, and switched to Excel.
		SwingUtilities.invokeAndWait(() -> findWhere(dialog, JComboBox.class, c -> "Text".equals(c.getSelectedItem())).setSelectedItem("Excel"));
		export();

		Workbook workbook = Workbook.getWorkbook(exportDir.resolve("FR" + stock.getId() + ".xls").toFile());
		Sheet sheet = workbook.getSheet(0);
		// Three rows: one header and the two ticks from 4 March on.
		assertEquals(3, sheet.getRows());
		assertEquals(ColumnField.CLOSE.getLabel(), sheet.getCell(3, 0).getContents());
		assertEquals(stock.getIsin(), sheet.getCell(0, 1).getContents());
		// The sheet columns are the format's 1-based numbers made 0-based: ISIN 0, date 1, close
		// 3, volume 4. Column 2, unused by the format, stays empty.
		assertEquals("", sheet.getCell(2, 1).getContents());
		// Row 2 is 5 March, so its close is 61.75 and its volume 1500, both read as number cells.
		assertEquals(61.75, ((NumberCell)sheet.getCell(3, 2)).getValue(), 1e-9);
		assertEquals(1500, ((NumberCell)sheet.getCell(4, 2)).getValue(), 0);
		workbook.close();
	}

	@Test
	void anExportToAFolderThatNoLongerExistsEndsWithAnErrorInsteadOfFinished() throws Exception {
		// The directory saved by the browse button has been removed since.
		SwingUtilities.invokeAndWait(() -> findWhere(dialog, JTextField.class, f -> exportDir.toString().equals(f.getText())).setText(exportDir.resolve("removed").toString()));
		click(dialog, Messages.getLocalizedString("verb.export"));
		Window message = awaitWindowHolding(JOptionPane.class);
		// The type is read before the message window is disposed.
		int messageType = find(message, JOptionPane.class).getMessageType();
		SwingUtilities.invokeAndWait(message::dispose);

		assertEquals(JOptionPane.ERROR_MESSAGE, messageType);
	}
}
