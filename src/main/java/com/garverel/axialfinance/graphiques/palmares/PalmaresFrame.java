/*
 * Drives a list window of stocks ranked by the PalmaresRunner. The constructor reloads a
 * PalmaresWindow state, wraps a PalmaresPanel in a DetachableFrame when a desktop pane is given,
 * and registers on the quote-series, personal-list, indicator and font-size buses. A change of
 * range, source list or indicator stops the runner, updates the window state, moves the streaming
 * and tick subscriptions of the stocks that changed, then starts the runner again. getPeriodicity
 * turns the chosen range into the bar periodicity used for every tick subscription, and
 * onAddDisplay removes the listeners added in the constructor.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

public class PalmaresFrame extends ListGraphPanel implements
		GraphListener, PersonListener, IndicateurListener, Refreshable {
	private final PalmaresPanel panel;
	private final PalmaresWindow window;
	private final PalmaresRunner runner;

	/**
	 * A null state gets a fresh PalmaresWindow, and reload fills its recap list before the panel,
	 * the frame and the streaming subscription read it. Without a desktop pane no frame holder is
	 * created, so the methods below check frameHolder for null before using it.
	 */
	public PalmaresFrame(JDesktopPane desktopPane, PalmaresWindow state) {
		this.desktopPane = desktopPane;

		if (state != null) {
			this.window = state;
		} else {
			this.window = new PalmaresWindow();
		}
		this.window.reload();

		panel = new PalmaresPanel(this.window);
		panel.setCriteria(this);

		if (desktopPane != null) {
			frameHolder = new DetachableFrame(this, desktopPane);
			frameHolder.setFrameSettings(this.window);
			frameHolder.setContentPanel(panel);
			frameHolder.setFrameStyle(Icons.starIcon);

			frameHolder.restoreFrame(this.window.getLocation(), this.window.getSize());
		}

		panel.setGraphique(this);

		runner = new PalmaresRunner(this.window, this);

		// Streaming subscriptions for the initial stocks; later list changes adjust them by
		// difference through recordTopics.
		StreamingController.getInstance().subscribeGraphs(
				this.window.getRecaps());

		QuoteSeriesManager.getInstance().addListener(this);
		PersonChangeBus.getInstance().addListener(this);
		ContexteBourse.getIndicateurFactory().addListener(this);
		FontSizeNotifier.getInstance().addListener(this);
	}

	@Override
	protected String getTitle() {
		return Messages.getLocalizedString("word.win.lose");
	}

	public PalmaresPanel getTable() {
		return panel;
	}

	@Override
	public FrameModel getFrameType() {
		return window;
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
	public void onOpen() {
		runner.requestRefresh();
	}

	@Override
	public void onClose() {
		runner.requestRefresh();
	}

	@Override
	public void onRangeChanged(final Object oldPeriodType,
			final Object newPeriodType, final int plusOrMinus, final int count) {
		Thread t = new Thread("palmares.dureeChanged") {
			@Override
			public void run() {
				onRefreshGraph();

				window.setPeriodType(newPeriodType);
				window.setIntervalCount(count);

				if (getPeriodicity(oldPeriodType) != getPeriodicity(newPeriodType)) {
					List<Stock> stocks = new ArrayList<>();
					for (Recap rec : window.getRecaps()) {
						stocks.add(rec.getStock());
					}

					// The same stock list is passed as both old and new, so each stock is dropped
					// at the old periodicity and requested again at the new one.
					subscribeStocks(stocks, oldPeriodType, stocks,
							newPeriodType);
				}
				onShowGraph();
			}
		};
		t.start();
	}

	@Override
	public void onSeriesUpdated() {
		Object range = window.getPeriodType();
		if ((range != InstantPeriod.OPEN)
				&& (range != InstantPeriod.VEILLE)) {
			if (QuoteSeriesManager.getInstance().allLoaded(
					window.getRecaps(), getPeriodicity(range))) {
				if (active) {
					if (frameHolder != null) {
						panel.hideBusy(frameHolder.getRootPane());
					}
				}

				active = false;
			} else {
				if (!active) {
					if (frameHolder != null) {
						panel.showBusy(frameHolder.getRootPane());
					}
				}

				active = true;
			}
		} else {
			active = false;
			if (frameHolder != null) {
				panel.hideBusy(frameHolder.getRootPane());
			}
		}

		if (SwingUtilities.isEventDispatchThread()) {
			panel.refresh();
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> {
					panel.refresh();
				});
			} catch (InterruptedException | InvocationTargetException error) {
				// Ignore
			}
		}
	}

	@Override
	public void updateIndicateur(Indicateur indicateur, IndicateurChange action,
			Object context) {
		if ((window.getIndicator() != null)
				&& indicateur.getCode().equals(window.getIndicator().getCode())) {
			onRefreshGraph();

			if (action == IndicateurChange.REMOVED) {
				panel.clearIndicator();
			} else if (action == IndicateurChange.UPDATED) {
				window.setIndicator(indicateur);
				Parametres params = IndicatorParams.mergeParams(
						window.getIndicator(), window.getParameters());
				window.setParameters(params);
			}

			onHideGraph();
		}
	}

	/**
	 * onRefreshGraph stops the runner, onShowGraph starts it and onHideGraph starts it only when
	 * idle; the change handlers bracket their state updates with these calls.
	 */
	@Override
	public void onShowGraph() {
		runner.start();
	}

	@Override
	public void onHideGraph() {
		runner.startIfIdle();
	}

	@Override
	public void onRefreshGraph() {
		runner.stop();
	}

	@Override
	public void onItemChanged(final int sourceType, final long sourceId) {
		Thread t = new Thread("palmares.stockListChanged") {
			@Override
			public void run() {
				onRefreshGraph();

				List<Recap> oldStocks = new ArrayList<Recap>(
						window.getRecaps());

				window.setSourceType(sourceType);
				window.setSourceId(sourceId);
				window.reload();

				updateStocks(oldStocks, window.getRecaps());

				onShowGraph();
			}
		};
		t.start();
	}

	@Override
	public void onPersonChanged(ListePerso perso, int action, Object context) {
		// Mise a jour des listes personnalisees
		panel.applyListe(perso, action);

		if ((window.getSourceType() == 0)
				&& (window.getSourceId() == perso.getId())) {
			List<Recap> oldStocks = new ArrayList<Recap>(
					window.getRecaps());

			if (action == 4) {
				onRefreshGraph();

				window.setSourceId(-1);
				window.reload();

				updateStocks(oldStocks, window.getRecaps());

				onShowGraph();
			} else if (action == 3) {
				onRefreshGraph();

				window.reload();

				updateStocks(oldStocks, window.getRecaps());
				onShowGraph();
			}
		}
	}

	@Override
	public void onGraphRefresh() {
		panel.resetTable();
	}

	@Override
	public void onAddDisplay(FrameRequest page) {
		runner.stop();

		if (frameListener != null) {
			frameListener.removePalmares(page);
		}

		QuoteSeriesManager.getInstance().removeListener(this);
		FontSizeNotifier.getInstance().removeListener(this);
		PersonChangeBus.getInstance().removeListener(this);
		ContexteBourse.getIndicateurFactory().removeListener(this);
		panel.refreshFilter();
	}

	/**
	 * Computes the difference between two recap lists by stock. Stocks found on both sides are
	 * removed from both lists, leaving departures and arrivals: old [A, B, C] and new [B, C, D]
	 * give [A] and [D]. Matching relies on Stock.equals, and each shared stock removes one
	 * occurrence from the new list. Both sides then use the window's current range.
	 */
	private void updateStocks(List<Recap> currentStocks, List<Recap> newStocks) {
		List<Stock> oldStocks = new ArrayList<Stock>();
		List<Stock> newStockyList = new ArrayList<Stock>();

		for (Recap rec : currentStocks) {
			oldStocks.add(rec.getStock());
		}
		for (Recap rec : newStocks) {
			newStockyList.add(rec.getStock());
		}
		Iterator<Stock> i = oldStocks.iterator();
		while (i.hasNext()) {
			Stock stock = i.next();

			if (newStockyList.contains(stock)) {
				i.remove();
				newStockyList.remove(stock);
			}
		}

		recordTopics(oldStocks, newStockyList);
		subscribeStocks(oldStocks, window.getPeriodType(), newStockyList,
				window.getPeriodType());
	}

	/**
	 * Pairs each stock with the periodicity derived from its range and lets TicksInitializer move
	 * from the old pairs to the new ones.
	 */
	private void subscribeStocks(List<Stock> oldStocks, Object oldRange,
			List<Stock> newStocks, Object newRange) {
		List<StockPeriod> oldList = new ArrayList<>();
		Periodicite oldPeriod = getPeriodicity(oldRange);
		for (Stock stock : oldStocks) {
			StockPeriod stockPeriod = new StockPeriod(stock, oldPeriod);
			oldList.add(stockPeriod);
		}

		List<StockPeriod> newList = new ArrayList<>();
		Periodicite newPeriod = getPeriodicity(newRange);
		for (Stock stock : newStocks) {
			StockPeriod stockPeriod = new StockPeriod(stock, newPeriod);
			newList.add(stockPeriod);
		}

		TicksInitializer.getInstance().refreshTicks(oldList, newList);
	}

	private void recordTopics(final List<Stock> oldStocks,
			final List<Stock> newStocks) {
		// Unsubscribes and then subscribes on a separate thread, so the caller does not wait on
		// the streaming controller.
		Thread t = new Thread("Record topics flux Palmares") {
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
	 * Builds a fresh list on each call; for OPEN and VEILLE each call also runs the subscription
	 * lookup inside getPeriodicity.
	 */
	public List<StockPeriod> getRecaps() {
		List<StockPeriod> ret = new ArrayList<StockPeriod>();

		for (Recap recap : window.getRecaps()) {
			StockPeriod sp = new StockPeriod(recap.getStock(),
					getPeriodicity(window.getPeriodType()));
			ret.add(sp);
		}

		return ret;
	}

	/**
	 * MINUTE and HOUR map to one-minute bars; ONE_DAY, ONE_WEEK, ONE_MONTH, FIRST_YEAR and any
	 * unrecognised value map to DAILY. Values are compared by identity. For OPEN and VEILLE the
	 * result is DAILY when the platform check passes or a stored subscription with the given
	 * prefix exists, otherwise UNE_MINUTE, and each such call creates a SubscriptionDao and
	 * queries it.
	 */
	static Periodicite getPeriodicity(Object rangeType) {
		if (rangeType == Duration.MINUTE)
			return Periodicite.UNE_MINUTE;
		else if (rangeType == Duration.HOUR)
			return Periodicite.UNE_MINUTE;
		else if (rangeType == Duration.ONE_DAY)
			return Periodicite.DAILY;
		else if (rangeType == Duration.ONE_WEEK)
			return Periodicite.DAILY;
		else if (rangeType == Duration.ONE_MONTH)
			return Periodicite.DAILY;
		else if (rangeType == InstantPeriod.OPEN) {
			boolean subscribed = new SubscriptionDao().findFirstByPrefix("IDT") != null;
			if (PlatformInfo.isPlatform() || (subscribed)) {
				return Periodicite.DAILY;
			} else {
				return Periodicite.UNE_MINUTE;
			}
		} else if (rangeType == InstantPeriod.VEILLE) {
			boolean subscribed = new SubscriptionDao().findFirstByPrefix("IDT") != null;
			if (PlatformInfo.isPlatform() || (subscribed)) {
				return Periodicite.DAILY;
			} else {
				return Periodicite.UNE_MINUTE;
			}
		} else if (rangeType == InstantPeriod.FIRST_YEAR) {
			return Periodicite.DAILY;
		}

		return Periodicite.DAILY;
	}
}
