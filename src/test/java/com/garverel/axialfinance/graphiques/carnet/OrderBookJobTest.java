/*
 * Tests the order book frame, the buy pressure it shows, and how CarnetDao saves a book. A fresh
 * database holds one exchange, one segment and the stock 3401. The frame test fills the live book
 * that RecapRepository keeps for that stock. It then sets the stock on a DockableOrderBookFrame
 * and reads the table and the PressureGauge found in its content. The save test stores a book,
 * then has the next save fail partway through, and loads the book back.
 */
package com.garverel.axialfinance.graphiques.carnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.persistence.CarnetDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Carnet;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The order book frame of the chart workspace shows the book of its stock, level by level,
 * under the buyers / sellers pressure gauge.
 */
class OrderBookJobTest {

	/**
	 * The stock with id 3401 as the repository returns it after the insert.
	 */
	private static Stock stock;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties and the database.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("carnet"));
		// Segment 11 and exchange 1 must exist before the stock that refers to them is inserted.
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
		}
		// The rows were inserted through SQL, so the caches are reloaded to see them.
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		Stock s = new Stock();
		s.setId(3401);
		s.setName("Carnet");
		s.setDevise("EUR");
		s.setExchangeId(1);
		s.setSegmentId(11);
		StockRepository.getInstance().insertStocks(Arrays.asList(s));
		stock = StockRepository.getInstance().getStockById(3401);
	}

	/**
	 * count goes to setQuantity and volume to setVolume. The table shows count under orders and
	 * volume under quantity: 2 orders and 100 for the first bid.
	 */
	private static OrdreCarnet order(OrdreCarnet.Type type, int rank, double price, long volume, int count) {
		OrdreCarnet o = new OrdreCarnet(type);
		o.setRank(rank);
		o.setPrice(price);
		o.setVolume(volume);
		o.setQuantity(count);
		return o;
	}

	@Test
	void theOrderBookFrameShowsEachLevelOfTheBookOfItsStock() throws Exception {
		// This is the same book the frame reads for this stock, filled here before the frame is
		// built.
		Carnet carnet = RecapRepository.getInstance().getRecap(stock).getCarnet();
		carnet.addOrdre(order(OrdreCarnet.Type.BID, 1, 9.9, 100, 2));
		carnet.addOrdre(order(OrdreCarnet.Type.BID, 2, 9.8, 200, 3));
		carnet.addOrdre(order(OrdreCarnet.Type.ASK, 1, 10.0, 300, 4));

		DockableOrderBookFrame frame = new DockableOrderBookFrame(null, null);
		frame.setStock(stock);
		// Flushing the event queue twice lets the work queued there, and any work that work queues
		// in turn, run before the table is read.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(FrameType.CARNET_TRADE, frame.getSettings().getType());
		assertSame(stock, frame.getSettings().getStock());
		JTable table = find(frame.content, JTable.class);
		// The table always has the book's full depth in rows. Levels with no order read null, such
		// as the second ask.
		assertEquals(CarnetTradeFrame.getBookDepth(), table.getRowCount());
		// bid side: orders, quantity, price; ask side: price, quantity, orders
		assertEquals(2, table.getValueAt(0, 0));
		assertEquals(100L, table.getValueAt(0, 1));
		assertEquals(9.9, (Double) table.getValueAt(0, 2), 1e-9);
		assertEquals(10.0, (Double) table.getValueAt(0, 3), 1e-9);
		assertEquals(4, table.getValueAt(0, 5));
		assertEquals(9.8, (Double) table.getValueAt(1, 2), 1e-9);
		assertNull(table.getValueAt(1, 3), "no second ask level");
		// The bid volumes are 100 + 200 = 300 against 300 on the ask side, so the pressure is 300
		// / 600 = 0.5.
		assertEquals(0.5, (Double) find(frame.content, PressureGauge.class).getValue(), 1e-9);
	}

	@Test
	void theBuyPressureIsTheBidVolumeOverTheVolumeOfBothSides() {
		Carnet carnet = new Carnet();
		// With no orders the division is 0 / 0, which gives NaN.
		assertTrue(Double.isNaN(DockableOrderBookFrame.getBuyPressure(carnet)), "an empty book has no pressure");
		carnet.addOrdre(order(OrdreCarnet.Type.BID, 1, 9.9, 300, 1));
		carnet.addOrdre(order(OrdreCarnet.Type.ASK, 1, 10.0, 100, 1));
		// The pressure is 300 / (300 + 100) = 0.75.
		assertEquals(0.75, DockableOrderBookFrame.getBuyPressure(carnet), 1e-9);
	}

	@Test
	void aBookWhoseSaveFailsMidwayLeavesTheStoredBookAsItWas() {
		CarnetDao dao = new CarnetDao();
		Recap recap = new Recap(stock);
		recap.getCarnet().addOrdre(order(OrdreCarnet.Type.ASK, 1, 10.0, 300, 4));
		// This first save stores the ask at 10.0.
		dao.saveCarnet(recap);
		// the feed changes the bids while the book is being saved
		recap.setCarnet(new Carnet() {
			@Override
			public Collection<OrdreCarnet> getOrdres(OrdreCarnet.Type type) {
				if (type == OrdreCarnet.Type.BID) {
					// Reading the bids throws midway through the second save.
					throw new ConcurrentModificationException();
				}
				return super.getOrdres(type);
			}
		});
		recap.getCarnet().addOrdre(order(OrdreCarnet.Type.ASK, 1, 10.5, 100, 1));
		// This save, with the ask at 10.5, fails when it reaches the bids.
		dao.saveCarnet(recap);

		// The stored ask is still 10.0, so the failed save changed nothing in the stored book.
		assertEquals(10.0, dao.loadCarnet(stock).getOrdreCarnet(OrdreCarnet.Type.ASK, 1).getPrice(), 1e-9);
	}

	/**
	 * The search is depth-first in component order. It returns the first match, or null when there
	 * is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
