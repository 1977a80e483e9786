/*
 * Window that shows the FOREX performance chart, a set of meta-index curves drawn over a scale
 * stock built in memory. The constructor takes a saved chart or builds defaults, attaches the
 * panel, registers with the frame registry and ForexTickLoader, and subscribes streaming for every
 * registry stock. Loading runs in a loop: onReadyChanged fills local history and asks
 * ForexTickLoader for ticks, and onTicksLoaded refreshes the view and restarts the refresh timer.
 * That timer exists only during trading hours and each second moves the visible window forward by
 * the new bars. Overrides that move or resize the window call updateOriginLabel after the base
 * call.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.KeyBindings;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameRegistry;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.chart.GraphMenuListener;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.chart.RedrawMode;
import com.garverel.axialfinance.graphiques.chart.StockChartFrame;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.palmares.LoadState;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.graphiques.timecursor.TimeInterval;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.Point;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

/**
 * Implémentation de la fenêtre pour le graphe de performance FOREX
 */
public class ForexPerfoView extends StockChartFrame implements StreamingDataListener
{
	/**
	 * Tick count seen at the last timer pass. It stays -1 until set, and the window is shifted
	 * only while it is above zero.
	 */
	private int lastRefreshTick = -1;
	/**
	 * Number of trading days asked from TradingCalendar, both for intraday history and for tick
	 * loading.
	 */
	private int historyCount = 22;
	/** Avance la fenêtre du graphe sur les nouvelles barres, pendant les heures de cotation. */
	private Timer refreshTimer;

	public ForexPerfoView(JDesktopPane desktop, ForexPerformanceChart context)
	{
		super();
		this.desktopPane = desktop;
		ForexPerformanceChart chart = context;
		if (chart == null)
		{
			chart = new ForexPerformanceChart();

			// t falls in -25..24; for example a random value of 0.9 gives t = 20 and a location of
			// (70, 70), so new windows start at different diagonal offsets.
			int t = (int) Math.floor(50 * (Math.random() - 0.5));
			chart.setLocation(new Point(50 + t, 50 + t));
			chart.setPeriodicite(Periodicite.DAILY);
			chart.setDuration(Duration.TWO_HUNDRED_BARS);
			chart.getRenderer().setScaleType(0);

			// Indicators are created only for a new chart; a chart passed in keeps the panes it
			// already has.
			this.registerIndicators(chart);
		}
		settings = chart;
		// Segment fictif, on force la bourse Forex = 43
		stock = createScaleStock();
		settings.setStock(stock);
		
		settings.getPanes().setType(ChartType.BASIC);
		
		// The key defaults to -101. findById returns null when no entry has that id, and that null
		// is passed on to the chart.
		int key = settings.getIntSetting("meta.index", -101);
		chart.setMetaIndex(MetaIndexRegistry.getInstance().findById(key));
		
		// Restores each meta-index's selection from the chart settings before the first paint.
		this.loadMetaIndexSettings(chart);

		// On ne garde pas le parametre de decalage (nombre de pas)
		settings.setIntSetting("shift.bar", 0);
		// This is the same reset that resetParameters performs, except that auto-scroll is left
		// unchanged.
		settings.setDoubleSetting("delta.deb.fin", -1d);
		settings.setState(ChartPanel.stateNone);
		settings.setStartOffset(0.0);
		settings.setEndOffset(0.0);

		//
		// Composants
		//
		this.dataSource = settings.getTicks();

		graphPanel = new ForexPerfoChartPanel();
		graphPanel.setOwner(this);
		graphPanel.setTheme(this);

		// Without a desktop pane no frame holder is built, and attachContainer below is skipped.
		if (desktopPane != null)
		{
			frameHolder = new DetachableFrame(this, desktopPane);
			frameHolder.setFrameSettings(settings);
			frameHolder.setContentPanel(graphPanel);
			frameHolder.setFrameStyle(Icons.gridIcon);
			frameHolder.restoreFrame(settings.getLocation(), settings.getSize());
		}
		// The chart size is read from the painter after the frame has been restored.
		settings.setSize(graphPanel.getPainter().getSize());
		settings.getPanes().register(this);

		GraphicCache.getInstance().loadStock(settings.getStock());

		if (frameHolder != null)
		{
			attachContainer(frameHolder);
		}

		FrameRegistry.getInstance().addListener(this);

		// This registration is undone in onAddDisplay, together with the periodicity stored under
		// this view's hashCode.
		ForexTickLoader.getInstance().addListener(this);

		// Subscribes streaming for each registry stock; unsubscribeAll in onAddDisplay undoes it.
		subscribeAll();
	}

