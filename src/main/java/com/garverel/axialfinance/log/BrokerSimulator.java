package com.garverel.axialfinance.log;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.PortfolioSimulDao;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Cette classe simule un Ordonnanceur d'ordres.
 */
public class BrokerSimulator {
	private TradeListener listener;
	private boolean ready;
	private final Collection<Order2> pendingOrders = Collections.synchronizedCollection(new LinkedHashSet<Order2>());
	private Map<Integer, Position2> positions = Collections.synchronizedMap(new HashMap<Integer, Position2>());
	private Timer orderTimer;
	private Timer updateTimer;
	/** d√©lai en ms au bout duquel le cancel est confirm√© */
	private static final int ORDER_SLEEP_MS = 200;
	/** p√©riode en ms d'envoi des ordres au "march√©" */
	private static final int ORDER_PERIOD_MS = 2000;
	/** p√©riode en ms de rafra√Æchissement du P&L */
	private static final int POSITION_PERIOD_MS = 5000;
	/** base en ms de la periode de refroidissement des ordres (x150) */
	private static final int CANCEL_DELAY_MS = 200;
	/** flag de gestion du refroidissement des ordres */
	private boolean throttled = false;
	/**m√©morisation de l'heure de la derni√®re ex√©cution pour la gestion du refroidissement */
	private long lastExecTime;
	/** flag indiquant une premi√®re mise √  jour du P&L */
	private boolean firstUpdate = true;
	private Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Cr√©e un nouvel objet <code>BrokerSimulateur</code> et charge les
	 * positions ouvertes.
	 */
	public BrokerSimulator() {
		// 1. r√©cup√®re les positions existantes dans la base de donn√©es
		Collection<Position2> positionList = PortfolioSimulDao.getInstance().loadPositions(true);
		for (Position2 position : positionList) {
			positions.put(position.getPositionNumber(), position);
		}
	}

	/**
	 * D√©clare le consommateur des infos d'ex√©cution d'ordre.
	 * 
	 * @param listener une <code>TradeListener</code>
	 */
	public void setListener(TradeListener listener) {
		this.listener = listener;
	}

	/**
	 * D√©clare l'ouverture d'une connexion.
	 */
	public void getStatus() {
		// Readiness turns true only after ORDER_SLEEP_MS, on a separate thread, so isCancelPending
		// can be false just after this call.
		new StartupDelayThread().start();
		subscribeOrders(pendingOrders);
		subscribePositions(positions);
		// Both timers start only when there is something to route or to value. firstUpdate makes
		// the next P&L broadcast report the first refresh.
		if (!pendingOrders.isEmpty()) {
			firstUpdate = true;
			getExpiry();
		}
		if (!positions.isEmpty()) {
			firstUpdate = true;
			getTimestamp();
		}
	}

	/**
	 * D√©clare la fermeture d'une connexion.
	 */
	public void getMultiplier() {
		// Shutdown order: stop subscriptions first, then cancel both timers. Pending orders and
		// positions stay in memory for the next connection.
		ready = false;
		unsubscribeOrders(pendingOrders);
		setStops(positions);
		getParent();
		isDirty();
	}

	/**
	 * Teste si la simulation est active.
	 * 
	 * @return un <code>boolean</code>.
	 */
	public boolean isCancelPending() {
		return ready;
	}

	/**
	 * Accepte un nouvel ordre pour l'ordonnanceur simul√©. Souscrire au cours de
	 * l'action concern√©e.
	 * 
	 * @param order L'ordre √  soumettre.
	 */
	public void submitOrder(Order2 order) { 
		log.info("BrokerSimulateur : submitOrder action = " + order.getAction() + "  qty = " + order.getLimitPrice());
		setStock(order.getStock());
		order.setStatus(OrderStatus2.SUBMITTED);
		// SUBMITTED is reported synchronously, and ACQUITE follows from the acquire thread. An
		// order only becomes matchable once that thread has added it.
		listener.onOrder(order, resolveTradeDate(order.getStock()), 0, 0, 0);
		// The timer is started before the order is added, so the first tick may see an empty book
		// and stop the timer again. The acquire thread then starts it again.
		getExpiry();
		new OrderAcquireThread(order).start();
	}

