package com.garverel.axialfinance.downloads.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.bourse.StockSelection;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 20: the export dialog of the tools menu writes the quotes of the chosen stock, from the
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
	private DialogFrame dialog;

	private static Date day(int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, dayOfMonth);
		return calendar.getTime();
	}

	@BeforeEach
	void openTheExportDialog() throws Exception {
		// The stock list reads the trading hours from an HTTPS server unless its day-long cache is
		// fresh: an empty list there keeps the test on this machine.
		File cache = new File(System.getProperty("java.io.tmpdir"), DigestUtils.shaHex("trading-hours") + ".json");
		if (!cache.exists() || System.currentTimeMillis() - cache.lastModified() > 3600 * 1000L)
			Files.write(cache.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
		ContexteBourse.setDataPath(data.toString() + File.separator);
		PreferencesStore.getInstance().reload();
		database = new HsqlDatabase("hello");
		assertTrue(database.open());
		new ReferentialLoader().loadReferentials();
		SegmentCache.getInstance().reload();

		StockSelection selection = new StockSelection();
		selection.setExchange(ExchangeRepository.getInstance().getExchange(1));
		ContexteBourse.setStocksModel(selection);
		stock = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegmentsByExchange(1).get(0)).get(0);
		List<Tick> ticks = new ArrayList<>();
		ticks.add(new Tick(day(1), 59, 60, 58, 59.5, 900));
		ticks.add(new Tick(day(4), 60.1, 61.5, 59.8, 61.2, 1200));
		ticks.add(new Tick(day(5), 61.2, 62, 60.5, 61.75, 1500));
		DailyTickCache.getInstance().mergeTicks(stock, ticks);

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

		// The export dialog is centred on the main window, here an empty one.
		SwingUtilities.invokeAndWait(() -> ContexteBourse.setPlatform(new MainFrame() {
			@Override
			protected void initialize() {
			}
		}));
		// As the "export" item of the tools menu does.
		SwingUtilities.invokeLater(() -> new QuoteExporter().show());
		dialog = (DialogFrame)awaitWindow(w -> w instanceof DialogFrame && w.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, StockComboBox.class).selectStock(stock);
			find(dialog, DatePickerPanel.class).setDate(day(4));
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (dialog != null)
				dialog.dispose();
			ContexteBourse.getPlatform().dispose();
			ContexteBourse.setPlatform(null);
		});
		database.shutdown();
	}

	private static Window awaitWindow(Predicate<Window> wanted) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			AtomicReference<Window> found = new AtomicReference<>();
			try {
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (wanted.test(window))
							found.set(window);
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (found.get() != null)
				return found.get();
			Thread.sleep(50);
		}
		throw new AssertionError("window not shown");
	}

	private static <T extends Component> T find(Container container, Class<T> type) {
		return findWhere(container, type, c -> true);
	}

	private static <T extends Component> T findWhere(Container container, Class<T> type, Predicate<T> wanted) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && wanted.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = findWhere((Container)child, type, wanted);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks "export" and closes the "finished" message it shows. */
	private void export() throws Exception {
		AbstractButton exportButton = findWhere(dialog, AbstractButton.class, b -> Messages.getLocalizedString("verb.export").equals(b.getText()));
		assertNotNull(exportButton);
		SwingUtilities.invokeLater(exportButton::doClick);
		Window finished = awaitWindow(w -> w instanceof JDialog && w.isShowing() && find((JDialog)w, JOptionPane.class) != null);
		SwingUtilities.invokeAndWait(finished::dispose);
	}

	@Test
	void theQuotesOfTheChosenStockFromTheStartDateAreWrittenInTheChosenFormat() throws Exception {
		export();

		File file = exportDir.resolve("FR" + stock.getId() + ".txt").toFile();
		assertEquals(List.of(stock.getIsin() + ";04/03/2024;61.2;1200", stock.getIsin() + ";05/03/2024;61.75;1500"), Files.readAllLines(file.toPath()));
	}

	@Test
	void anExcelExportKeepsEachFieldInItsColumnUnderAHeader() throws Exception {
		SwingUtilities.invokeAndWait(() -> findWhere(dialog, JComboBox.class, c -> "Text".equals(c.getSelectedItem())).setSelectedItem("Excel"));
		export();

		Workbook workbook = Workbook.getWorkbook(exportDir.resolve("FR" + stock.getId() + ".xls").toFile());
		Sheet sheet = workbook.getSheet(0);
		assertEquals(3, sheet.getRows());
		assertEquals(ColumnField.CLOSE.getLabel(), sheet.getCell(3, 0).getContents());
		assertEquals(stock.getIsin(), sheet.getCell(0, 1).getContents());
		assertEquals("", sheet.getCell(2, 1).getContents());
		assertEquals(61.75, ((NumberCell)sheet.getCell(3, 2)).getValue(), 1e-9);
		assertEquals(1500, ((NumberCell)sheet.getCell(4, 2)).getValue(), 0);
		workbook.close();
	}
}