	@Override
	public void onStockChanged(Stock stock)
	{
		// The reload runs on its own thread, so the caller is not blocked.
		new ChangeStockThread().start();
	}

	protected class ChangeStockThread extends Thread
	{
		public ChangeStockThread()
		{
			super("Change Stock");
		}

		@Override
		public void run()
		{
			// Holding the inherited lock serialises this reload with other work on the same lock.
			// The periodicity is stored in the loader under this view's hashCode, the same key
			// that removePeriodicity uses.
			synchronized (lock)
			{
				ForexTickLoader.getInstance().putPeriodicity(ForexPerfoView.this.hashCode(), settings.getPeriodicite());
				onReadyChanged(true);
			}
		}
	}

	@Override
	public void onTicksLoaded(Object sender, Periodicite quoteperiod, LoadState loadState)
	{
		// The load is handled when its periodicity agrees with the view's on the daily flag or on
		// the intraday flag; otherwise it is ignored.
		if (quoteperiod.isDaily() ==
				settings.getPeriodicite().isDaily() || quoteperiod.isIntraday() ==
				settings.getPeriodicite().isIntraday())
		{

			// The overlay is hidden only for LOADED. Other states still refresh the ticks and the
			// view.
			if (loadState == LoadState.LOADED)
			{
				showLoadingOverlay(false);
			}

			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			// Once ticks are loaded, the loader refreshes every registry stock at the current
			// periodicity, then the view redraws and the timer restarts.
			ForexTickLoader.getInstance().refreshTicks(stocks, settings.getPeriodicite());

			refreshView();
			startRefreshTimer();
		}
	}

	@Override
	public void onReset(Object sender)
	{
		showLoadingOverlay(false);
		refreshView();
	}

	/**
	 * Each streamed trade is merged into the tick source at the current periodicity.
	 */
	@Override
	public void onStreamingEvent(Object provider, StreamingEvent flightEvent)
	{
		((TickDataProvider) dataSource).fillGapsForTrade(flightEvent.getTrade(), settings.getPeriodicite());
	}

	public Collection<Stock> getStocks()
	{
		return MetaIndexRegistry.getInstance().getStocks();
	}

	@Override
	public String getTitle()
	{
		return "FOREX Performance " + " [" + settings.getPeriodicite().getLabel() + "]";
	}

	@Override
	protected void onReadyChanged(boolean ready)
	{
		// The timer is stopped first; onTicksLoaded starts it again when the loader reports back.
		cancelRefreshTimer();
		loadHistory();
		showLoadingOverlay(true);
		Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
		// The loader gets every registry stock and the last historyCount trading days of the scale
		// stock.
		List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
		ForexTickLoader.getInstance().loadStocks(stocks, lastTradingDays);

	}

	private void loadHistory()
	{
		// Daily data is filled from computeHistoryStart, and intraday data from the first date
		// getLastTradingDays returns, which needs a non-empty list. Any other periodicity fills
		// nothing.
		if (settings.getPeriodicite().isDaily())
		{
			Date startDate = computeHistoryStart();
			((TickDataProvider) dataSource).fillMissingTicks(startDate, settings.getPeriodicite());
		} else if (settings.getPeriodicite().isIntraday())
		{
			List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
			((TickDataProvider) dataSource).fillMissingTicks(lastTradingDays.get(0),
					settings.getPeriodicite());
		}
	}

