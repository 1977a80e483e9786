/*
 * Drives a screener view listing the stocks of a personal list, an index or a segment that meet
 * the selected rule. The constructor reloads a ScreenerWindow state, wraps a ScreenerPanel in a
 * DetachableFrame when a desktop pane is given, and connects a ScreenerRunner whose results go
 * back to the panel. Panel events (source, period, sort, filter, colours, columns) and bus events
 * (rules, indicators, personal lists, quote series) update the window state, refresh the table and
 * move streaming and tick subscriptions for the stocks that changed. onAddDisplay stops the runner
 * and unregisters each listener added in the constructor.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.rules.ModelListener;
import com.garverel.axialfinance.trading.rules.PeriodValidator;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ScreenerFrame extends ListGraphPanel implements
		ScreenerListener, ModelListener, PersonListener, IndicateurListener,
		Refreshable {
	private ScreenerPanel panel;
	private ScreenerWindow window;
	private ScreenerRunner runner;
	/**
	 * When false, onShowGraph leaves the runner stopped; it starts out true.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Shared with the panel; onSeriesUpdated marks in it the stocks the runner newly reported.
	 */
	private UpdateTracker updateTracker;

	/**
	 * A null state gets a fresh ScreenerWindow, reloaded before anything reads its recaps.
	 * frameHolder exists only when a desktop pane is given.
	 */
	public ScreenerFrame(JDesktopPane desktopPane, ScreenerWindow window) {
		this.desktopPane = desktopPane;
		updateTracker = new UpdateTracker();

		if (window != null) {
			this.window = window;
		} else {
			this.window = new ScreenerWindow();
		}

		this.window.reload();

		panel = new ScreenerPanel(this.window, updateTracker);
		panel.setListener(this);

		if (desktopPane != null) {
			frameHolder = new DetachableFrame(this, desktopPane);
			frameHolder.setFrameSettings(this.window);
			frameHolder.setContentPanel(panel);
			frameHolder.setFrameStyle(Icons.gaugeIcon);

			frameHolder.restoreFrame(this.window.getLocation(), this.window.getSize());
		}

		panel.setScreenerState(this);

		runner = new ScreenerRunner(this.window, this);
		runner.setCallback(panel);

		// These listener registrations stay active until onAddDisplay removes them.
		RuleRegistry.getInstance().addListener(this);
		ContexteBourse.getIndicateurFactory().addListener(this);
		StreamingController.getInstance().subscribeGraphs(
				this.window.getRecaps());
		QuoteSeriesManager.getInstance().addListener(this);
		PersonChangeBus.getInstance().addListener(this);
		FontSizeNotifier.getInstance().addListener(this);
	}

	public void setRefreshEnabled(boolean val) {
		refreshEnabled = val;
	}

	@Override
	protected String getTitle() {
		String title = null;

		switch (window.getSourceType()) {
		case 0:
			ListePersoDao dao = new ListePersoDao();
			ListePerso liste = dao.findById(window.getSourceId());
			if (liste != null) {
				title = liste.getNom();
			}

			break;
		case 1:
			Index index = IndexRepository.getInstance().getIndex(
					(int) window.getSourceId());
			if (index != null) {
				title = index.getNom();
			}

			break;
		case 2:
			Segment segment = SegmentCache.getInstance().getSegment(
					(int) window.getSourceId());
			if (segment != null) {
				title = segment.getNom();
			}

			break;
		}

		String period = "[" + window.getPeriod().getLabel() + "]";
		if (title != null) {
			return "Screener " + title + " - " + period;
		} else {
			return "Screener ?   " + period;
		}
	}

	@Override
	public FrameModel getFrameType() {
		return window;
	}

	public ScreenerPanel getTable() {
		return panel;
	}

	@Override
	public void onSelectionChanged(boolean show) {
		if (frameHolder != null) {
			if (window.isDetached()) {
				frameHolder.getHostFrame().setVisible(show);
			}
		}
	}

	@Override
	public void onRefresh() {
		if (frameHolder != null) {
			frameHolder.disposeFrame();
		}
	}

	@Override
	public void setProgress(float progress) {
		panel.setFontRatio(progress);
	}

	@Override
	public void onRefreshGraph() {
		runner.stop();
	}

	@Override
	public void onShowGraph() {
		if (refreshEnabled) {
			runner.start();
		}
	}

	@Override
	public void onItemUpdate(final int sourceType, final long sourceId) {
		Thread t = new Thread("screener.stockListChanged") {
			@Override
			public void run() {
				List<Recap> oldStocks = new ArrayList<Recap>(
						window.getRecaps());

				window.setSourceType(sourceType);
				window.setSourceId(sourceId);

				PropertyChangeEvent event = new PropertyChangeEvent(this,
						"frame.title", "", getTitle());
				changeSupport.firePropertyChange(event);

				window.getSynchronizedRecaps().clear();
				panel.refreshTableData();

				window.reload();

				updateStocks(oldStocks, window.getRecaps());
			}
		};
		t.start();
	}

	@Override
	public void onPersonChanged(ListePerso perso, int action, Object context) {
		if ((window.getSourceType() == 0)
				&& (window.getSourceId() == perso.getId())) {
			List<Recap> oldStocks = new ArrayList<Recap>(
					window.getRecaps());

			if (action == 4) {
				window.setSourceId(-1);
				window.reload();

				updateStocks(oldStocks, window.getRecaps());
			} else if (action == 3) {
				window.reload();

				updateStocks(oldStocks, window.getRecaps());
			}
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void notifyChange(Object owner, ChangeType type, Strategy2 criteria) {
		if (type == ChangeType.CREATED || type == ChangeType.REMOVED
				|| type == ChangeType.IMPORTED) {
			panel.reloadToolbar();
		}
	}

	/** After each pass of the runner: the table shows the stocks that now meet the rule. */
	@Override
	public void onResultsRefreshed() {
		panel.refreshTableData();
	}

	@Override
	public void onRuleSelected() {
		SwingUtilities.invokeLater(() -> {
			window.getSynchronizedRecaps().clear();
			window.clearColors();

			panel.refreshTableData();

			Strategy2 rule = RuleRegistry.getInstance().getRule(
					String.valueOf(window.getListType()));

			boolean valid = PeriodValidator.isPeriodCompatible(rule, window.getPeriod());
			if (!valid) {
				String err = Messages.getLocalizedString("mes.check.periods");
				showError(err);
			}

			if (!PeriodValidator.getCacheRequests(rule).isEmpty()) {
				runner.refreshStocks();
			}
		});
	}

	@Override
	public void updateIndicateur(Indicateur indicateur, IndicateurChange action,
			Object context) {
		if ((window.getIndicator() != null)
				&& indicateur.getCode().equals(window.getIndicator().getCode())) {
			onRefreshGraph();

			if (action == IndicateurChange.REMOVED) {
				panel.resetIndicator();
			} else if (action == IndicateurChange.UPDATED) {
				window.setIndicator(indicateur);

				Parametres params = IndicatorParams.mergeParams(
						window.getIndicator(), window.getParameters());
				window.setParameters(params);
			}

			onShowGraph();
		}
	}

	/**
	 * Sorting only redraws the table; filter, colour and column changes rebuild its data, with
	 * colours or highlights cleared first so they are recomputed.
	 */
	@Override
	public void onSortChanged() {
		panel.refreshTable();
	}

	@Override
	public void onFilterChanged() {
		panel.refreshTableData();
	}

	@Override
	public void onColorsChanged() {
		window.clearColors();
		panel.refreshTableData();
	}

	@Override
	public void onColumnsChanged() {
		window.clearHighlights();
		panel.refreshTableData();
	}

	@Override
	public void onSeriesUpdated() {
		if (QuoteSeriesManager.getInstance().allLoaded(
				window.getRecaps(), window.getPeriod())) {
			if (active) {
				if (desktopPane != null) {
					panel.hideBusy(frameHolder.getRootPane());
				}
			}

			active = false;
		} else {
			if (!active) {
				if (desktopPane != null) {
					panel.showBusy(frameHolder.getRootPane());
				}
			}

			active = true;
		}

		SwingUtilities.invokeLater(() -> {
			if (!active) {
				if (window.isSoundAlert() && runner.hasNewRecaps()) {
					Toolkit.getDefaultToolkit().beep();
				}

				for (Recap newRecap : runner.getNewRecaps()) {
					updateTracker.markUpdated(newRecap.getStock());
				}
			}

			panel.refreshTableData();
		});
	}

	@Override
	public void onPeriodChanged(final Periodicite oldPeriodicite,
			final Periodicite newPeriodicite) {
		Thread t = new Thread("screener.periodChanged") {
			@Override
			public void run() {
				window.setPeriod(newPeriodicite);
				panel.clearToolbar();

				PropertyChangeEvent event = new PropertyChangeEvent(this,
						"frame.title", "", getTitle());
				changeSupport.firePropertyChange(event);

				if (((oldPeriodicite.isDaily()) && newPeriodicite
						.isIntraday())
						|| (oldPeriodicite.isIntraday() && newPeriodicite
								.isDaily())) {
					window.getSynchronizedRecaps().clear();
					panel.refreshTableData();

					List<Stock> stocks = new ArrayList<>();
					for (Recap rec : window.getRecaps()) {
						stocks.add(rec.getStock());
					}

					subscribeStocks(stocks, oldPeriodicite, stocks,
							newPeriodicite);
				} else {
					runner.setPaused(true);

					window.getSynchronizedRecaps().clear();
					panel.refreshTableData();

					runner.setPaused(false);
				}
			}
		};
		t.start();
	}

	@Override
	public void onAddDisplay(FrameRequest page) {
		runner.stop();

		if (frameListener != null) {
			frameListener.removeScreener(page);
		}

		QuoteSeriesManager.getInstance().removeListener(this);
		FontSizeNotifier.getInstance().removeListener(this);
		PersonChangeBus.getInstance().removeListener(this);
		RuleRegistry.getInstance().removeListener(this);
		ContexteBourse.getIndicateurFactory().removeListener(this);
		panel.refreshToolbar();
	}

	/**
	 * Same difference as PalmaresFrame.updateStocks: stocks on both sides drop out, so old [A, B]
	 * and new [B, C] give departures [A] and arrivals [C], and both sides use the window's current
	 * period.
	 */
	private void updateStocks(List<Recap> currentStocks, List<Recap> newStocks) {
		List<Stock> oldStocks = new ArrayList<Stock>();
		List<Stock> newStockyList = new ArrayList<Stock>();

		for (Recap recap : currentStocks) {
			oldStocks.add(recap.getStock());
		}
		for (Recap snap : newStocks) {
			newStockyList.add(snap.getStock());
		}
		Iterator<Stock> iterator = oldStocks.iterator();
		while (iterator.hasNext()) {
			Stock stock = iterator.next();

			if (newStockyList.contains(stock)) {
				iterator.remove();
				newStockyList.remove(stock);
			}
		}

		recordTopics(oldStocks, newStockyList);
		subscribeStocks(oldStocks, window.getPeriod(), newStockyList,
				window.getPeriod());
	}

	/**
	 * Pairs stocks with the given periodicities directly, with no range mapping, and lets
	 * TicksInitializer move from the old pairs to the new ones.
	 */
	private void subscribeStocks(List<Stock> oldStocks,
			Periodicite oldPeriodicite, List<Stock> newStocks,
			Periodicite newPeriodicite) {
		List<StockPeriod> oldList = new ArrayList<StockPeriod>();
		for (Stock stock : oldStocks) {
			StockPeriod stockPeriod = new StockPeriod(stock, oldPeriodicite);
			oldList.add(stockPeriod);
		}

		List<StockPeriod> newList = new ArrayList<StockPeriod>();
		for (Stock stock : newStocks) {
			StockPeriod stockPeriod = new StockPeriod(stock, newPeriodicite);
			newList.add(stockPeriod);
		}

		TicksInitializer.getInstance().refreshTicks(oldList, newList);
	}

	/**
	 * Moves the streaming topics on a separate thread so the caller does not wait.
	 */
	private void recordTopics(final List<Stock> oldStocks,
			final List<Stock> newStocks) {
		Thread t = new Thread("Record topics flux Screener") {
			@Override
			public void run() {
				StreamingController.getInstance().unsubscribeGraphs(
						oldStocks);
				StreamingController.getInstance().subscribeGraphs(
						newStocks);
			}
		};
		t.start();
	}

	/**
	 * Shows the message in a balloon anchored at the panel's origin, with a localized header above
	 * a transparent text area.
	 */
	private void showError(String errorMessage) {
		JPanel contentPane = new JPanel(new MigLayout("wrap 1"));
		contentPane.setOpaque(false);

		JLabel header = new JLabel(Messages.getLocalizedString("word.error"));
		header.getFont().deriveFont(1.2f);
		contentPane.add(header, "center");

		JTextArea edt = new JTextArea();
		edt.setOpaque(false);
		edt.setText(errorMessage);
		contentPane.add(edt, "left");

		BalloonTips.showBalloon(panel, contentPane, 0, 0);
	}

	/**
	 * Fresh list on each call, each stock paired with the window's current period.
	 */
	public List<StockPeriod> getRecaps() {
		List<StockPeriod> ret = new ArrayList<StockPeriod>();

		for (Recap recap : window.getRecaps()) {
			StockPeriod sp = new StockPeriod(recap.getStock(),
					window.getPeriod());
			ret.add(sp);
		}

		return ret;
	}
}