	/**
	 * Programme la confirmation de l'annulation d'un ordre pr√©c√©demment soumis.
	 * 
	 * @param order l'ordre en attente d'annulation.
	 */
	public void scheduleCancel(Order2 order) {
		new OrderCancelThread(order).start();
	}

	/**
	 * Solde toutes les positions.
	 */
	public void getStops() {
		// Rows are deleted before unsubscribing and clearing, so the database is emptied even if
		// the listener-side cleanup fails. No close P&L is recorded.
		PortfolioSimulDao.getInstance().deleteAllPositions();
		setStops(positions);
		positions.clear();
	}

	// M√©thodes priv√©es
	
	/**
	 * Simule le routage des ordres. Se base sur les prix correspondants,
	 * pas sur les quantit√©s. Les ordres ex√©cut√©s sont supprim√©s du livre
	 * d'ordre.
	 **/ 
	private void isRouted() {
			// Traite les pendingOrders
		if (throttled && (new Date().getTime() <= lastExecTime + CANCEL_DELAY_MS * 150)) {
				// pas de fill pendant la p√©riode de mise au frais
			return;
		}
		// The cool-down check above runs outside this lock, and the loop walks a copy so that
		// executeOrder, renewPosition and the reject branch can remove orders from pendingOrders
		// without breaking iteration.
		synchronized (pendingOrders) {
			for (Order2 order : new LinkedHashSet<Order2>(pendingOrders)) {
					// correction v√©rification d'actions
				if ((order.getAction().isSell())) { 
					// Sell quantities are forced negative on every pass, so a sell that is already
					// negative stays negative and the sign matches the direction used by
					// renewPosition and isQuantityValid.
					order.setLimitPrice(-Math.abs(order.getLimitPrice()));
				}
				if (isExecutable(order)) {
					Position2 position = findPosition(order.getStock());
					// A zero-quantity position still in the map is treated as absent, so the order
					// opens a fresh position instead of adjusting it.
					if (position == null || position.getQuantity() == 0) {
						try {
								// pas de position correspondante, cr√©e une nouvelle position et enregistre
							executeOrder(order);
						}
						catch (ArithmeticException ex) {
							order.setStatus(OrderStatus2.ERRONEOUS);
							listener.onOrder(order, resolveTradeDate(order.getStock()), (int) order.getLimitPrice(), 0, 0);
							// The cancel-pending flag keeps the missing-price message from
							// repeating on every 2 s tick. The order stays pending and is retried.
							if (!order.isCancelPending()) {
								listener.onMessage(0, "Pas de cours disponible pour d\u00e9terminer le prix de la transaction");
								order.setCancelPending(true);	
							}
						}
						
					}
					else { 
						// v√©rifier la nature de l'ordre
						if (isQuantityValid(position, order)) {
							try {
									// coh√©rence de l'ordre avec la position : intervient sur une position existante
								renewPosition(position, order);
							}
							catch (ArithmeticException ex) {
								order.setStatus(OrderStatus2.ERRONEOUS);
								listener.onOrder(order, resolveTradeDate(order.getStock()), (int) order.getLimitPrice(), 0, 0);
								if (!order.isCancelPending()) {
									listener.onMessage(0, "Pas de cours disponible pour d\u00e9terminer le prix de la transaction");
									order.setCancelPending(true);	
								}
							}
						}
						else {
								// rejeter laposition si la quantit√© ne correspond pas
							pendingOrders.remove(order);
							unsubscribeStock(order.getStock());
							order.setStatus(OrderStatus2.REJECTED);
							listener.onOrder(order, resolveTradeDate(order.getStock()), (int)order.getLimitPrice(), 0, 0);
							listener.onMessage(0, "La quantit\u00e9 demand\u00e9e dans l'ordre n'est pas correcte"); 
						}
					}
				}
			}
			// The routing timer stops once the book empties. submitOrder restarts it through
			// getExpiry.
			if (pendingOrders.isEmpty()) {
					// le livre d'ordre est vide : arret du routage des ordres
				getParent();
			}
		}
	}

