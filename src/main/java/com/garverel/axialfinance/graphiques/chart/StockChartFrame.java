package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyBacktester;
import com.garverel.axialfinance.trading.strategies.StrategyListener2;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.stocksmanager.model.Stock;

import java.beans.PropertyChangeEvent;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

/**
 * Fenêtre de graphe d'une valeur (clé de configuration "graphcontroller") : changer de valeur
 * recharge ses cours en tâche de fond, puis le graphe est redessiné.
 */
public class StockChartFrame extends BaseChartPanel implements StrategyListener2 {

	/** La valeur que le graphe a abonnée au flux. */
	private volatile Stock subscribed;

	/** Pour les sous-classes qui construisent elles-mêmes leur graphe. */
	protected StockChartFrame() {
	}

	public StockChartFrame(JDesktopPane pane, ChartPanel settings) {
		super(pane, settings);
	}

	/**
	 * Affiche la valeur : elle entre dans l'historique de navigation, le flux la suit à la place de
	 * la précédente, ses cours sont chargés hors du fil de l'interface.
	 */
	@Override
	public void onStockChanged(Stock newStock) {
		if (newStock == null) {
			return;
		}
		// The stock is pushed on every call, including when the same stock is chosen again.
		stockHistory.push(newStock);
		// The stream subscription changes only when the id differs. With no previous subscription,
		// there is nothing to unsubscribe.
		if (subscribed == null || subscribed.getId() != newStock.getId()) {
			if (subscribed != null) {
				StreamingController.getInstance().unsubscribeChartStock(subscribed);
			}
			StreamingController.getInstance().subscribeChartStock(newStock);
			subscribed = newStock;
		}
		// Each change starts its own thread. The lock makes the loads run one at a time, in the
		// order they get the lock.
		new Thread(() -> {
			synchronized (lock) {
				Stock latest = subscribed;
				// A newer choice has replaced the subscription while this thread waited on the
				// lock. Dropping this load keeps an older stock from overwriting the newer one.
				if (latest != null && latest.getId() != newStock.getId()) {
					return;
				}
				try {
					settings.setStock(newStock);
					stock = newStock;
					dataSource.loadStock(newStock);
					reloadData();
					onReadyChanged(true);
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Chargement des cours impossible pour " + newStock, e);
				}
			}
		}, "Change Stock").start();
	}

	/** Le flux est rouvert : le graphe abonne de nouveau sa valeur. */
	@Override
	public void onOpened() {
		// Resubscribes the stock held by the settings, not the one in the subscribed field.
		StreamingController.getInstance().subscribeChartStock(settings.getStock());
	}

	/** Les cours minute ne sont pas chargés en quotidien : le passage en intraday les recharge. */
	@Override
	protected void prepareIntraday() {
		// This only raises the flag; the minute quotes are reloaded later, not here.
		reloadPending = true;
	}

	/**
	 * Les cours sont chargés : le titre est mis à jour et le graphe redessiné.
	 */
	@Override
	protected void onReadyChanged(boolean ready) {
		if (!ready) {
			return;
		}
		// Called from the loading thread, so the title event and the redraw are moved onto the
		// Swing thread.
		SwingUtilities.invokeLater(() -> {
			changeSupport.firePropertyChange(new PropertyChangeEvent(this, "frame.title", "", getTitle()));
			setMode(getDefaultMode());
		});
	}

	/** L'affichage dépendant du courtier (positions, ordres) est prêt : le graphe est redessiné. */
	public void onDisplayReady() {
		setMode(RedrawMode.NONE);
	}

	/**
	 * Backteste la stratégie sur les cours du graphe entre les deux dates ; le résultat s'affiche
	 * sur le graphe.
	 */
	public void runStrategy(Strategy strategy, Date begin, Date end) {
		StrategyBacktester backtester = new StrategyBacktester(this, strategy, settings.getStock(), settings.getPeriodicite(), dataSource, begin, end);
		backtester.addListener(this);
		backtester.start();
	}

	@Override
	public void onChange(StrategyRun run, Object data) {
		settings.getPanes().setUserObject(run);
		setMode(RedrawMode.NONE);
	}
}
