package com.garverel.axialfinance.graphiques.palmares;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.rules.RuleFileStore;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.signal.SignalXmlStore;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The real-time screener of a personal list keeps the stocks whose daily bars meet its
 * screening rule.
 */
class ScreenerJobTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private static ListePerso list;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties, the database, then the indicator
		// and signal factories, which also read the user's signals.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("screener"));
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
		}
		Parameter n = new Parameter("n", ParamType.INT);
		n.setKey("n");
		n.setNumber(0);
		// A user signal as the signal editor saves it, read with the others by the signal factory.
		new SignalXmlStore().saveSignal(new Signal("TFRISE", "rise", new Parameter[] {n}, "CLO(n) > CLO(n+1)", "", "", Signal3.KIND_USER_A));
		ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
		ContexteBourse.setIndicateurFactory((IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
		ContexteBourse.setSignalFactory((SignalFactory) ContexteBourse.getComponentManager().getComponent("signal.Factory"));
		// As the graph screen does when it is built: the cache of the series the rules read.
		ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		StockRepository.getInstance().insertStocks(Arrays.asList(stock(3201, "Rising"), stock(3202, "Falling")));

		list = new ListePerso();
		list.setNom("Screener");
		list.setDateUpdate(new Date());
		ListePersoDao dao = new ListePersoDao();
		dao.create(list);
		dao.addStockToList(StockRepository.getInstance().getStockById(3201), list);
		dao.addStockToList(StockRepository.getInstance().getStockById(3202), list);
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

	/** Daily bars of the stock up to its current session, one close a day. */
	private static void dailyBars(long id, double... closes) {
		Stock stock = StockRepository.getInstance().getStockById(id);
		long session = TradingCalendar.getRelatedCloseDate(stock, new Date()).getTime();
		List<Tick> ticks = new ArrayList<>();
		for (int i = 0; i < closes.length; i++) {
			// Closes are oldest first: the last falls on the session, each earlier one a calendar
			// day before it; three closes give session - 2 days, session - 1 day, session.
			Date day = new Date(session - (closes.length - 1 - i) * DAY);
			ticks.add(new Tick(day, closes[i], closes[i], closes[i], closes[i], 1000));
		}
		DailyTickCache.getInstance().mergeTicks(stock, ticks);
	}

	@Test
	void theScreenerKeepsTheStocksWhoseBarsMeetItsRule() throws Exception {
		// Rising ends 10.5 then 11 and meets the rule; Falling ends 10.5 then 10 and does not, so
		// 1 of 2 stocks is kept.
		dailyBars(3201, 10, 10.5, 11);
		dailyBars(3202, 11, 10.5, 10);
		// A rule as the rules editor creates it: the close rose on the last bar.
		Strategy2 rule = new RuleFileStore().createRule();
		Parametres values = new Parametres();
		// n = 0 compares the last close with the one before it.
		values.setInt("n", 0);
		rule.getRoot().addChild(new Signal2(ContexteBourse.getSignalFactory().getSignal("TFRISE"), values));
		RuleRegistry.getInstance().createRuleEntry(rule);

		ScreenerWindow window = new ScreenerWindow();
		window.setSourceType(ChartDataModel.SOURCE_LIST);
		window.setSourceId(list.getId());
		// The rule's name is taken as the list type; parseInt throws if the name is not an
		// integer.
		window.setListType(Integer.parseInt(rule.getName()));

		// As GraphScreen.openScreener opens it: the frame, the series of its stocks, the runner.
		ScreenerFrame[] frame = new ScreenerFrame[1];
		// Kept in a variable so the progress bar can be searched for later.
		JDesktopPane desktop = new JDesktopPane();
		SwingUtilities.invokeAndWait(() -> frame[0] = new ScreenerFrame(desktop, window));
		TicksInitializer.getInstance().loadTicks(frame[0].getRecaps());
		frame[0].onShowGraph();
		try {
			long end = System.currentTimeMillis() + 10000;
			// Waits up to 10 s for the runner to keep a first stock; on timeout the assertions run
			// anyway.
			while (window.getSynchronizedRecaps().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(1, window.getSynchronizedRecaps().size());
			assertEquals("Rising", window.getSynchronizedRecaps().get(0).getStock().getName());
			// and the screen shows the count, refreshed after the runner's passes
			while (!progress(desktop).startsWith("1/2") && System.currentTimeMillis() < end + 5000) {
				Thread.sleep(100);
			}
			// Only the first space-separated token is compared.
			assertEquals("1/2", progress(desktop).split(" ")[0]);
		} finally {
			frame[0].onRefreshGraph();
		}
	}

	private static String progress(Container c) {
		for (Component child : c.getComponents()) {
			// Depth-first; a progress bar whose string is null is passed over, and null is
			// returned when none has one.
			String s = child instanceof JProgressBar ? ((JProgressBar) child).getString() : child instanceof Container ? progress((Container) child) : null;
			if (s != null) return s;
		}
		return null;
	}
}
