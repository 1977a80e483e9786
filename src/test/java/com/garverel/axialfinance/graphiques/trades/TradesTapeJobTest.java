/*
 * Tests the trade tape by sending trades through the StreamingDispatcher singleton and reading the
 * rows of the JTable that shows them. One test drives a TradesPanel built on a TradeWindow model.
 * The other uses a standalone TradesWindow that must stop adding rows once it is closed. The data
 * path and the component manager are set once before all tests.
 */
package com.garverel.axialfinance.graphiques.trades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trades tape of a stock, as the workspace opens it: a TradesPanel listening to the live feed
 * dispatcher shows each new trade of its stock on top of the list.
 */
class TradesTapeJobTest {

	@TempDir
	static Path dataFolder;

	@BeforeAll
	static void startProgramComponents() {
		// The data path is given with a trailing separator.
		ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
	}

	/**
	 * Depth-first search of the component tree; returns the first JTable met, or null if there is
	 * none.
	 */
	private static JTable findTable(Component component) {
		if (component instanceof JTable) {
			return (JTable) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTable table = findTable(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	/**
	 * Sends a "LastTick!" event carrying a trade of quantity 10 at the given time in milliseconds.
	 */
	private static void trade(Stock stock, long time, double price) {
		StreamingDispatcher.getInstance().dispatchEvent(
				new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(time), price, 10)));
	}

	@Test
	void newTradesOfTheStockGoOnTopOfTheTape() {
		Stock stock = new Stock();
		stock.setName("TEST");
		Stock other = new Stock();
		other.setId(99);
		TradeWindow model = new TradeWindow();
		model.setStock(stock);
		TradesPanel panel = new TradesPanel(null, model);
		QuotePanel canvas = (QuotePanel) panel.getContentComponent();
		canvas.setStock(stock);
		JTable table = findTable(canvas);
		try {
			// Trace: 10.0 at 10 s, 10.5 at 20 s, the other stock (ignored), 10.5 at 30 s, 9.0 at 5
			// s (older than the last trade, left out), then 10.2 at 40 s. That leaves 4 rows,
			// newest first: 10.2, 10.5, 10.5, 10.0, with the price in column 2.
			trade(stock, 10_000, 10.0);
			trade(stock, 20_000, 10.5);
			trade(other, 25_000, 50.0);
			trade(stock, 30_000, 10.5);
			trade(stock, 5_000, 9.0);
			trade(stock, 40_000, 10.2);

			assertEquals(4, table.getModel().getRowCount(), "other stocks and late trades are left out");
			assertEquals(10.2, table.getModel().getValueAt(0, 2));
			assertEquals(10.0, table.getModel().getValueAt(3, 2));
		} finally {
			panel.onAddDisplay((com.garverel.axialfinance.graphiques.FrameRequest) null);
		}
	}

	@Test
	void aStandaloneTradesWindowShowsNewTradesUntilItIsClosed() throws Exception {
		Stock stock = new Stock();
		stock.setName("TEST");
		TradesWindow[] window = new TradesWindow[1];
		// Built and shown on the event thread; invokeAndWait makes sure the window exists before
		// its table is looked up.
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new TradesWindow(stock);
			window[0].restoreAndShow(null);
		});
		JTable table = findTable(window[0].getContentPane());
		trade(stock, 10_000, 10.0);
		assertEquals(1, table.getModel().getRowCount(), "the window shows the new trade");
		// The closing event is dispatched on the event thread and waited for, so the trade sent
		// next must not add a second row.
		SwingUtilities.invokeAndWait(() -> window[0].dispatchEvent(new WindowEvent(window[0], WindowEvent.WINDOW_CLOSING)));
		trade(stock, 20_000, 10.5);
		assertEquals(1, table.getModel().getRowCount(), "a closed window no longer follows the feed");
	}
}
