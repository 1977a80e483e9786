package com.garverel.axialfinance.graphiques.forex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 37: the Forex performance chart reads its currency indices from the resource
 * forex.indices/meta.indices.xml and draws one index line per currency.
 */
class ForexPerformanceJobTest {

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties, the database, then the indicator
		// factories.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("forex"));
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (43, 'Forex', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (102, 43, 'Devises', 'FRX')");
		}
		ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
		ContexteBourse.setIndicateurFactory((IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
		// As the graph screen does when it is built: the cache of the series the indicators read.
		ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		List<Stock> pairs = new ArrayList<>();
		pairs.add(pair(5001, "EUR/USD", "USD"));
		pairs.add(pair(5004, "GBP/USD", "USD"));
		pairs.add(pair(5005, "USD/JPY", "JPY"));
		StockRepository.getInstance().insertStocks(pairs);
	}

	private static Stock pair(long id, String name, String quoteCurrency) {
		Stock s = new Stock();
		s.setId(id);
		s.setName(name);
		s.setDevise(quoteCurrency);
		s.setExchangeId(43);
		s.setSegmentId(102);
		return s;
	}

	@Test
	void theForexChartOpensWithOneIndexLinePerCurrencyOfTheResource() {
		// As GraphScreen.handleEvent21 opens it: a new view, its series loaded, no cursor.
		ForexPerfoView view = new ForexPerfoView(null, null);
		view.onStockChanged(null);
		view.clearCursor();

		assertEquals(FrameType.FOREX_PERFO, view.getFrameType().getType());
		List<IndicatorWrapper> lines = view.getSettings().getPanes().getAllIndicators();
		assertEquals(4, lines.size());
		List<Long> indices = new ArrayList<>();
		for (IndicatorWrapper line : lines) {
			indices.add(line.getParamValues().getLong("MetaIndex"));
		}
		assertTrue(indices.containsAll(List.of(-101L, -102L, -103L, -104L)));
		assertTrue(view.getTitle().startsWith("FOREX Performance"));
	}

	@Test
	void aPairQuotedInTheIndexCurrencyIsInvertedAndOnlyActivePairsWeigh() {
		List<MetaIndex> indices = new MetaIndexLoader().loadAll();
		assertEquals(-101L, indices.get(0).getId(), "the indices are listed by id, highest first");
		MetaIndex usd = MetaIndexRegistry.getInstance().findById(-102);
		MetaIndex eur = MetaIndexRegistry.getInstance().findById(-101);
		Stock eurUsd = StockRepository.getInstance().getStockById(5001);

		assertTrue(usd.isForeignCurrency(eurUsd), "EUR/USD rises when the dollar falls");
		assertFalse(eur.isForeignCurrency(eurUsd));
		assertEquals(3, usd.getStocks().size());

		usd.getEntries().get(5005L).setActive(false);
		assertEquals(2.0, usd.getSelectedTotal(), 1e-9);
		usd.getEntries().get(5005L).setActive(true);
	}
}
