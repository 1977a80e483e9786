package com.garverel.axialfinance.graphiques.columns;

import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;

import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * rafraîchit périodiquement la table et met à jour les lignes concernées lors d'évènements streaming
 */
public class RealtimeRefresher implements StockTextSetter {
	private DynamicTabFrame host;
	private PreOpenPanel table;
	private DynamicTabModel stockModel;
	private RecapTableModel tableModel;
	private DelayedDispatcher rowUpdater;
	private Timer refreshTimer;
	/**
	 * The delay added to the current time before a scheduled price row update runs.
	 */
	private int delayMs = 450;

	public RealtimeRefresher(DynamicTabFrame host) {
		super();
		this.host = host;
		this.stockModel = this.host.getTab();
		this.rowUpdater = new DelayedDispatcher(this);
		ActionListener listener = e -> refreshIfVisible();

		// Use a Timer to moderate refresh rate
		this.refreshTimer = new Timer(2000, listener);
		this.refreshTimer.start();
	}

	/**
	 * @param table la table
	 */
	public void setTable(PreOpenPanel table) {
		this.table = table;
	}

	/**
	 * @param table le modèle de la table
	 */
	public void setTableModel(RecapTableModel table) {
		this.tableModel = table;
	}

	/**
	 * @return la table
	 */
	public AbstractRecapTablePanel getTable() {
		return this.table;
	}

	/**
	 * @return le DynamicSource
	 */
	public DynamicTabModel getStockModel() {
		return this.stockModel;
	}

	/** Prevent further updates to the table. */
	public void stop() {
		this.refreshTimer.stop();
		this.rowUpdater.cancel();
	}

	/** Refresh the entire table. */
	public void refreshTable() {
		// The timer is stopped around the full refresh so a periodic refresh cannot overlap it.
		this.refreshTimer.stop();
		this.table.clearRecapAndRefresh();
		this.refreshTimer.start();
	}

	@Override
	public void setText(Recap recap, String type) {
		// Rows are located in the model order of stockModel; the fired update is in model indices.
		int index = this.stockModel.indexOfStock(recap.getStock());
		if (index >= 0) {
			tableModel.fireTableRowsUpdated(index, index);

		}
	}

	public void onStreamingEvent(StreamingEvent e) {
		// check if need to refresh
		if (this.isPriceTopic(e.getTopic())) {
			updateRowForEvent(e.getRecap(), e.getTopic());
		}
		// refresh only the relevant row
		SwingUtilities.invokeLater(() -> {
			int index = this.stockModel.indexOfStock(e.getStock());
			if (index >= 0) {
				// convert index to visual values
				JTable guiTable = this.table.getTable();
				// The model index is converted to view order because sorting may reorder rows.
				int convertedIndex = guiTable.convertRowIndexToView(index);
				// force only one row to be updated for efficiency
				this.table.refreshRow(convertedIndex);
			}			
		});
	}

	/**
	 * Schedules a delayed update of the row corresponding to the given recap.
	 * 
	 * @param recap   - data to be updated
	 * @param topic   - event type
	 */
	private void updateRowForEvent(Recap recap, final String topic) {
		if (this.isPriceTopic(topic)) {
			long runAt = System.currentTimeMillis() + this.delayMs;
			this.rowUpdater.scheduleDispatch(recap, topic, runAt);
		}
	}

	/**
	 * Checks if the given topic should trigger a row refresh.
	 * 
	 * @param topic   - topic of the streaming event
	 * @return true if a refresh must be scheduled for the event
	 */
	private boolean isPriceTopic(String topic) {
		return "PreOpenTrade".equals(topic) || "AskPrice".equals(topic) || "BidPrice".equals(topic);
	}

	/** Perform the refresh if the dynamic tab is visible. */
	private void refreshIfVisible() {
		// Skipped while the content component is absent or the chart is not visible.
		if ((this.host.getContentComponent() != null) && this.host.isChartVisible()) {
			this.table.refreshKeepingSelection();
		}
	}
}