	/**
	 * Teste la validit√© d'un ordre acquis.
	 * 
	 * @param order un <code>Order</code>.
	 * @return un <code>boolean</code> indiquant la validit√© de l'ordre.
	 */
	private boolean isExecutable(Order2 order) {
		// The last trade is read before the market-order shortcut, so any order whose recap has no
		// last trade fails here, even a market order.
		double cours = RecapRepository.getInstance().getRecap(order.getStock()).getLastTrade().getCours();
		// Market-type orders always match. The other types compare the last trade with the trigger
		// prices, and any type not listed for the side returns false.
		if (order.getOrderType() == OrderType2.MKT || order.getOrderType() == OrderType2.ATP || order.getOrderType() == OrderType2.MTL) return true;
		if (order.getAction().isBuy()) {
			switch (order.getOrderType()) {
				case LMT:
					return (cours <= order.getLastFillPrice());
				case ASD:
					return (cours >= order.getLastFillPrice());
				case STP_LMT:
					// A stop-limit buy matches only inside the band between the trigger price and
					// the limit price. For a sell the band is mirrored.
					return ((cours >= order.getLastFillPrice()) && (cours <= order.getCommission()));
			}
		}
		else if (order.getAction().isSell()) {
			switch (order.getOrderType()) {
				case LMT:	
					return (cours >= order.getLastFillPrice());
				case ASD:
					return (cours <= order.getLastFillPrice());
				case STP_LMT:
					return ((cours <= order.getLastFillPrice()) && (cours >= order.getCommission()));					
			}
		}
		return false;
	}

	/**
	 * Ex√©cute un ordre. G√©n√®re une nouvelle position si aucune position
	 * correspondant √  l'action de l'ordre est ouverte. Supprime l'ordre et
	 * d√©subscrit au titre correspondant.
	 * 
	 * @param order l'ordre √  ex√©cuter.
	 * @throws ArithmeticException dans le cas o√π aucun cours de cl√¥ture n'est fourni pour le titre.
	 */
	private void executeOrder(Order2 order) throws ArithmeticException {
			// cette m√©thode est appel√©e dans le run()
		Position2 position = new Position2();
		position.setAccountType(order.getPortfolioType());
			// TODO ajouter une variable de simulation 
		boolean partial = (throttled && (Math.abs(order.getLimitPrice()) >= 2));
		position.setStock(order.getStock());
		if (partial) {
			position.setQuantity(Math.floor(order.getLimitPrice() / 2));
			// Stamping the time starts the cool-down, during which isRouted skips fills for
			// CANCEL_DELAY_MS * 150 = 30000 ms.
			lastExecTime = new Date().getTime();
		}
		else position.setQuantity(order.getLimitPrice());
		double price = resolvePrice(order.getStock());
		// The per-unit price gets getStopLimit() spread over the absolute quantity. For example,
		// price 10, getStopLimit() 5 and 50 units give 10.1. A zero quantity divides to infinity
		// or NaN rather than throwing.
		position.setContractSize(price + (order.getStopLimit()/Math.abs(order.getLimitPrice())));
		position.setEntryPrice(position.getContractSize());
		position.setHedged(true);
		position.setAveragePrice(order.getStopLimit());
		position.setDirection(order.getAction().getSign());
		if (order.isManaged()) {
			position.setAccountType(PositionType.SRD);
		}
		else {
			position.setAccountType(PositionType.CPT);
		}
		Date date = resolveTradeDate(order.getStock());
		position.setOpenDate(date);
		// Date(0) marks the position as still open; renewPosition sets the real close date once
		// the quantity reaches zero.
		position.setCloseDate(new Date(0));
		PortfolioSimulDao.getInstance().insertPosition(position);
		PortfolioSimulDao.getInstance().insertOrder(position, order, date, price, 0);
		positions.put(position.getPositionNumber(), position);
		// On a partial fill the order and its stock subscription are kept, so the next timer tick
		// can match the remainder.
		if (!partial) {
			pendingOrders.remove(order);
			unsubscribeStock(order.getStock());
		}
		if (partial)  {
			order.setStatus(OrderStatus2.PARTLY_FILLED);
		}
		else {
			order.setStatus(OrderStatus2.FILLED);
		}
		// The last argument is the remaining quantity. It is zero after a full fill and asked
		// minus filled after a partial one.
		listener.onOrder(order, date, (int)position.getQuantity(), price, (int)(order.getLimitPrice()-position.getQuantity()));
		listener.onPositionChanged(position, true);
		getTimestamp();
	}
	
