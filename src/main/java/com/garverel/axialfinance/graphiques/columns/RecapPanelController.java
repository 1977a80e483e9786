/*
 * Drives live updates of the dynamic quote tab. It owns a 2-second Swing timer that repaints the
 * table panel while the frame shows its table, and it subscribes the tab's stocks to daily tick
 * loading on a background thread at construction. Streaming events are filtered by topic and
 * queued on a DelayedDispatcher with a 450 ms delay; separately, each event refreshes the stock's
 * row on the event thread. The table panel and table model must be set through their setters
 * before events arrive.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.graphiques.palmares.StockPeriod;
import com.garverel.axialfinance.graphiques.palmares.TicksInitializer;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class RecapPanelController implements StockTextSetter {
	protected DynamicTabFrame screen;
	protected QuoteTable tablePanel;
	protected DynamicTabModel stockStore;
	protected RecapTableModel tableModel;
	protected DelayedDispatcher updater;
	private Timer refreshTimer;
	protected Logger logger = Logger.getLogger(this.getClass().getName());
	/**
	 * Delay added to the current time when queuing a dispatch. A tick at time t is dispatched no
	 * earlier than t + 450 ms.
	 */
	protected int delayMillis = 450;
	private boolean busy;
	private long lastTimestamp = 0;

	public RecapPanelController() {
		super();
	}

	public RecapPanelController(DynamicTabFrame screen) {
		super();

		this.screen = screen;
		this.stockStore = screen.getTab();
		this.updater = new DelayedDispatcher(this);
		ActionListener taskPerformer = evt -> refreshIfVisible();
		// Fires every 2000 ms on the event thread until stopRefresh, or while replaceStocks runs.
		refreshTimer = new Timer(2000, taskPerformer);
		refreshTimer.start();

		// The initial subscription runs off the event thread, with an empty old list, so only new
		// daily tick requests are made.
		new Thread(() ->
		subscribeStocks(new ArrayList<>(), stockStore.getStocks())
				).start();

	}

	/**
	 * @param tablePanel
	 *            the tablePanel to set
	 */
	public void setTablePanel(QuoteTable tablePanel) {
		this.tablePanel = tablePanel;
	}

	/**
	 * @param tableModel
	 *            the tableModel to set
	 */
	public void setTableModel(RecapTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public AbstractRecapTablePanel getTablePanel() {
		return tablePanel;
	}

	public void stopRefresh() {
		refreshTimer.stop();
		updater.cancel();
	}

	public void replaceStocks(List<Stock> oldStocks, List<Stock> newStocks) {
		// The order matters. The timer is stopped, old stocks are unsubscribed and the recap
		// cleared before the new stocks are loaded and subscribed, so no timer refresh runs in
		// between.
		refreshTimer.stop();

		StreamingController.getInstance().unsubscribeTabDynAll(oldStocks);
		tablePanel.clearRecapAndRefresh();
		subscribeStocks(oldStocks, newStocks);
		StreamingController.getInstance().subscribeTabDynAll(newStocks);

		refreshTimer.start();

	}

	@Override
	public void setText(Recap recap, String event) {
		// Stocks not in the tab's list give a negative index and are ignored.
		int modelRow = stockStore.indexOfStock(recap.getStock());
		if (modelRow >= 0) {

			tableModel.fireTableRowsUpdated(modelRow, modelRow);
		}
	}

   public void onStreamingEvent(StreamingEvent se) {
       // Irrelevant topics are not queued, but the row refresh below still runs for every event.
       if (isRelevantTopic(se.getTopic()))
    	   scheduleUpdate(se.getRecap(), se.getTopic());
       SwingUtilities.invokeLater(() -> {
			// Runs later on the event thread, so the lookup and the view index conversion use the
			// table's state at that time.
			int modelRow = stockStore.indexOfStock(se.getStock());
			if (modelRow >= 0) {
				int viewRow = tablePanel.getTable().convertRowIndexToView(modelRow);
				tablePanel.refreshRow(viewRow);
			}
		});
	}

	private void scheduleUpdate(Recap recap, String topic) {
		if (isRelevantTopic(topic))
			updater.scheduleDispatch(recap, topic, System.currentTimeMillis() + delayMillis);

	}

	private boolean isRelevantTopic(String topic) {
		// Only these six topic names trigger a delayed dispatch. The match is exact and
		// case-sensitive.
		return "LastTick!".equals(topic) || "CumulativeVolume".equals(topic) || "HighPrice".equals(topic) || "LowPrice".equals(topic) || "AskPrice".equals(topic)
				|| "BidPrice".equals(topic);
	}

	private void refreshIfVisible() {
		// Skips the refresh when the frame has no content component or its chart is not ready.
		if (screen.getContentComponent() != null && screen.isChartReady()) {
			tablePanel.refreshKeepingSelection();
		}
	}

	protected void subscribeStocks(List<Stock> oldStocks, List<Stock> newStocks) {
		// Both lists are wrapped with the daily period so that TicksInitializer can compare old
		// and new requests.
		List<StockPeriod> oldPs = new ArrayList<>();
		for (Stock stock : oldStocks) {
			oldPs.add(new StockPeriod(stock, Periodicite.DAILY));
		}
		List<StockPeriod> newPs = new ArrayList<>();
		for (Stock stock : newStocks) {
			newPs.add(new StockPeriod(stock, Periodicite.DAILY));
		}
		TicksInitializer.getInstance().refreshTicks(oldPs, newPs);
	}

}
