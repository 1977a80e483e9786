package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.bourse.StockSelection;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The program as the quote dialogs of the tools menu find it (its database seeded as on a first
 * start, the Paris market chosen in the stock list, an empty main window), and the means to drive
 * those dialogs as a user does.
 */
public final class QuoteDialogs {

	private QuoteDialogs() {
	}

	public static HsqlDatabase openProgram(Path data) throws Exception {
		// Done first, so the stock list finds a fresh empty trading-hours cache.
		cacheTradingHours();
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
		ContexteBourse.setDataPath(data.toString() + File.separator);
		PreferencesStore.getInstance().reload();
		HsqlDatabase database = new HsqlDatabase("hello");
		assertTrue(database.open());
		// Segments are reloaded after the referentials, so the cache holds the seeded rows.
		new ReferentialLoader().loadReferentials();
		SegmentCache.getInstance().reload();
		StockSelection selection = new StockSelection();
		// Exchange 1 is the Paris market the dialogs start from.
		selection.setExchange(ExchangeRepository.getInstance().getExchange(1));
		ContexteBourse.setStocksModel(selection);
		// Built on the event thread, and with initialize() emptied so the main window holds no
		// components.
		SwingUtilities.invokeAndWait(() -> ContexteBourse.setPlatform(new MainFrame() {
			@Override
			protected void initialize() {
			}
		}));
		return database;
	}

	/**
	 * The stock list reads the trading hours from an HTTPS server unless its day-long cache in
	 * java.io.tmpdir is fresh: an empty list there keeps the tests that run no stand-in on this
	 * machine.
	 */
	static void cacheTradingHours() throws IOException {
		// The name is the SHA-1 hex of "trading-hours" plus .json; it must match the name the
		// stock list uses.
		File cache = new File(System.getProperty("java.io.tmpdir"), DigestUtils.shaHex("trading-hours") + ".json");
		// Rewritten when missing or over an hour old (3 600 000 ms), which keeps it well within
		// the day-long freshness for a whole run.
		if (!cache.exists() || System.currentTimeMillis() - cache.lastModified() > 3600 * 1000L)
			Files.write(cache.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
	}

	/** A share of the first Paris segment. */
	public static Stock parisShare() {
		// Throws if the first Paris segment has no stock.
		return StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegmentsByExchange(1).get(0)).get(0);
	}

	public static void closeProgram(HsqlDatabase database) throws Exception {
		// Windows are disposed and the platform cleared on the event thread before the database
		// closes.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
			ContexteBourse.setPlatform(null);
		});
		database.shutdown();
	}

	public static Window awaitWindow(Predicate<Window> wanted) throws Exception {
		// 200 tries 50 ms apart: about ten seconds.
		for (int i = 0; i < 200; i++) {
			AtomicReference<Window> found = new AtomicReference<>();
			// Windows are read on the event thread; when several match, the last one listed is
			// kept.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					if (window.isShowing() && wanted.test(window))
						found.set(window);
			});
			if (found.get() != null)
				return found.get();
			Thread.sleep(50);
		}
		throw new AssertionError("window not shown");
	}

	public static Window awaitWindowHolding(Class<? extends Component> type) throws Exception {
		return awaitWindow(w -> find(w, type) != null);
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		return findWhere(container, type, c -> true);
	}

	/**
	 * Depth-first in component order; the first match wins.
	 */
	public static <T extends Component> T findWhere(Container container, Class<T> type, Predicate<T> wanted) {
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

	/** Clicks the button of that text later on the event thread, as it may open a modal window. */
	public static void click(Container container, String text) {
		AbstractButton button = findWhere(container, AbstractButton.class, b -> text.equals(b.getText()));
		assertNotNull(button, text);
		SwingUtilities.invokeLater(button::doClick);
	}
}