	/**
	 * Modifie une position existante. Supprime la positon et d√©subscrit au
	 * titre correspondant dans le cas ou ce trade lp solde. Supprime l'ordre et
	 * d√©subscrit au titre.
	 * 
	 * @param position position √  modifier.
	 * @param order l'ordre suivant √  l'int√©grer sur la position.
	 * @throws ArithmeticException dans le cas o√π aucun cours de cl√¥ture n'est fourni pour le titre.
	 */
	private void renewPosition(Position2 position, Order2 order) throws ArithmeticException {
		// The difference is the quantity still to apply, the requested amount minus what is
		// already recorded on the order. Both isQuantityValid and this method use it, so they must
		// stay consistent.
		double deltaQty = order.getLimitPrice() - order.getStopPrice();
		Date date = new Date();
		log.info("BrokerSimulateur : renewPosition " +  position.getQuantity() + " + " + deltaQty + " -> " + (position.getQuantity() + deltaQty));
		// The exact floating-point comparison with zero relies on whole quantities. A residue from
		// division would leave the position open.
		if (position.getQuantity() + deltaQty == 0) {
			pendingOrders.remove(order);
			double price = resolvePrice(position.getStock());
			Date orderDate = resolveTradeDate(order.getStock());
			// Realized P&L on closing is -delta * (exit - entry) * multiplier. For example, a long
			// of 10 at entry 20 closed by delta -10 at 25 with multiplier 1 gives 50.
			double fees = -deltaQty * (price - position.getContractSize()) * ContractMultiplier.getMultiplier(position.getStock());
			position.setFees(fees + position.getFees());

			position.setQuantity(0);
			position.setHedged(false);
			position.setCloseDate(date);
			PortfolioSimulDao.getInstance().updatePosition(position);
			PortfolioSimulDao.getInstance().insertOrder(position, order, date, price, fees);
			positions.remove(position.getPositionNumber());
			unsubscribeStock(position.getStock());
			order.setStatus(OrderStatus2.FILLED);
			listener.onOrder(order, orderDate, (int) order.getLimitPrice(), price, 0);
			listener.onPositionChanged(position, true);
		}
		else { 
			double price = resolvePrice(position.getStock());
			Date orderDate = resolveTradeDate(order.getStock());
			double fees = 0;
			// This branch handles reducing a position on the opposite side. The entry price stays
			// unchanged and only the realized P&L grows.
			if (((position.getQuantity() > 0) && (deltaQty < 0)) || ((position.getQuantity() < 0) && (deltaQty > 0))) {
				fees = -deltaQty * (price - position.getContractSize()) * ContractMultiplier.getMultiplier(position.getStock());
				position.setFees(fees + position.getFees());
				position.setQuantity(position.getQuantity()+deltaQty);
			}
			else if (((position.getQuantity() > 0) && (deltaQty > 0)) || ((position.getQuantity() < 0) && (deltaQty < 0))) {
				// This branch handles adding to a position on the same side, and it reweights the
				// entry price. For example, 10 at 20 plus 10 at 30 gives 25. The weight is the
				// full order quantity, not deltaQty.
				position.setContractSize(((position.getQuantity() * position.getContractSize()) + (order.getLimitPrice() * price)) / (position.getQuantity() + order.getLimitPrice()));
				position.setEntryPrice(position.getContractSize());
				position.setQuantity(position.getQuantity()+deltaQty);
			}
			PortfolioSimulDao.getInstance().updatePosition(position);
			PortfolioSimulDao.getInstance().insertOrder(position, order, date, price, fees);
			pendingOrders.remove(order);
			unsubscribeStock(order.getStock());
			order.setStatus(OrderStatus2.FILLED);
			listener.onOrder(order, orderDate, (int) order.getLimitPrice(), price, 0);
			listener.onPositionChanged(position, true);
		}
	}

