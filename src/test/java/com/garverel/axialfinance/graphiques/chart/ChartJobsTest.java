package com.garverel.axialfinance.graphiques.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TickHistoryManager;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.EmptyMainListener;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.ImageExporter;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.SynthIndicatorCalculator;
import com.garverel.axialfinance.graphiques.streaming.FeedSessions;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SyntheticTickCache;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.rules.RuleFileStore;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;
import com.garverel.webaxial.model.Abonnement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * The price chart as the graph screen opens it: the default chart model,
 * the frame named by conf {@code graphcontroller}, its view {@code graphepanel} and icon bar
 * {@code panel.iconesframegraphe}.
 */
class ChartJobsTest {

	private static final int BARS = 30;
	private static Stock alpha;
	private static Stock beta;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties, the database and the indicator factories.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("chart"));
		ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
		ContexteBourse.setIndicateurFactory((IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
		// As the graph screen does when it is built.
		ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO ZONEGEO (CODE_ZONE, ORDRE) VALUES ('EUR', 1)");
			s.executeUpdate("INSERT INTO PAYS (CODE_PAYS, CODE_ZONE, DEVISE) VALUES ('FR', 'EUR', 'EUR')");
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, MIC, CODE_PAYS, TIMEZONE, RANG, REMOVED, VERSION) "
					+ "VALUES (1, 'Euronext Paris', 'XPAR', 'FR', 'Europe/Paris', 1, FALSE, 1)");
			s.executeUpdate("INSERT INTO ECHELLE_COTATION (ID, LIBELLE) VALUES (1, 'centime')");
			s.executeUpdate("INSERT INTO ECHELLE_COTATION_ECHELON (ID_ECHELLE, BORNE, PAS) VALUES (1, 0, 0.01)");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE, HRSOPEN, HRSCLOSE, POIDS, ID_ECHELLE) "
					+ "VALUES (10, 1, 'Actions', 'ACT', 540, 1050, 1, 1)");
		}
		GeoZoneCache.getInstance().reload();
		ExchangeRepository.getInstance().reload();
		EchelleCotationCache.getInstance().reload();
		SegmentCache.getInstance().reload();
		alpha = share(4101, "Alpha");
		beta = share(4102, "Beta");
		DailyTickCache.getInstance().mergeTicks(alpha, dailyBars(1));
		DailyTickCache.getInstance().mergeTicks(beta, dailyBars(2));
	}

	private static Stock share(long id, String name) throws Exception {
		Stock stock = new Stock();
		stock.setId(id);
		stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
		stock.setSegment(SegmentCache.getInstance().getSegment(10));
		stock.setName(name);
		stock.setMnemo(name.substring(0, 3).toUpperCase());
		stock.setDevise("EUR");
		StockRepository.getInstance().insertStocks(Arrays.asList(stock));
		return StockRepository.getInstance().getStockById(id);
	}

	/** One bar a weekday, the last one yesterday, the close rising by rise a day. */
	private static List<Tick> dailyBars(int rise) {
		List<Tick> bars = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		while (bars.size() < BARS) {
			day.add(Calendar.DAY_OF_MONTH, -1);
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
				double close = 100 + rise * (BARS - bars.size());
				bars.add(0, new Tick(day.getTime(), close - 0.5, close + 1, close - 1, close, 1000));
			}
		}
		return bars;
	}

	/** Opens a chart on the stock the way AbstractGraphScreen.onGraphCreated does, and waits for its bars. */
	private static BaseChartPanel openChart(Stock stock) throws Exception {
		ChartPanel model = new WorkspaceDao().loadDefaultGraphModel(stock);
		BaseChartPanel[] chart = new BaseChartPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			chart[0] = (BaseChartPanel) ContexteBourse.getComponentManager().getComponent("graphcontroller", new JDesktopPane(), model);
			chart[0].onStockChanged(stock);
		});
		long end = System.currentTimeMillis() + 20000;
		while (model.getTicks().size() < BARS && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
		return chart[0];
	}

	/** The chart's view shown in a window of its own, as the graph screen shows it on the desktop, once painted. */
	private static JFrame showInWindow(BaseChartPanel chart) throws Exception {
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(chart.getGraphPanel());
			frame.setSize(600, 400);
			frame.setVisible(true);
		});
		awaitOnEdt(() -> chart.getSettings().getGraphWidth() != 0);
		return frame;
	}

	/** Waits, up to 10 s, for the condition, the Swing thread's queue flushed between two looks. */
	private static void awaitOnEdt(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(100)) {
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	private static AbstractButton findButton(Container container, String tooltip) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && tooltip.equals(((AbstractButton) c).getToolTipText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = findButton((Container) c, tooltip);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void aNewChartShowsTheDailyBarsOfItsStockAndItsIconBar() throws Exception {
		BaseChartPanel chart = openChart(alpha);

		ChartPanel settings = chart.getSettings();
		assertSame(alpha, settings.getStock());
		assertEquals(Periodicite.DAILY, settings.getPeriodicite());
		assertEquals(BARS, settings.getTicks().size());
		assertEquals(130.0, settings.getTicks().getLastTick(Periodicite.DAILY).getClose(), 1e-9);
		assertTrue(chart.getTitle().contains("Alpha"), chart.getTitle());

		GraphToolBar bar = chart.getGraphPanel().getSidePanel();
		assertNotNull(findButton(bar, Messages.getLocalizedString("tip.frmgraphe24")), "indicators button");
		assertNotNull(findButton(bar, Messages.getLocalizedString("tip.frmgraphe22")), "drawing tools button");
		assertNotNull(findButton(bar, Messages.getLocalizedString("tip.frmgraphe18")), "support/resistance button");
	}

	@Test
	void theChartFollowsTheFeedsTradesAndItsMinuteSwitchShowsMinuteBars(@TempDir Path folder) throws Exception {
		Stock gamma = share(4103, "Gamma");
		DailyTickCache.getInstance().mergeTicks(gamma, dailyBars(1));
		// the caltaRex stand-in plays a trade of the share every 200 ms; the subscription is granted
		Files.createDirectories(folder.resolve("feeds/caltarex"));
		Files.writeString(folder.resolve("feeds/caltarex/ticks.csv"), "200;" + CaltaRexSymbols.getSymbol(gamma) + ";140.5;10;;;;;130\n");
		StandIns standIns = StandIns.start(folder);
		List<String> redraws = new CopyOnWriteArrayList<>();
		ContexteBourse.setEcranListener(new EmptyMainListener() {
			@Override
			public void redrawGraphs(GraphEvent evt) {
				redraws.add(evt.getName());
			}
		});
		try {
			// as the start-up sequence opens the caltaRex session of the granted subscription
			LicenseStore.getInstance().writeKey("C42");
			FeedSessions.grant(standIns, new Abonnement("IDT_RT_EURONEXT_SM_L1", "client", "secret", new Date(System.currentTimeMillis() + 86_400_000L)));
			FeedSessions.open();

			BaseChartPanel chart = openChart(gamma);
			new WorkspaceManager().register(chart, FrameType.GRAPHE);
			ChartSeries bars = chart.getSettings().getTicks();
			// the daily chart's last bar takes the trades, its volume growing with each one
			long volume = waitForTrade(bars).getVolume();
			Thread.sleep(1000);
			assertTrue(waitForTrade(bars).getVolume() > volume);
			assertTrue(redraws.contains(AbstractGraphPanel.onlyRedrawMode), redraws.toString());

			// the feed closed and opened again (the toolbar's "Flux"): the chart subscribes its share again
			StreamingController.getInstance().closeStreaming();
			FeedSessions.open();
			volume = waitForTrade(bars).getVolume();
			Thread.sleep(1000);
			assertTrue(waitForTrade(bars).getVolume() > volume, "no trade after the feed reopened");
			new WorkspaceManager().unregister(chart, FrameType.GRAPHE);

			// daily -> 1 minute: the chart shows minute bars, built from the trades (no minute history is stored)
			// since the chart opened, the switch keeping those built before it
			long traded = bars.getTicks(Periodicite.UNE_MINUTE).stream().mapToLong(Tick::getVolume).sum();
			chart.changePeriodicity(Periodicite.UNE_MINUTE);
			for (int i = 0; i < 100 && (bars.getTick(0) == null || bars.getTick(0).getOpen() != 140.5); i++) Thread.sleep(100);
			assertEquals(Periodicite.UNE_MINUTE, chart.getSettings().getPeriodicite());
			assertEquals(140.5, bars.getTick(0).getOpen(), "first bar shown: " + bars.getTick(0));
			long shown = bars.getTicks(Periodicite.UNE_MINUTE).stream().mapToLong(Tick::getVolume).sum();
			assertTrue(traded > 0 && shown >= traded, "volume traded before the switch " + traded + ", shown after it " + shown);
		} finally {
			FeedSessions.close();
			standIns.close();
		}
	}

	/** The chart's last daily bar once it has taken the stand-in's trade. */
	private static Tick waitForTrade(ChartSeries bars) throws Exception {
		for (int i = 0; i < 100; i++) {
			Tick last = bars.getLastCurrentTick(Periodicite.DAILY);
			if (last != null && last.getClose() == 140.5) {
				return last;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the chart's bars never took the trade: " + bars.getLastCurrentTick(Periodicite.DAILY));
	}

	@Test
	void theFeedsTradesOfASundayAndATuesdayTakeTheDailyAndWeeklyBarsOfTheirPeriod() throws Exception {
		Stock delta = share(4104, "Delta");
		// daily bars from Tuesday 1 to Friday 11 December 2026, at midnight UTC as the history dates them
		List<Tick> days = new ArrayList<>();
		for (int day = 1; day <= 11; day++) {
			if (day != 5 && day != 6) days.add(new Tick(new Date(LocalDate.of(2026, 12, day).toEpochDay() * 86_400_000L), 100, 101, 99, 100, 1000));
		}
		TickStore store = feedBars(delta, days);
		Recap recap = new Recap(delta);
		recap.setOpen(100);
		recap.setHigh(103);
		recap.setLow(99);
		// a trade of Sunday 13 December, then two of Tuesday 15 December: one weekly bar dated Monday 14 takes them
		for (String at : new String[] {"2026-12-13T10:00:00Z", "2026-12-15T10:00:00Z", "2026-12-15T11:00:00Z"}) {
			playTrade(recap, at, 102, 10);
			if (at.startsWith("2026-12-13")) {
				// Friday's bar, the last of the nine, takes it
				List<Tick> daily = store.getSeries(Periodicite.DAILY).getTicks();
				assertEquals(9, daily.size());
				assertEquals(Date.from(Instant.parse("2026-12-11T00:00:00Z")), daily.get(8).getDate());
				assertEquals(102, daily.get(8).getClose());
			}
		}
		List<Tick> weeks = store.getSeries(Periodicite.WEEKLY).getTicks();
		assertEquals(3, weeks.size());
		assertEquals(Date.from(Instant.parse("2026-12-14T00:00:00Z")), weeks.get(2).getDate());
	}

	/** The feed listener's bars of the stock: its daily history, and the weekly series a weekly chart asks for. */
	private static TickStore feedBars(Stock stock, List<Tick> days) {
		TickStore store = ((TickHistoryManager) ContexteBourse.get("ParamStockRepository")).getTicksByStock().computeIfAbsent(stock.getId(), id -> new TickStore());
		store.storeTicks(days, Periodicite.DAILY);
		store.getSeries(Periodicite.WEEKLY);
		ContexteBourse.setEcranListener(new EmptyMainListener());
		return store;
	}

	/** A trade of the feed at the instant given, as the stock's recap and the feed listener take it. */
	private static void playTrade(Recap recap, String at, double price, long size) {
		StreamingEvent trade = new StreamingEvent(recap.getStock(), "LastTick!", new Trade(recap.getStock(), Date.from(Instant.parse(at)), price, size));
		recap.update(trade);
		((TickHistoryManager) ContexteBourse.get("ParamStockRepository")).processEvent(trade);
	}

	@Test
	void aTuesdaysTradesKeepTheMondayOfTheWeeklyBarTheyUpdate() throws Exception {
		Stock epsilon = share(4105, "Epsilon");
		// Monday 14 December 2026 in the daily history, at midnight as the history dates it
		List<Tick> days = new ArrayList<>(Arrays.asList(new Tick(new Date(LocalDate.of(2026, 12, 14).toEpochDay() * 86_400_000L), 37.75, 38.2, 37.55, 38, 124000)));
		TickStore store = feedBars(epsilon, days);
		Recap recap = new Recap(epsilon);
		recap.setOpen(38);
		recap.setHigh(38.3);
		recap.setLow(38);
		recap.setCumulVolume(12460);
		for (String at : new String[] {"2026-12-15T10:00:00Z", "2026-12-15T11:00:00Z"}) {
			playTrade(recap, at, 38.1, 1000);
		}
		// the week: Monday's open and low, the highest high, the last trade, both days' volumes
		Tick week = store.getSeries(Periodicite.WEEKLY).getTicks().get(0);
		assertEquals(Arrays.asList(37.75, 38.3, 37.55, 38.1, 136460L),
				Arrays.asList(week.getOpen(), week.getHigh(), week.getLow(), week.getClose(), week.getVolume()));
	}

	@Test
	void oneSupportResistanceWindowFollowsTheChartWhoseButtonWasPressed() throws Exception {
		BaseChartPanel first = openChart(alpha);
		BaseChartPanel second = openChart(beta);
		String tip = Messages.getLocalizedString("tip.frmgraphe18");

		SwingUtilities.invokeAndWait(() -> press(findButton(first.getGraphPanel().getSidePanel(), tip)));
		ResSupDialog dialog = (ResSupDialog) ContexteBourse.get("FrameEnterResSup");
		assertNotNull(dialog);
		assertSame(first, dialog.getChart());

		SwingUtilities.invokeAndWait(() -> press(findButton(second.getGraphPanel().getSidePanel(), tip)));
		assertSame(dialog, ContexteBourse.get("FrameEnterResSup"));
		assertSame(second, dialog.getChart());

		// A level entered: the levels panel's update thread hands the window to the chart of the
		// stock, leaving the window's Swing work to the event thread, which holds the AWT lock here.
		Thread update = new Thread(() -> dialog.bindChart(first));
		SwingUtilities.invokeAndWait(() -> {
			synchronized (first.getGraphPanel().getTreeLock()) {
				update.start();
				try {
					update.join(5000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		assertFalse(update.isAlive(), "the update thread waits for the event thread");
		assertSame(first, dialog.getChart());
	}

	@Test
	void aLevelTypedInTheWindowIsDrawnAtItsPriceOnTheChart() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		// "Supports et résistances" added from the chart's Indicateurs, as IndicatorPanel3 adds it
		Indicator levels = ContexteBourse.getIndicateurViewFactory().create("OSR");
		IndicatorWrapper wrapper = new IndicatorWrapper(levels);
		wrapper.setParamValues(IndicatorParams.defaultValues(levels.getParameters()));
		chart.getSettings().getPanes().removeFromGroup(wrapper);
		SwingUtilities.invokeAndWait(() -> press(findButton(chart.getGraphPanel().getSidePanel(), Messages.getLocalizedString("tip.frmgraphe18"))));
		SwingUtilities.invokeAndWait(() -> { });

		// R1 (the window's third field) typed at 115,5, inside the 100-131 price axis
		JDialog window = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isVisible() && w instanceof JDialog
				&& Messages.getLocalizedString("lib.ressup").equals(((JDialog) w).getTitle())).findFirst().orElseThrow();
		List<JTextField> fields = new ArrayList<>();
		collectFields(window, fields);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(2).setText("115,5");
			fields.get(2).postActionEvent();
			JPanel main = chart.getGraphPanel().getMainPanel();
			main.setSize(400, 300);
			main.doLayout();
			main.printAll(image.createGraphics());
		});
		int y = (int) Math.round(chart.getSettings().getRenderer().toPosition(115.5));
		assertEquals(GraphColorPalette.getWarningColor().getRGB(), image.getRGB(300, y));
	}

	private static void collectFields(Container container, List<JTextField> fields) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTextField) {
				fields.add((JTextField) c);
			} else if (c instanceof Container) {
				collectFields((Container) c, fields);
			}
		}
	}

	private static void press(AbstractButton button) {
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false));
	}

	@Test
	void theChartImageIsWrittenToTheExportFolderUnderTheStockMnemonic() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		File exportFolder = Files.createTempDirectory("export").toFile();
		PreferencesStore.getInstance().getDataConfiguration().setProperty("adrexpgraphes", exportFolder.getPath());

		SwingUtilities.invokeAndWait(() -> {
			chart.getGraphPanel().getMainPanel().setSize(400, 300);
			new ImageExporter(null, chart).saveGraph();
		});

		File[] files = exportFolder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("ALP_") && files[0].getName().endsWith(".png"), files[0].getName());
		assertNotNull(ImageIO.read(files[0]));
	}

	@Test
	void theRulerShowsTheRangeOfACurveComparedAboveThePrices() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		JFrame frame = showInWindow(chart);
		// as the graph screen reloads its charts once the compared share's quotes are loaded in the background
		ContexteBourse.setEcranListener(new EmptyMainListener() {
			@Override
			public void redrawGraphs(GraphEvent evt) {
				if (AbstractGraphPanel.computeRedrawMode.equals(evt.getName()))
					chart.onStockChanged(alpha);
			}
		});
		try {
			PriceAxisPanel ruler = chart.getRuler();
			IndicatorWrapper wrapper = null;
			// "Comparaison avec une valeur" added from the chart's Indicateurs (Beta, rising twice as fast),
			// removed (Suppr), then added again, the mouse never over the chart: the chart and its ruler
			// fit the curve, then the prices alone
			for (int step = 0; step < 3; step++) {
				boolean add = step % 2 == 0;
				if (add) {
					Indicator comparison = ContexteBourse.getIndicateurViewFactory().create("FR");
					wrapper = new IndicatorWrapper(comparison);
					wrapper.setParamValues(IndicatorParams.defaultValues(comparison.getParameters()));
					wrapper.getParamValues().setLong("Code", beta.getId());
				}
				IndicatorWrapper shown = wrapper;
				SwingUtilities.invokeAndWait(() -> {
					if (add)
						chart.getSettings().getPanes().removeFromGroup(shown);
					else
						chart.getSettings().getPanes().remove(shown);
					chart.setMode(RedrawMode.PARTIAL);
				});
				awaitOnEdt(() -> chart.getSettings().getRenderer().getMaxValue() > 140 == add && ruler.maxPrice == chart.getSettings().getRenderer().getMaxValue());
				double top = chart.getSettings().getRenderer().getMaxValue();
				assertTrue(top > 140 == add && ruler.maxPrice == top, "step " + step + ": the candles are drawn up to " + top + ", the ruler reads up to " + ruler.maxPrice);
			}
		} finally {
			ContexteBourse.setEcranListener(new EmptyMainListener());
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aMouseMoveOverTheChartPutsItsCursorOnTheBarUnderTheMouse() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		JFrame frame = showInWindow(chart);
		try {
			ChartPanel settings = chart.getSettings();
			// the last bar's middle, where the crosshair's box reads its date
			Tick last = settings.getTicks().getLastTick(Periodicite.DAILY);
			int x = PointMapper.toX(settings, last.getDate(), 0.0, settings.getPeriodicite());
			SwingUtilities.invokeAndWait(() -> chart.getChartArea().dispatchEvent(new MouseEvent(chart.getChartArea(),
					MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, 100, 0, false)));
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(last.getDate(), settings.getCursorDate());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aChartWindowMadeTallerPaintsItsRulerOnThePanesNewHeight() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		JFrame frame = showInWindow(chart);
		try {
			SwingUtilities.invokeAndWait(() -> frame.setSize(600, 800));
			awaitOnEdt(() -> chart.getSettings().getGraphHeight() >= 600);
			assertLastPriceTagOnTheLastClose(chart);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aSecondaryPaneAddedToAShownChartPaintsItsRulerOnThePricePanesNewHeight() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		JFrame frame = showInWindow(chart);
		try {
			ChartPanel settings = chart.getSettings();
			int height = settings.getAvailableHeight();
			// RSI added from the chart's Indicateurs, Graphiques secondaires: a pane of its own under the prices
			SwingUtilities.invokeAndWait(() -> {
				IndicatorPanel secondary = new IndicatorPanel();
				secondary.initialize(chart, ContexteBourse.getIndicateurViewFactory().getAllIndicators(), settings.getPanes().getIndicators());
				secondary.addIndicators(Arrays.asList(ContexteBourse.getIndicateurViewFactory().create("RSI")));
			});
			awaitOnEdt(() -> settings.getAvailableHeight() < height);
			assertLastPriceTagOnTheLastClose(chart);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void anIndicatorDeletedInTheEditorLeavesNoneOfItsTwoPanesOnTheChart() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		IndicatorModel panes = chart.getSettings().getPanes();
		// two RSI panes side by side, as the chart's Indicateurs adds them, then RSI deleted in the
		// indicator editor, which removes its code from every open chart
		SwingUtilities.invokeAndWait(() -> {
			panes.addIndicator(new IndicatorWrapper(ContexteBourse.getIndicateurViewFactory().create("RSI")));
			panes.addIndicator(new IndicatorWrapper(ContexteBourse.getIndicateurViewFactory().create("RSI")));
			panes.removeIndicatorByCode("RSI");
		});
		assertEquals(0, panes.getIndicators().stream().filter(i -> "RSI".equals(i.getCode())).count());
	}

	@Test
	void theSyntheticRulePaneCountsEachDayTheSharesOfTheListThatMeetTheRule() throws Exception {
		// two shares in a personal list, one falling every third day, the other every second day
		ListePerso list = new ListePerso();
		list.setNom("Synthese");
		list.setDateUpdate(new Date());
		new ListePersoDao().create(list);
		List<List<Tick>> shares = new ArrayList<>();
		for (int n = 2; n <= 3; n++) {
			Stock stock = share(4106 + n, "Synth" + n);
			List<Tick> bars = dailyBars(1);
			for (int i = 0; i < BARS; i += n)
				bars.get(i).setClose(90);
			DailyTickCache.getInstance().mergeTicks(stock, bars);
			new ListePersoDao().addStockToList(stock, list);
			shares.add(bars);
		}
		// a rule "the close rose" as the rules editor makes and saves it
		Strategy2 rule = new RuleFileStore().createRule();
		rule.getRoot().addChild(new Signal2(new Signal("TRISE3", "TRISE3", new Parameter[0], "CLO(0) > CLO(1)", "", "", 2)));
		RuleRegistry.getInstance().createRuleEntry(rule);
		BaseChartPanel chart = openChart(alpha);

		// "Règle synthétique" of the chart's Indicateurs, the rule and the list chosen: its pane computes and redraws
		Indicator synth = ContexteBourse.getIndicateurViewFactory().create("SYD");
		IndicatorWrapper wrapper = new IndicatorWrapper(synth);
		wrapper.setParamValues(IndicatorParams.defaultValues(synth.getParameters()));
		String ruleParam = rule.getName() + "&" + IndicatorLabels.PERSONAL_PREFIX + "&" + list.getId();
		wrapper.getParamValues().setString("R\u00e8gle", ruleParam);
		SynthIndicatorCalculator calculator = new SynthIndicatorCalculator(chart.getSettings(), wrapper);
		List<String> drawn = new CopyOnWriteArrayList<>();
		calculator.setRedrawListener(e -> drawn.addAll(SyntheticTickCache.getInstance().loadTicks(ruleParam, Periodicite.DAILY, new Date(0), new Date())
				.stream().map(t -> t.getDate() + " " + (int) t.getHigh() + "/" + (int) t.getLow()).collect(Collectors.toList())));
		SwingUtilities.invokeLater(() -> calculator.showProgressAndCalculate(ContexteBourse.getPlatform()));
		awaitOnEdt(() -> !drawn.isEmpty());

		// every bar of the chart, the first having no previous close to rise above
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < BARS; i++) {
			int up = 0;
			for (List<Tick> bars : shares)
				up += i > 0 && bars.get(i).getClose() > bars.get(i - 1).getClose() ? 1 : 0;
			expected.add(shares.get(0).get(i).getDate() + " " + up + "/" + (shares.size() - up));
		}
		assertEquals(expected, drawn);
	}

	@Test
	void aShownChartWhoseShareIsChangedPaintsItsRulerOnTheNewSharesRange() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		JFrame frame = showInWindow(chart);
		try {
			// another share double-clicked in the list while the chart is shown, the Swing thread busy until its bars are loaded
			SwingUtilities.invokeAndWait(() -> {
				chart.onStockChanged(beta);
				for (Thread loading : Thread.getAllStackTraces().keySet())
					for (long end = System.currentTimeMillis() + 10000; "Change Stock".equals(loading.getName()) && loading.isAlive() && System.currentTimeMillis() < end;)
						Thread.onSpinWait();
			});
			assertEquals(160, chart.getSettings().getTicks().getTick(BARS - 1).getClose(), 1e-9);
			assertLastPriceTagOnTheLastClose(chart);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aShareChangedTwiceWhileTheChartIsLoadingEndsOnTheLastShareChosen() throws Exception {
		BaseChartPanel chart = openChart(alpha);
		// Beta, then Alpha again, double-clicked in the list while the chart still loads: each
		// choice starts its own load, both waiting for the chart
		List<Thread> loads = new ArrayList<>();
		synchronized (chart.lock) {
			for (Stock stock : new Stock[] {beta, alpha}) {
				SwingUtilities.invokeAndWait(() -> chart.onStockChanged(stock));
				for (long end = System.currentTimeMillis() + 10000; loads.size() < (stock == beta ? 1 : 2) && System.currentTimeMillis() < end; Thread.sleep(10))
					for (Thread t : Thread.getAllStackTraces().keySet())
						if ("Change Stock".equals(t.getName()) && t.getState() == Thread.State.BLOCKED && !loads.contains(t))
							loads.add(t);
			}
		}
		for (Thread t : loads)
			t.join(20000);
		SwingUtilities.invokeAndWait(() -> { });
		assertSame(alpha, chart.getSettings().getStock());
		assertEquals(130, chart.getSettings().getTicks().getTick(BARS - 1).getClose(), 1e-9);
	}

	/** The ruler's last-price tag, as the screen shows it once the chart is left alone, stands on the last close. */
	private static void assertLastPriceTagOnTheLastClose(BaseChartPanel chart) throws Exception {
		Thread.sleep(500);
		ChartPanel settings = chart.getSettings();
		PriceAxisPanel ruler = chart.getRuler();
		Point[] at = new Point[1];
		int close = (int) Math.round(settings.getRenderer().yOf(settings.getTicks().getTick(settings.getTicks().size() - 1).getClose()));
		SwingUtilities.invokeAndWait(() -> at[0] = ruler.getLocationOnScreen());
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(at[0], ruler.getSize()));
		int top = -1, bottom = -1;
		for (int y = 0; y < shot.getHeight(); y++) {
			if ((shot.getRGB(shot.getWidth() - 4, y) & 0xffffff) == 0x21a111) {
				top = top < 0 ? y : top;
				bottom = y;
			}
		}
		assertEquals(close, (top + bottom) / 2.0, 3, "the tag between " + top + " and " + bottom);
	}

	@Test
	void aSignalTestedOnDailyBarsDatedAtMidnightInAParisJvmMarksTheDaysWhereItHolds() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			// quotes imported in a Paris JVM, every third close falling
			Stock zeta = share(4106, "Zeta");
			List<Tick> bars = dailyBars(1);
			for (int i = 0; i < BARS; i += 3)
				bars.get(i).setClose(90);
			DailyTickCache.getInstance().mergeTicks(zeta, bars);
			BaseChartPanel chart = openChart(zeta);

			// Trading > signal editor: Tester on the shown chart
			Signal rise = new Signal("TRISE2", "TRISE2", new Parameter[0], "CLO(0) > CLO(1)", "", "", 2);
			SwingUtilities.invokeAndWait(() -> chart.openIndicatorDialog(new Signal2(rise)));
			awaitOnEdt(() -> chart.getSettings().getPanes().getBackTestResult() != null);

			List<Date> marked = new ArrayList<>();
			for (TradeSignal signal : chart.getSettings().getPanes().getBackTestResult().getTrades())
				marked.add(signal.getTick().getDate());
			List<Date> rising = new ArrayList<>();
			for (int i = 1; i < BARS; i++)
				if (bars.get(i).getClose() > bars.get(i - 1).getClose())
					rising.add(bars.get(i).getDate());
			assertEquals(rising, marked);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void theSavedDefaultChartSettingsShapeTheNextChart() throws Exception {
		WorkspaceDao dao = new WorkspaceDao();
		ChartPanel defaults = dao.loadDefaultGraphModel(new Stock());
		defaults.setPeriodicite(Periodicite.WEEKLY);
		defaults.setLabelStep(3);
		dao.saveDefaultGraphModel(defaults);

		ChartPanel next = dao.loadDefaultGraphModel(alpha);
		assertEquals(Periodicite.WEEKLY, next.getPeriodicite());
		assertEquals(3, next.getLabelStep());
		assertSame(alpha, next.getStock());

		dao.restoreDefaultConfig();
		assertEquals(Periodicite.DAILY, dao.loadDefaultGraphModel(alpha).getPeriodicite());
	}

	@Test
	void theIndicatorLibraryStaysInNameOrderWhenItsNatureHeaderIsClicked() throws Exception {
		// the library list of the chart's Indicateurs, whose columns are notSortable, sorted on the name
		List<Integer> firstKey = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			StockListTable library = new StockListTable(picked -> { });
			library.setStocks(ContexteBourse.getIndicateurViewFactory().getAllIndicators());
			// what a click on the "Nature" header does
			library.getRowSorter().toggleSortOrder(1);
			firstKey.add(library.getRowSorter().getSortKeys().get(0).getColumn());
		});
		assertEquals(List.of(0), firstKey);
	}
}
