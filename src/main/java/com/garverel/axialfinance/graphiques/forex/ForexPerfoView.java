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
	private int lastRefreshTick = -1;
	private int historyCount = 22;

	public ForexPerfoView(JDesktopPane desktop, ForexPerformanceChart context)
	{
		super();
		this.desktopPane = desktop;
		settings = context;
		if (settings == null)
		{
			settings = new ForexPerformanceChart();

			settings.setMaximized(false);
			settings.setResizable(true);
			int t = (int) Math.floor(50 * (Math.random() - 0.5));
			settings.setLocation(new Point(50 + t, 50 + t));
			settings.setPeriodicity(Periodicite.DAILY);
			settings.setDuration(Duration.TWO_HUNDRED_BARS);
			settings.getPriceScale().setScaleType(0);

			this.registerIndicators(settings);
		}
		// Segment fictif, on force la bourse Forex = 43
		stock = createScaleStock();
		settings.setStock(stock);
		
		settings.getGraph().setChartType(ChartType.BASIC);
		
		int key = settings.getInt("meta.index", -101);
		settings.setMetaIndex(MetaIndexRegistry.getInstance().findById(key));
		
		this.loadMetaIndexSettings(settings);

		// On ne garde pas le parametre de decalage (nombre de pas)
		settings.putInt("shift.bar", 0);
		settings.putDouble("delta.deb.fin", -1d);
		settings.setState(ChartPanel.stateNone);
		settings.setScrollX(0.0);
		settings.setScrollY(0.0);

		//
		// Composants
		//
		this.settings = settings;

		this.dataSource = settings.getTicks();

		graphPanel = new ForexPerfoChartPanel();

		graphPanel.setFrame(this);

		graphPanel.setMenuListener((GraphMenuListener)this);

		frameHolder = new DetachableFrame(this, desktopPane);
		frameHolder.setSettings(settings);
		frameHolder.setChartPanel(graphPanel);
		frameHolder.setFrameIcon(Icons.gridIcon);
		frameHolder.place(settings.getLocation(), settings.getSize());
		settings.setSize(graphPanel.getDrawingPanel().getSize());
		settings.getGraph().setView(this);

		GraphicCache.getInstance().invalidate(settings.getReferenceDate());

		registerKeyBindings((KeyBindings)frameHolder);

		FrameRegistry.getInstance().register(this);
		dataSource.addListener(this);

		ForexTickLoader.getInstance().addListener(this);

		subscribeAll();
	}

	@Override
	public void onStockChanged(Stock stock)
	{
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
			synchronized (lock)
			{
				ForexTickLoader.getInstance().loadStock(settings.getStock(), settings.getPeriodicity());
				onReadyChanged(true);
			}
		}
	}

	@Override
	public void onTicksLoaded(Object sender, Periodicite quoteperiod, LoadState loadState)
	{
		if (quoteperiod.isDaily() ==
				settings.getPeriodicity().isDaily() || quoteperiod.isIntraday() ==
				settings.getPeriodicity().isIntraday())
		{

			if (loadState == LoadState.LOADED)
			{
				setBusy(false);
			}

			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			ForexTickLoader.getInstance().loadStocks(stocks, settings.getPeriodicity());

			refreshView();
			startRefreshTimer();
		}
	}

	@Override
	public void onReset(Object sender)
	{
		setBusy(false);
		refreshView();
	}

	@Override
	public void onStreamingEvent(Object provider, StreamingEvent flightEvent)
	{
		((TickDataProvider) dataSource).fillGapsForTrade(flightEvent.getTrade(), settings.getPeriodicity());
	}

	public Collection<Stock> getStocks()
	{
		return MetaIndexRegistry.getInstance().getStocks();
	}

	@Override
	public String getTitle()
	{
		return "FOREX Performance " + " [" + settings.getPeriodicity().getLabel() + "]";
	}

	@Override
	public void setMode(int mode)
	{
		graphPanel.setMode(mode);
	}

	@Override
	protected void onReadyChanged(boolean ready)
	{
		cancelRefreshTimer();
		loadHistory();
		setBusy(true);
		Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
		List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
		ForexTickLoader.getInstance().loadDays(stocks, lastTradingDays);

	}

	private void loadHistory()
	{
		if (settings.getPeriodicity().isDaily())
		{
			Date startDate = computeHistoryStart();
			((TickDataProvider) dataSource).fillMissingTicks(startDate, settings.getPeriodicity());
		} else if (settings.getPeriodicity().isIntraday())
		{
			List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
			((TickDataProvider) dataSource).fillMissingTicks(lastTradingDays.get(0),
					settings.getPeriodicity());
		}
	}

	@Override
	public void refreshView()
	{
		super.refreshView();
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void resetShift()
	{
		super.resetShift();
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void shiftBars(int delta)
	{
		super.shiftBars(delta);
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void zoomTo(double domainTo)
	{
		super.zoomTo(domainTo);
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void applyTimeWindows(TimeInterval mainWindow, TimeInterval segmentWindow)
	{
		super.applyTimeWindows(mainWindow, segmentWindow);
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void setCursorDate(Date date)
	{
		super.setCursorDate(date);
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void setDateRange(Date start, Date end)
	{
		super.setDateRange(start, end);
		((ForexPerfoChartPanel) graphPanel).refreshScale();
	}

	@Override
	public void setPeriodRange(Duration newValue)
	{
		settings.setDuration(newValue);
		resetParameters();

		onReadyChanged(true);

		this.lastRefreshTick = dataSource.getTickCount();
		startRefreshTimer();
	}

	@Override
	public void changePeriodicity(Periodicite newFrequency)
	{
		new Thread(() -> {
			cancelRefreshTimer();
			settings.setPeriodicity(newFrequency);
			ForexTickLoader.getInstance().loadStock(settings.getStock(), settings.getPeriodicity());
			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			ForexTickLoader.getInstance().loadStocks(stocks, settings.getPeriodicity());
			resetParameters();

			onReadyChanged(true);

			this.lastRefreshTick = dataSource.getTickCount();
			startRefreshTimer();
		}).start();
	}

	@Override
	public void onOpened()
	{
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
		settings.setState(ChartPanel.stateNone);
		settings.setAutoRange(true);
		settings.putInt("shift.bar", 0);
		settings.putDouble("delta.deb.fin", -1d);

		settings.setScrollX(0.0);
		settings.setScrollY(0.0);
	}

	@Override
	protected int getDefaultMode()
	{
		return RedrawMode.PARTIAL;
	}

	private void registerIndicators(ForexPerformanceChart context)
	{
		List<IndicatorWrapper> wrappers = MetaIndexRegistry.getInstance().createIndicators();
		for (IndicatorWrapper wrapper : wrappers)
		{
			wrapper.getChart().setStyle(wrapper.getLineStyles()[0]);

			context.getGraph().getMainSegment().addIndicator(wrapper);
		}
	}

	private void loadMetaIndexSettings(ForexPerformanceChart context)
	{
		List<MetaIndex> metaIndices = MetaIndexRegistry.getInstance().getIndices();
		for (MetaIndex metaIndex : metaIndices)
		{
			boolean select = context.getBoolean("metaindex." + metaIndex.getId(), true);
			metaIndex.setSelected(select);
		}

		List<IndicatorWrapper> wrappers = context.getGraph().getAllIndicators();
		for (IndicatorWrapper wrapper : wrappers)
		{
			wrapper.getChart().setStyle(wrapper.getLineStyles()[0]);
		}
	}

	private Stock createScaleStock()
	{
		Stock stock = new Stock();
		stock.setId(100L);
		stock.setName("FOREX_SCALE");
		stock.setExchange(ExchangeRepository.getInstance().getExchange(43));
		stock.setSegment(SegmentCache.getInstance().getSegment(102));
		return stock;
	}

	private void cancelRefreshTimer()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
		}
	}

	private void startRefreshTimer()
	{
		cancelRefreshTimer();
		if (TradingCalendar.isDuringTradingHours(settings.getReferenceDate(), new Date()))
		{
			this.refreshTimer = new Timer("refresh.forex.perfo.graph", true);
			refreshTimer.scheduleAtFixedRate(new RefreshTask(), 1000, 1000);
		}
	}

	public class RefreshTask extends TimerTask
	{
		@Override
		public void run()
		{
			SwingUtilities.invokeLater(() -> {
				if (lastRefreshTick > 0 && dataSource.getTickCount() > lastRefreshTick)
				{
					int unitSeconds = settings.getPeriodicity().getSecondes();
					int secondsGap = (dataSource.getTickCount() - lastRefreshTick) * unitSeconds;
					TimeZone timeZone = settings.getTimeZone();
					DateHelper.shiftByTicks(
							settings.getReferenceDate(), timeZone, secondsGap, settings.getPeriodicity());
					Date end = dataSource.getLastTick(settings.getPeriodicity()).getDate();

					TimeInterval mainWindow = graphPanel.getTimeCursor().getMainInterval();
					ForexPerfoView.this.setDateRange(end, mainWindow.getEndDate());
					settings.setAutoRange(false);
					settings.getNotifier().fireChanged();
				}

				graphPanel.getDrawingPanel().setDoubleBuffered(true);
				graphPanel.getDrawingPanel().setRedrawMode(RedrawMode.PARTIAL);
				graphPanel.repaint();

				lastRefreshTick = dataSource.getTickCount();
			});
		}
	}

	@Override
	public void onAddDisplay(GraphEvent event)
	{
		if (frameListener != null)
		{
			frameListener.onGraphEvent(event);
		}
		StreamingDispatcher.getInstance().removeEventListener((StreamingListener) this);

		unsubscribeAll();

		ForexTickLoader.getInstance().removeListener(this);
		ForexTickLoader.getInstance().unloadStock(settings.getStock());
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
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		DateHelper.truncateToDay(calendar);

		Duration duration = settings.getDuration();
		if ((duration.getUnit() == 1 &&
				duration.getCount() <= 3) || duration.getUnit() == 2 ||
				duration.getUnit() == 3 ||
				duration.getUnit() == 6 ||
				(duration.getUnit() == -1 && duration.getCount() <= 750))
		{
			calendar.add(Calendar.DAY_OF_YEAR, -5 * 365);
		} else
		{
			calendar.add(Calendar.DAY_OF_YEAR, -2 * duration.toApproxDays());
		}
		return calendar.getTime();
	}

	@Override
	public void reloadTicks()
	{
		new Thread(() -> {
			setBusy(true);
			cancelRefreshTimer();
			Set<Stock> stocks = MetaIndexRegistry.getInstance().getStocks();
			((TickDataProvider) dataSource).requestPeriodicity(settings.getPeriodicity());
			List<Date> lastTradingDays = TradingCalendar.getLastTradingDays(stock, historyCount);
			ForexTickLoader.getInstance().reloadDays(stocks, lastTradingDays);
		}).start();
	}
}