	/**
	 * Mets √  jour une position existante dans le cas d'un ordonancement manuel.
	 * Supprime la positon et d√©subscrit au
	 * titre correspondant dans le cas ou ce trade lp solde. Supprime l'ordre et
	 * d√©subscrit au titre.
	 * 
	 * @param position position √  modifier.
	 * @param order l'ordre suivant √  l'int√©grer sur la position.
	 * @throws ArithmeticException dans le cas o√π aucun cours de cl√¥ture n'est fourni pour le titre.
	 */
	private void updatePartialPosition(Position2 position, Order2 order) throws ArithmeticException {
		Date date = new Date();
		double  newQty = order.getLimitPrice();
		double  execQty = position.getQuantity();
		log.info("BrokerSimulateur : updatePositionPartielle pour askQty = " + newQty + " et execQty = " + execQty);
		if (execQty != newQty) {
			double price = resolvePrice(position.getStock());
			Date orderDate = resolveTradeDate(order.getStock());
			double fees = -execQty * (price - position.getContractSize());
			position.setQuantity(position.getQuantity()+ execQty);
			log.info("BrokerSimulateur : updatePositionPartielle -> position Qty = " + position.getQuantity() );
			order.setStatus(OrderStatus2.FILLED);
			order.setStopPrice(order.getStopPrice()+execQty);
			log.info("BrokerSimulateur : updatePositionPartielle -> brokerOrder execQty = " + order.getStopPrice() );
			PortfolioSimulDao.getInstance().updatePosition(position);
			PortfolioSimulDao.getInstance().insertOrder(position, order, date, price, fees);
			pendingOrders.remove(order);
			unsubscribeStock(order.getStock());
			listener.onOrder(order, orderDate, (int) position.getQuantity(), price, 0);
			listener.onPositionChanged(position, true);
		}
	}

	/**
	 * Solde une position.
	 * 
	 * @param position une <code>Position</code> √  fermer.
	 */
	public void closePosition(Position2 position) {
		// The row is deleted rather than updated, so a position closed this way leaves no closing
		// record, unlike a close through renewPosition.
		positions.remove(position.getPositionNumber());
		unsubscribeStock(position.getStock());
		position.setQuantity(0);
		PortfolioSimulDao.getInstance().deletePosition(position);
		listener.onPositionChanged(position, true);
	}

	/**
	 * v√©rifier si une quantit√© a un sens pour une position
	 * @param position la position concern√©e
	 * @param order l'ordre concern√©
	 * @return boolean un flag
	 */
	private boolean isQuantityValid(Position2 position, Order2 order) {
		// The quantity rules are as follows. Reducing a long may not go below zero, and reducing a
		// short may not go above zero. Growing either side is always allowed. A flat position or a
		// zero delta is rejected.
		double deltaQty = order.getLimitPrice() - order.getStopPrice();
		if ((position.getQuantity() > 0) && (deltaQty < 0)) {
			return (position.getQuantity() + deltaQty >= 0);
		}
		if ((position.getQuantity() > 0) && (deltaQty > 0)) return true;
		if ((position.getQuantity() < 0) && (deltaQty < 0)) return true;
		if ((position.getQuantity() < 0) && (deltaQty > 0)) return (position.getQuantity() + deltaQty <= 0);
		return false;
	}
	
// M√©thodes de service
	
	/**
	 * Cl√¥ture un ordre acquis. Supprime l'ordre et le d√©subscrit au titre. Envoie la
	 * notification d'annulation √  la <code>TradeListener</code>. R√©serv√© √  l'ae
	 * interne de simulateur.
	 * 
	 * @param order l'ordre √  clore.
	 */
	// TODO revoir la cl√¥ture de l'ordre
	private void setPriceSource(Order2 order) {
		pendingOrders.remove(order);
		unsubscribeStock(order.getStock());
		order.setStatus(OrderStatus2.CANCELLED);
		listener.onOrder(order, resolveTradeDate(order.getStock()), (int)order.getLimitPrice(), 0, 0);
	}

	/**
	 * <code>OrderAcquireThread</code> permet d'ajouter √  la population de
	 * ordres o√π on peut t rouver un ordre correspondant.
	 */
	private class OrderAcquireThread extends Thread {
		/** L'ordre √  ajouter √  la population d'ordres en attente de trades */
		private Order2 order;

		/**
		 * Cr√©e un nouvel objet <code>OrderAcquireThread</code>.
		 * 
		 * @param order l'<code>Order</code>  ajouter.
		 */
		public OrderAcquireThread(Order2 order) {
			this.order = order;
		}

		/**
		 * Ajoute l'ordre √  la population d'ordre en attente
		 * de trades .
		 */
		@Override
		public void run() {
			// Only CLOSE_LONG is negated here. Other sell actions get their sign in isRouted.
			if (OrderAction.CLOSE_LONG == order.getAction()) {
				order.setLimitPrice(-Math.abs(order.getLimitPrice()));			
			}
			synchronized (pendingOrders) {
				pendingOrders.add(order);
				getExpiry();
			}
			order.setStatus(OrderStatus2.ACQUITE);
			listener.onOrder(order, resolveTradeDate(order.getStock()), 0, 0, 0);
		}
	}

