/*
 * Builds a fresh database with one exchange, one segment and three stocks on a personal list. It
 * sets each stock's recap to an opening price and a last trade, then opens a PalmaresFrame on that
 * list for the change-since-opening period. It checks the row order, the change values and the
 * window's cached share. The static list is created once in openDatabase and read by the test, and
 * the frame is refreshed in a finally block whatever the assertions give.
 */
package com.garverel.axialfinance.graphiques.palmares;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JDesktopPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The real-time palmarès of a personal list ranks its stocks on their change since the
 * opening (by default on the change column, in ascending order).
 */
class PalmaresJobTest {

	private static ListePerso list;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties, the database, then the indicator
		// factories.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("palmares"));
		// The exchange and segment rows go in before the reloads below, and every stock made by
		// stock() points at exchange 1 and segment 11.
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
		}
		ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
		ContexteBourse.setIndicateurFactory((IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		StockRepository.getInstance().insertStocks(Arrays.asList(stock(3301, "Alpha"), stock(3302, "Beta"), stock(3303, "Gamma")));

		list = new ListePerso();
		list.setNom("Palmares");
		list.setDateUpdate(new Date());
		ListePersoDao dao = new ListePersoDao();
		dao.create(list);
		for (long id = 3301; id <= 3303; id++) {
			dao.addStockToList(StockRepository.getInstance().getStockById(id), list);
		}
	}

	private static Stock stock(long id, String name) {
		Stock s = new Stock();
		s.setId(id);
		s.setName(name);
		s.setDevise("EUR");
		s.setExchangeId(1);
		s.setSegmentId(11);
		return s;
	}

	/** The feed's recap of the stock: its opening price and a last trade in the current session. */
	private static void quote(long id, double open, double last) {
		Stock stock = StockRepository.getInstance().getStockById(id);
		Recap recap = RecapRepository.getInstance().getRecap(stock);
		recap.setOpen(open);
		recap.getLastTrade().setCours(last);
		// The trade is dated twelve hours past the related close date that TradingCalendar returns
		// for the stock and now, which the method comment calls a time in the current session.
		recap.getLastTrade().setDate(new Date(TradingCalendar.getRelatedCloseDate(stock, new Date()).getTime() + 12 * 3600 * 1000L));
	}

	@Test
	void thePalmaresRanksTheStocksOfItsListOnTheirChangeSinceTheOpening() throws Exception {
		// Changes since the opening: Alpha 10 to 10.5 is +0.05, Beta 20 to 19 is -0.05 and Gamma 5
		// to 6 is +0.2. An ascending sort on the change therefore gives Beta, Alpha, Gamma, and
		// two of the three rise.
		quote(3301, 10, 10.5);
		quote(3302, 20, 19);
		quote(3303, 5, 6);
		PalmaresWindow window = new PalmaresWindow();
		window.setSourceType(ChartDataModel.SOURCE_LIST);
		window.setSourceId(list.getId());
		window.setPeriodType(InstantPeriod.OPEN);

		// As GraphScreen.openPalmares opens it: the frame, the series of its stocks, the runner.
		PalmaresFrame[] frame = new PalmaresFrame[1];
		// The frame is built on the event dispatch thread, and the one-element array carries it
		// out of the lambda, which can only capture effectively final locals.
		SwingUtilities.invokeAndWait(() -> frame[0] = new PalmaresFrame(new JDesktopPane(), window));
		TicksInitializer.getInstance().loadTicks(frame[0].getRecaps());
		frame[0].onShowGraph();
		try {
			long end = System.currentTimeMillis() + 10000;
			// Polls every 100 ms, for at most 10 seconds, while any synchronized recap still has
			// Double.MAX_VALUE as its previous close; after the deadline the assertions run
			// anyway.
			while (window.getSynchronizedRecaps().stream().anyMatch(r -> r.getPreviousClose() == Double.MAX_VALUE) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			// The table is refreshed on the event dispatch thread before its rows are read.
			SwingUtilities.invokeAndWait(() -> frame[0].getTable().refresh());

			JTable table = findTable(frame[0].getTable());
			assertEquals(3, table.getRowCount());
			assertEquals("Beta", cell(table, 0, ListColumns.nameColumn));
			assertEquals(-0.05, (Double) cell(table, 0, ListColumns.varColumn), 1e-9);
			assertEquals("Alpha", cell(table, 1, ListColumns.nameColumn));
			assertEquals("Gamma", cell(table, 2, ListColumns.nameColumn));
			assertEquals(0.2, (Double) cell(table, 2, ListColumns.varColumn), 1e-9);
			assertEquals(2.0 / 3, window.getCachedValue(), 1e-9, "two stocks of three rise");
		} finally {
			frame[0].onRefreshGraph();
		}
	}

	/** The value of a column of the table model, at a row of the table as shown. */
	private static Object cell(JTable table, int row, ColumnData column) {
		// convertRowIndexToModel maps the row as sorted on screen to the model's row, so the check
		// sees the displayed order whatever sort the table applies.
		return table.getModel().getValueAt(table.convertRowIndexToModel(row), column.getIndex());
	}

	/**
	 * Depth-first search: returns the component itself if it is a JTable, else the first table
	 * found among its children in order, or null when there is none.
	 */
	private static JTable findTable(java.awt.Component component) {
		if (component instanceof JTable) {
			return (JTable) component;
		}
		if (component instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
				JTable table = findTable(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}
}
