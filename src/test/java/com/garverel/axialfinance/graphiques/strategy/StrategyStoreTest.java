/*
 * Tests that StrategyStore writes a strategy to an XML file and reads it back only under its own
 * mode, and that a failed write surfaces as an IOException. It also tests that OptionChainCache
 * maps option segment 193 to futures segment 192, and that PortfolioPositions takes the fees of
 * the matching broker line. A single setup, run once before all tests, opens a fresh database in a
 * temporary folder and inserts one exchange, one option segment and one option stock. The static
 * folder and option fields are shared by every test.
 */
package com.garverel.axialfinance.graphiques.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.StockLine;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The option strategies behind the options table are kept one XML file each in the data
 * folder and read back by mode; the option chains come from the resource options-mapping.json.
 */
class StrategyStoreTest {

	/**
	 * Temporary folder the database is opened in; the tests expect strategy files in its
	 * "strategies" subfolder, named S.<key>.xml.
	 */
	private static File folder;
	private static Stock option;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties and the database.
		folder = Files.createTempDirectory("strategies").toFile();
		// Exchange 24 and segment 193 must match the exchange and segment ids given to the stock
		// below, and 193 is also the segment the option chain test looks up.
		HsqlDatabase database = FreshDatabase.open(folder.toPath());
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (24, 'Eurex', 'DE')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (193, 24, 'Options', 'OPT')");
		}
		// The two caches are reloaded so they pick up the rows just inserted directly over JDBC.
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		Stock s = new Stock();
		s.setId(3901);
		s.setName("ODAX C 18000");
		s.setDevise("EUR");
		s.setExchangeId(24);
		s.setSegmentId(193);
		StockRepository.getInstance().insertStocks(Arrays.asList(s));
		// The tests use the stock as the repository returns it, not the locally built object.
		option = StockRepository.getInstance().getStockById(3901);
	}

	@Test
	void aSavedStrategyIsReadBackWithItsLegsAndOnlyUnderItsOwnMode() throws Exception {
		Strategy2 strategy = new Strategy2();
		strategy.setName("Achat call");
		strategy.setKey("7");
		strategy.setMode(Strategy2.MODE_PRIMARY);
		// This adds one leg for stock 3901; the test reads it back from getPositions() under the
		// key 3901L, with quantity 3, side BUY, entry price 12.5 and precision 1.
		strategy.updatePosition(option, OrderSide.BUY, new Date(), 3, 12.5, 12.5, true, 0.4, 1);

		StrategyStore store = new StrategyStore();
		store.writeStrategy(strategy);

		Map<String, Strategy2> primary = new HashMap<>();
		store.loadStrategies(primary, Strategy2.MODE_PRIMARY);
		Map<String, Strategy2> secondary = new HashMap<>();
		// The strategy was saved as primary, so the secondary load must leave its map empty.
		store.loadStrategies(secondary, Strategy2.MODE_SECONDARY);

		assertTrue(secondary.isEmpty());
		Strategy2 read = primary.get("7");
		assertEquals("Achat call", read.getName());
		Position2 leg = read.getPositions().get(3901L);
		assertEquals(3, leg.getQuantity(), 1e-9);
		assertEquals(OrderSide.BUY, leg.getValuation());
		assertEquals(12.5, leg.getEntryPrice(), 1e-9);
		assertEquals(1, leg.getPrecision());

		// With key "7", the file removed must be strategies/S.7.xml.
		store.deleteStrategy(strategy);
		assertFalse(new File(folder, "strategies/S.7.xml").exists());
	}

	@Test
	void aSaveOnAFullDiskIsReportedAsFailed() throws Exception {
		Strategy2 strategy = new Strategy2();
		strategy.setName("Disque plein");
		strategy.setKey("9");
		strategy.setMode(Strategy2.MODE_PRIMARY);
		File strategies = new File(folder, "strategies");
		strategies.mkdirs();
		// The strategy file is the device that answers every write with "no space left".
		Files.createSymbolicLink(new File(strategies, "S.9.xml").toPath(), Paths.get("/dev/full"));
		try {
			assertThrows(IOException.class, () -> new StrategyStore().writeStrategy(strategy));
		} finally {
			// The link is removed in finally, so a stale S.9.xml is never left behind for later
			// tests in the same folder.
			Files.delete(new File(strategies, "S.9.xml").toPath());
		}
	}

	@Test
	void theOptionChainsMapEachOptionSegmentToItsFuturesSegment() {
		assertEquals(Integer.valueOf(192), OptionChainCache.getInstance().getUnderlyingSegmentIds().get(193));
	}

	@Test
	void aBrokerLineGivesTheFeesOfItsOwnPosition() {
		com.garverel.broker.portfolio.Portfolio portfolio = new com.garverel.broker.portfolio.Portfolio();
		for (int n = 1; n <= 2; n++) {
			StockLine line = new StockLine(option);
			line.setPositionNumber(n);
			line.setFees(10 * n);
			portfolio.getMapLigneStock().put((long) n, line);
		}
		Position2 second = PortfolioPositions.fromStockLine(portfolio.getMapLigneStock().get(2L));
		assertEquals(20, PortfolioPositions.dividendFor(portfolio, second), 1e-9);
	}
}