	@Override
	public void refreshView()
	{
		super.refreshView();
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void resetShift()
	{
		super.resetShift();
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void shiftBars(int delta)
	{
		super.shiftBars(delta);
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void zoomTo(double domainTo)
	{
		super.zoomTo(domainTo);
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void applyTimeWindows(TimeInterval mainWindow, TimeInterval segmentWindow)
	{
		super.applyTimeWindows(mainWindow, segmentWindow);
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void setCursorDate(Date date)
	{
		super.setCursorDate(date);
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void setDateRange(Date start, Date end)
	{
		super.setDateRange(start, end);
		((ForexPerfoChartPanel) graphPanel).updateOriginLabel();
	}

	@Override
	public void setPeriodRange(Duration newValue)
	{
		// Clears shift and offsets before reloading. The tick count is then recorded so the timer
		// counts new bars from this point.
		settings.setDuration(newValue);
		resetParameters();

		onReadyChanged(true);

		this.lastRefreshTick = dataSource.getTickCount();
		startRefreshTimer();
	}

	@Override
	public void changePeriodicity(Periodicite newFrequency)
	{
		// Runs off the caller's thread. The timer stops before the periodicity changes, and the
		// loader learns the new periodicity under this view's hashCode before ticks are refreshed.
		new Thread(() -> {
			cancelRefreshTimer();
			settings.setPeriodicite(newFrequency);
			ForexTickLoader.getInstance().putPeriodicity(hashCode(), settings.getPeriodicite());
			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			ForexTickLoader.getInstance().refreshTicks(stocks, settings.getPeriodicite());
			resetParameters();

			onReadyChanged(true);

			this.lastRefreshTick = dataSource.getTickCount();
			startRefreshTimer();
		}).start();
	}

	@Override
	public void onOpened()
	{
		// Streaming subscription follows the window: each registry stock is subscribed on open and
		// unsubscribed on close.
		for (Stock metaStock : getStocks())
		{
			StreamingController.getInstance().subscribeChartStock(metaStock);
		}
	}

	@Override
	public void onClosed()
	{
		for (Stock metaStock : getStocks())
		{
			StreamingController.getInstance().unsubscribeChartStock(metaStock);
		}
	}

	private void resetParameters()
	{
		// Returns the view to auto-scroll with no bar shift and no start or end offset, using the
		// same -1 marker as the constructor.
		settings.setState(ChartPanel.stateNone);
		settings.setAutoScroll(true);
		settings.setIntSetting("shift.bar", 0);
		settings.setDoubleSetting("delta.deb.fin", -1d);

		settings.setStartOffset(0.0);
		settings.setEndOffset(0.0);
	}

	@Override
	protected int getDefaultMode()
	{
		return RedrawMode.PARTIAL;
	}

	private void registerIndicators(ForexPerformanceChart context)
	{
		// Builds one wrapper per meta-index; each chart takes its first line style before it joins
		// the main pane.
		List<IndicatorWrapper> wrappers = MetaIndexRegistry.getInstance().createIndicators();
		for (IndicatorWrapper wrapper : wrappers)
		{
			wrapper.getChart().setStyle(wrapper.getLineStyles()[0]);

			context.getPanes().getMainPane().addIndicator(wrapper);
		}
	}

	private void loadMetaIndexSettings(ForexPerformanceChart context)
	{
		List<MetaIndex> metaIndices = MetaIndexRegistry.getInstance().getIndices();
		for (MetaIndex metaIndex : metaIndices)
		{
			// The key is "metaindex.<id>", and a missing key counts as selected. The MetaIndex
			// objects belong to the singleton registry, so the choice is seen by every user of it.
			boolean select = context.getBooleanSetting("metaindex." + metaIndex.getId(), true);
			metaIndex.setSelected(select);
		}

		List<IndicatorWrapper> wrappers = context.getPanes().getAllIndicators();
		for (IndicatorWrapper wrapper : wrappers)
		{
			// Reapplies each indicator's first line style to its chart.
			wrapper.getChart().setStyle(wrapper.getLineStyles()[0]);
		}
	}

	private Stock createScaleStock()
	{
		// The scale stock is built in memory with a fixed id, name, exchange and segment. It
		// drives getLastTradingDays, isDuringTradingHours and shiftByTicks in this class.
		Stock stock = new Stock();
		stock.setId(100L);
		stock.setName("FOREX_SCALE");
		stock.setExchange(ExchangeRepository.getInstance().getExchange(43));
		stock.setSegment(SegmentCache.getInstance().getSegment(102));
		return stock;
	}

	private void cancelRefreshTimer()
	{
		// A cancelled java.util.Timer cannot schedule again, so startRefreshTimer always builds a
		// new one.
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
		}
	}

	private void startRefreshTimer()
	{
		cancelRefreshTimer();
		// Outside trading hours no timer is created, and the window stays still until the next
		// call here.
		if (TradingCalendar.isDuringTradingHours(stock, new Date()))
		{
			// Runs on a daemon thread, first after 1 s and then every second.
			this.refreshTimer = new Timer("refresh.forex.perfo.graph", true);
			refreshTimer.scheduleAtFixedRate(new RefreshTask(), 1000, 1000);
		}
	}

	public class RefreshTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The body runs on the Swing event thread, where the time cursor and the date range
			// are changed.
			SwingUtilities.invokeLater(() -> {
				if (lastRefreshTick > 0 && dataSource.getTickCount() > lastRefreshTick)
				{
					// The visible window moves forward by the new bars and ends on the last one.
					int unitSeconds = settings.getPeriodicite().getSecondes();
					// Example: 3 new ticks at 300 s per period move the start forward by 900 s.
					// The end becomes the date of the last tick, and auto-scroll is turned off
					// because the window is now set explicitly.
					int secondsGap = (dataSource.getTickCount() - lastRefreshTick) * unitSeconds;
					TimeInterval mainWindow = graphPanel.getTimeCursor().getCurrentInterval();
					Date start = new Date(mainWindow.getBeginDate().getTime());
					DateHelper.shiftByTicks(stock, start, secondsGap, settings.getPeriodicite());
					Date end = dataSource.getLastTick(settings.getPeriodicite()).getDate();
					ForexPerfoView.this.setDateRange(start, end);
					settings.setAutoScroll(false);
				}

				// A partial redraw is asked for on every pass. The tick count is recorded
				// afterwards so the next pass compares against it.
				requestRedraw(RedrawMode.PARTIAL);

				lastRefreshTick = dataSource.getTickCount();
			});
		}
	}

	@Override
	public void onAddDisplay(GraphEvent event)
	{
		// Passes the event on, then undoes the constructor's streaming subscriptions and loader
		// registration, and removes the periodicity stored under hashCode.
		if (frameListener != null)
		{
			frameListener.onGraphEvent(event);
		}

		unsubscribeAll();

		ForexTickLoader.getInstance().removeListener(this);
		ForexTickLoader.getInstance().removePeriodicity(hashCode());
	}

	private void subscribeAll()
	{
		for (Stock stock : getStocks())
		{
			StreamingController.getInstance().subscribeChartStock(stock);
		}
	}

	private void unsubscribeAll()
	{
		for (Stock stock : getStocks())
		{
			StreamingController.getInstance().unsubscribeChartStock(stock);
		}
	}

	/**
	 * Even the chart has only intraday data, we keep a one or more year history to
	 * display the percentage statistics
	 */
	@Override
	protected Date computeHistoryStart()
	{
		// Starts from today's midnight in UTC.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		DateHelper.truncateToDay(calendar);

		Duration duration = settings.getDuration();
		// Example: 1 year, any month, week or day duration, or 200 bars (at most 750) goes back 5
		// × 365 = 1825 days. Longer durations go back twice toApproxDays.
		if ((duration.getUnit() == Calendar.YEAR &&
				duration.getCount() <= 3) || duration.getUnit() == Calendar.MONTH ||
				duration.getUnit() == Calendar.WEEK_OF_YEAR ||
				duration.getUnit() == Calendar.DAY_OF_YEAR ||
				(duration.getUnit() == Duration.BARS_UNIT && duration.getCount() <= 750))
		{
			calendar.add(Calendar.DAY_OF_YEAR, -5 * 365);
		} else
		{
			calendar.add(Calendar.DAY_OF_YEAR, -2 * duration.toApproxDays());
		}
		return calendar.getTime();
	}

	@Override
	public void reloadView()
	{
		// Runs off the caller's thread: overlay on, timer stopped, periodicity requested from the
		// tick source, then the loader reloads the registry stocks for the last historyCount
		// trading days.
		new Thread(() -> {
			showLoadingOverlay(true);
			cancelRefreshTimer();
			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			((TickDataProvider) dataSource).requestPeriodicity(settings.getPeriodicite());
			List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
			ForexTickLoader.getInstance().reloadStocks(stocks, lastTradingDays);
		}).start();
	}
}