	/**
	 * D√©marrage du routage des ordres
	 */
	private void getExpiry() {
		if (orderTimer == null) {
			orderTimer = new Timer("BrokerSimul-processOrderTimer");
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					isRouted();
				}
			};
			// Orders are matched every 2 s after a 1 s initial delay. The null check makes
			// repeated calls harmless.
			orderTimer.schedule(task, 1000, ORDER_PERIOD_MS);
		}
	}

	/**
	 * D√©marrage du P&L
	 */
	private void getTimestamp() {
		if (updateTimer == null) {
			updateTimer = new Timer("BrokerSimul-updatePositionTimer");
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					synchronized (positions) {
						for (Position2 position : positions.values()) {
							listener.onPositionChanged(position, firstUpdate);
						}
					}
					// Only the first broadcast after a start carries true. Later ones report
					// routine refreshes.
					firstUpdate = false;
				}
			};
			// The P&L is pushed every 5 s after 2 s. The map is read from the timer thread under
			// its lock.
			updateTimer.schedule(task, 2000, POSITION_PERIOD_MS);
		}
	}

	/**
	 * Arr√™t du routeur d'ordres
	 */
	private void getParent() {
		if (orderTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared to let getExpiry
			// create a new one.
			orderTimer.cancel();
			orderTimer = null;
		}
	}

	/**
	 * Arr√™t du P&L
	 */
	private void isDirty() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

	/**
	 * Se charge de rendre la simulation active √  l'issue du d√©lai de latence.
	 */
	private class StartupDelayThread extends Thread {
		@Override
		public void run() {
			try {
				sleep(ORDER_SLEEP_MS);
			} catch (InterruptedException ex) { }
			ready = true;
		}
	}

	/**
	 * Interrompt un traitement normal d'un ordre en attente d'ex√©cution. Simule
	 * un annulation.
	 */
	private class OrderCancelThread extends Thread {
		/** l'ordre en attente de clotÔøΩre */
		private Order2 order;

		/**
		 * Cr√©e un nouvel objet <code>OrderCancelThread</code>.
		 * 
		 * @param order l'ordre mis en attente de cl√¥ture.
		 */
		public OrderCancelThread(Order2 order) {
			this.order = order;
		}

		/**
		 * Demeure en l'attente du temps alloue a la cl√¥ture asynchrone.
		 * Supprime l'ordre et le d√©subscrit du titre.
		 */
		@Override
		public void run() {
			try {
				sleep(ORDER_SLEEP_MS);
			} catch (InterruptedException ex) { }
			// The cancellation is confirmed after ORDER_SLEEP_MS, only if the order is still
			// pending.
			synchronized (pendingOrders) {
				if (pendingOrders.contains(order)) {
					setPriceSource(order);
				}
			}
		}
	}

	/**
	 * Retourne le prix de transaction d'un titre requ√©rant.
	 * 
	 * @param stock une <code>Stock</code>.
	 * @return un <code>double</code>.
	 * @throws ArithmeticException quand aucun cours de cl√¥ture n'est disponible.
	 */
	private double resolvePrice(Stock stock) throws ArithmeticException{
		Recap rc = RecapRepository.getInstance().getRecap(stock);
		// The price source is tried in this order: the live last trade if positive, then the last
		// one-minute tick of an open intraday chart, then the last daily chart tick, and finally
		// the daily cache.
		if ((rc.getLastTrade() != null) && (rc.getLastTrade().getCours() > 0)) {
			return(rc.getLastTrade().getCours());
		}
		List framesList = ((WorkspaceManager)ContexteBourse.getComponentManager().getComponent("ecrangraph.model")).getFramesOfType(FrameType.GRAPHE);
		ChartPanel chartFrame = null;
		ChartPanel chartFrameIntra = null;
		for (BaseFrame item: (List<BaseFrame>)framesList) {
			ChartPanel cc = (ChartPanel)item.getFrameType();			
			if (cc.getStock().getId() == stock.getId()) {
				if (cc.getPeriodicite().isIntraday()) {
					chartFrameIntra = cc;					
				}
				else if (cc.getPeriodicite().isDaily()) {
					chartFrame = cc;
				} 
			} 											
		}
		// When an intraday chart exists but has no tick, the daily sources are not tried and the
		// method throws.
		if (chartFrameIntra != null) {
			Tick tick = chartFrameIntra.getTicks().getLastTick(Periodicite.UNE_MINUTE);
			if (tick != null) {
				return tick.getClose();
			}
		}
		else {
			if (chartFrame != null) {
				Tick tick = chartFrame.getTicks().getLastTick(Periodicite.DAILY);
				if (tick != null) {
					return tick.getClose();
				}
			}
			else {
				Tick tick = DailyTickCache.getInstance().getLastTick(stock);
				if (tick != null) {
					return tick.getClose();
				}
			}
		}
		// ArithmeticException signals that no price is available. isRouted catches it and marks
		// the order ERRONEOUS.
		throw new ArithmeticException("Pas de tick pour d\u00e9finir le trade de " + stock);
	}

	/**
	 * Retourne la date de transaction d'un ordre.
	 * 
	 * @param stock une <code>Stock</code> dont on veut la date de transaction la plus r√©cente.
	 * @return une <code>Date</code>.
	 */
	private Date resolveTradeDate(Stock stock) {
		Recap rc = RecapRepository.getInstance().getRecap(stock);
		if ((rc.getLastTrade() != null) && (rc.getLastTrade().getCours() > 0)) {
			return(rc.getLastTrade().getDate());
		}
		Tick tick = DailyTickCache.getInstance().getLastTick(stock);
		if (tick != null) {
			return tick.getDate();
		}
		else {
			log.warning("BrokerSimulateur : Pas de tick pour d\u00e9finir le trade de " + stock);
			// With no price data this falls back to the current time, unlike resolvePrice, which
			// throws.
			return new Date();
		}
	}
	
	/**
	 * Retourne une position corespondant √  un action.
	 * 
	 * @param stock une <code>Stock</code> pour laquelle on cherche une position.
	 * @return soit une r√©f√©rence vers la position, soit <code>null</code> si aucune position ne
	 *  repond √  l'action.
	 */
	private Position2 findPosition(Stock stock) {
		for (Position2 position : positions.values()) {
			// Only the first position found for a stock is returned. The logic assumes at most one
			// open position per stock.
			if (position.getStock().getId() == stock.getId()) {
				return position;
			}
		}
		return null;
	}

	/**
	 * D√©clare les abonnement au cours des ordres en attente.
	 * 
	 * @param orders une <code>Collection</code> contenant
	 * 				les ordres en attente de trade.
	 */
	private void subscribeOrders(Collection<Order2> orders) {
		for (Order2 order : orders) {
			setStock(order.getStock());
		}
	}

	/**
	 * D√©clare les abonnement au cours des positions ouvertes.
	 * 
	 * @param positions une <code>Map<Integer, Position</code> contenant
	 * 				les positions non closes.
	 */
	private void subscribePositions(Map<Integer, Position2> positions) {
		for (Position2 position : positions.values()) {
			setStock(position.getStock());
		}
	}

	/**
	 * D√©clare l'annulation d'abonnement des ordres en attente.
	 * 
	 * @param orders une <code>Collection</code>.
	 */
	private void unsubscribeOrders(Collection<Order2> orders) {
		for (Order2 order : orders) {
			unsubscribeStock(order.getStock());
		}
	}

	/**
	 * D√©clare l'annulation d'abonnement des positions ouvertes.
	 * 
	 * @param positions une <code>Map</code>.
	 */
	private void setStops(Map<Integer, Position2> positions) {
		for (Position2 position : positions.values()) {
			unsubscribeStock(position.getStock());
		}
	}

	/**
	 * D√©clare l'abonnement au cours d'un titre. R√©serv√© √  l'usage interne de
	 * la classe.
	 * 
	 * @param stock une <code>Stock</code>.
	 */
	private void setStock(Stock stock) {
		StreamingController.getInstance().subscribeChartStock(stock);
	}

	/**
	 * D√©clare l'annulation d'abonnement au cours d'un titre. R√©serv√© √  l'usage
	 * interne de la classe.
	 * 
	 * @param stock une <code>Stock</code>.
	 */
	private void unsubscribeStock(Stock stock) {
		StreamingController.getInstance().unsubscribeChartStock(stock);
	}

}
