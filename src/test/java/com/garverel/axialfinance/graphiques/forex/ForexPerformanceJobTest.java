package com.garverel.axialfinance.graphiques.forex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.downloads.AbonnementUpdateTask;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standins.StandIns;

/**
 * The Forex performance chart reads its currency indices from the resource
 * forex.indices/meta.indices.xml and draws one index line per currency.
 */
class ForexPerformanceJobTest {

	private static StandIns standIns;
	/** Daily bars of each pair's history. */
	private static int bars;
	/** The day of the history's last bar. */
	private static LocalDate lastDay;

	@BeforeAll
	static void openDatabase() throws Exception {
		// The caltaRex stand-in serves each pair's daily history: the weekdays of six weeks up to
		// today, the pair rising by 1 % a day. Forex trades around the clock on weekdays, so, as a
		// real feed's, the history holds today's bar on a weekday: the chart runs to the current day.
		Path folder = Files.createTempDirectory("forex-standins");
		// The history is one CSV file per symbol under feeds/caltarex/history in the served
		// folder.
		Path history = Files.createDirectories(folder.resolve("feeds/caltarex/history"));
		for (String symbol : List.of("EUR A0-FX", "GBP A0-FX", "USDJPY A0-FX")) {
			List<String> lines = new ArrayList<>();
			double close = 1.0;
			// The days run from 42 days back to today in UTC, weekends skipped.
			for (LocalDate day = LocalDate.now(ZoneOffset.UTC).minusDays(42); !day.isAfter(LocalDate.now(ZoneOffset.UTC)); day = day.plusDays(1)) {
				if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
					// The fifth field ends at close × 1.01, which becomes the next row's close.
					// With n rows the last close is 1.01^n and the first is 1.01.
					lines.add(day + ";" + close + ";" + close * 1.01 + ";" + close + ";" + close * 1.01 + ";0");
					close *= 1.01;
					// The last weekday written, at or before today, is the day the chart's time
					// cursor must end on.
					lastDay = day;
				}
			}
			Files.write(history.resolve(symbol + ".csv"), lines);
			// All three files span the same days, so the count from the last one holds for each.
			bars = lines.size();
		}
		// Started only after the files are written.
		standIns = StandIns.start(folder);
		// As Start does: the component manager of conf.properties, the database, then the indicator
		// factories.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("forex"));
		// These rows back exchange 43 and segment 102, which every pair refers to. The caches are
		// reloaded after they are inserted.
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
		// The forex subscription, stored by the start-up task; the caltaRex client in WebSocket mode.
		standIns.getWebServices().grant(new Abonnement("IDT_RT_FOREX", "client", "secret", new Date(System.currentTimeMillis() + 86_400_000L)));
		new AbonnementUpdateTask().runTask();
		CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(System.getProperty("caltarex.websocket.url")));
	}

	@AfterAll
	static void closeStandIns() {
		// Reset so that later tests do not reach a server that is closed next.
		CaltaRexAPI.setResourceManagerFactory(null);
		standIns.close();
	}

	private static Stock pair(long id, String name, String quoteCurrency) {
		Stock s = new Stock();
		s.setId(id);
		s.setName(name);
		// The mnemonic is the name without the slash, e.g. EURUSD.
		s.setMnemo(name.replace("/", ""));
		s.setDevise(quoteCurrency);
		s.setExchangeId(43);
		s.setSegmentId(102);
		return s;
	}

	@Test
	void theForexChartOpensWithOneIndexLinePerCurrencyOfTheResource() {
		// As GraphScreen.openForexPerformance opens it: a new view, its series loaded, no cursor.
		ForexPerfoView view = new ForexPerfoView(null, null);
		view.onStockChanged(null);
		view.clearCursor();

		assertEquals(FrameType.FOREX_PERFO, view.getFrameType().getType());
		List<IndicatorWrapper> lines = view.getSettings().getPanes().getAllIndicators();
		// Four index lines come from three pairs, one per currency id -101 to -104.
		assertEquals(4, lines.size());
		List<Long> indices = new ArrayList<>();
		for (IndicatorWrapper line : lines) {
			indices.add(line.getParamValues().getLong("MetaIndex"));
		}
		assertTrue(indices.containsAll(List.of(-101L, -102L, -103L, -104L)));
		assertTrue(view.getTitle().startsWith("FOREX Performance"));
	}

	@Test
	void theChartDrawsTheCurrencyCurvesOnItsScaleFromThePairsHistory() throws Exception {
		ForexPerfoView view = new ForexPerfoView(null, null);
		view.onStockChanged(null);
		List<IndicatorWrapper> curves = view.getSettings().getPanes().getMainIndicators();
		assertEquals(4, curves.size(), "the currency curves are drawn on the main pane");

		// As the window paints its chart, once the pairs' history is loaded: the curves computed
		// from the first visible bar, and the percentage scale set to them.
		JComponent painter = view.getPainter();
		AxisDragController scale = view.getSettings().getRenderer();
		IndicatorWrapper usd = curves.stream().filter(c -> c.getParamValues().getLong("MetaIndex") == -102L).findFirst().get();
		// The curves get values only once the history has arrived. The loop repaints on the event
		// thread every 100 ms, for up to about 10 s.
		for (int i = 0; i < 100 && lastValue(usd) == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				painter.setSize(600, 300);
				painter.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
			});
		}
		assertNotNull(lastValue(usd), "the USD curve has no value");
		// The time cursor under the chart, whose dates label the axis, ends on the day of the last bar.
		assertEquals(lastDay, view.getGraphPanel().getTimeCursor().getSelection().getEndDate().toInstant().atZone(ZoneOffset.UTC).toLocalDate());
		// From the first bar, EUR/USD and GBP/USD rose by r (the dollar fell, the pairs' move is
		// inverted) and USD/JPY by r (the dollar rose): the USD index is a third of each move.
		double r = Math.pow(1.01, bars - 1);
		assertEquals((2 * (1 / r - 1) + (r - 1)) / 3, lastValue(usd).getClose(), 1e-9);
		// Every last value must lie within the scale and below the pane gap from the top.
		for (IndicatorWrapper curve : curves) {
			double last = lastValue(curve).getClose();
			assertTrue(last >= scale.getMinValue() && last <= scale.getMaxValue(),
					last + " outside the scale " + scale.getMinValue() + ".." + scale.getMaxValue());
			// The rising EUR curve ends on its highest value: it stays under the pane's top edge,
			// where its value label would be hidden.
			assertTrue(Math.round(scale.toPixel(last)) >= view.getSettings().getPaneGap(),
					last + " on the top edge of the scale " + scale.getMinValue() + ".." + scale.getMaxValue());
		}
	}

	private static Tick lastValue(IndicatorWrapper curve) {
		// Only the first series list is read; no list or an empty one gives null.
		List<?> values = curve.getSeriesLists().length > 0 ? curve.getSeriesLists()[0] : List.of();
		return values.isEmpty() ? null : (Tick) values.get(values.size() - 1);
	}

	@Test
	void aPairQuotedInTheIndexCurrencyIsInvertedAndOnlyActivePairsWeigh() {
		List<MetaIndex> indices = new MetaIndexLoader().loadAll();
		// Indices are listed by id, highest first, so -101 comes first.
		assertEquals(-101L, indices.get(0).getId(), "the indices are listed by id, highest first");
		MetaIndex usd = MetaIndexRegistry.getInstance().findById(-102);
		MetaIndex eur = MetaIndexRegistry.getInstance().findById(-101);
		Stock eurUsd = StockRepository.getInstance().getStockById(5001);

		assertTrue(usd.isForeignCurrency(eurUsd), "EUR/USD rises when the dollar falls");
		assertFalse(eur.isForeignCurrency(eurUsd));
		assertEquals(3, usd.getStocks().size());

		// Switching off USD/JPY leaves a total of 2 of its 3 pairs. It is switched back on because
		// the registry's index is shared with the other tests.
		usd.getEntries().get(5005L).setActive(false);
		assertEquals(2.0, usd.getSelectedTotal(), 1e-9);
		usd.getEntries().get(5005L).setActive(true);
	}
}
