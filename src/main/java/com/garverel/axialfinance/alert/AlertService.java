/*
 * Detects real-time alerts from streaming events without blocking the streaming side for the alert
 * checks. processEvent keeps only LastTick!, AskPrice and BidPrice events for stocks that have
 * alerts, and only while the service is running. It places them in a bounded queue. A daemon
 * worker thread, started by the constructor, takes events from the queue in batches and tests each
 * one against every alert held by AlertManager. When an alert accepts an event, it is notified
 * through AlertNotifier. start clears the events of active alerts before it lets events in; stop
 * only closes that gate.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertNotifier;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingChangeListener;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.commun.b.Service;
import com.garverel.commun.b.ServiceRegistry;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Asynchronous listener for streaming events
 * to detect real time alerts
 */
public class AlertService implements Service, StreamingListener, StreamingChangeListener {

	/**
	 * Controls only whether processEvent queues events; the worker thread keeps running and
	 * empties the queue whatever this flag holds.
	 */
	private boolean running;
	/**
	 * Capacity 10000; once full, put blocks the thread that calls processEvent until the worker
	 * frees space.
	 */
	private BlockingQueue<StreamingEvent> eventQueue = new LinkedBlockingQueue<StreamingEvent>(10000);
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Create alert service.
	 */
	public AlertService() {
		// Registration and the worker thread both start in the constructor, so every instance adds
		// one listener pair and one thread; nothing is queued until start sets running.
		StreamingDispatcher.getInstance().addEventListener(this);
		StreamingController.getInstance().addListener(this);
		new AlertWorker().start();
	}

	@Override
	public String getName() {
		return "Détection des alertes en temps reel";
	}

	@Override
	public void register() {
		ServiceRegistry.getInstance().register(this);
	}

	@Override
	public void stop() {
		// Events already queued are still dispatched after stop, because the worker is not
		// stopped.
		if( running ){
			running = false;
			log.info( "Arrêt du service : "+ getName());
		}

	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void start() {
		if( !running ){
			log.info( "Démarrage du service : "+ getName());
			// Alerts are cleared while running is still false, so processEvent cannot queue events
			// that would be checked against alerts being reset.
			triggerPendingAlerts();
			running = true;
		}
	}

	@Override
	public void onStreamingAdded(Streaming streaming) {
		log.info("Inscription des topics du flux utilisés par les alertes en temps réel");
		// When a new stream appears, it subscribes bid and ask for each stock that has alerts.
		for(Stock stock : AlertManager.getInstance().getStocksWithAlerts()){
			StreamingController.getInstance().subscribeBidAsk(stock);
		}
	}

	@Override
	public void processEvent(StreamingEvent event) {
		// Events that do not match this filter are dropped here and never reach the queue.
		if (running && ("LastTick!".equals(event.getTopic()) || "AskPrice".equals(event.getTopic()) || "BidPrice".equals(event.getTopic())) && isWatched (event.getStock())) { 
			try {
				// If the thread is interrupted while the queue is full, the event is lost after
				// its stack trace is printed.
				eventQueue.put(event);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Check the event against the alerts of every stock
	 * @param event StreamingEvent
	 */
	private void dispatchEvent(StreamingEvent event){

		// Every event is passed to the alerts of every stock; checkAlerts then skips alerts whose
		// stock id differs from the event's.
		Map<Long, Map<Integer, Alert>> elements = AlertManager.getInstance().getAlertsByStock();
		if( !elements.isEmpty() ){
			// check active alerts
			for(Long stockId : elements.keySet()){
				Map<Integer, Alert> alerts = elements.get(stockId);
				if( !alerts.isEmpty() ){
					checkAlerts(event,alerts);
				}
			}
		}
	}

	private boolean isWatched(Stock stock) {
		// Matches by stock id only, through AlertManager.
		return AlertManager.getInstance().hasAlerts(stock.getId());
	}

	/**
	 * Check all active alerts 
	 * @param event StreamingEvent
	 * @param alerts Map<Integer, Alert> alerts for a stock
	 */
	private void checkAlerts(StreamingEvent event, Map<Integer, Alert> alerts) {
		for(Alert alert : alerts.values() ){
			// check stock and active state
			if(  alert.getStock() != null 
					&& alert.getStock().getId() == event.getStock().getId()
					&& alert.isAlertActive() ){
				// An uninitialized AlertSignal is cleared, which starts its refresh, unless a refresh
				// started earlier is still running.
				if( alert instanceof AlertSignal && !(((AlertSignal)alert).isInitialized()) && !((AlertSignal)alert).isInitializing() )
					alert.clearEvents();
				// True unless the alert is an uninitialized AlertSignal; such signals are not checked
				// against this event.
				boolean aggregated =  (alert instanceof AlertSignal && (!(alert instanceof AlertSignal) || !((AlertSignal)alert).isInitialized())) ? false : true;
				if(  aggregated ){
					// check streaming context
					if( alert.accepts(event)){
						// For an AbstractThresholdAlert, accepts sets the triggered flag and the
						// date, so it returns true at most once and notifies only once until that
						// state is cleared.
						AlertSettings settings = alert.buildNotification();
						log.info("Alerte TR "+settings.getSymbol() + " "+settings.getDescription());
						new AlertNotifier(alert, settings);		
					}
				}
			}
		}	
	}

	/**
	 * Clear real time alert events of a stock.
	 */
	public void clearAlertHistory(Stock stock) {
		// Each stored stock id is resolved through StockRepository; ids with no stock are skipped,
		// and the given stock is then matched by id. Its alerts lose their events, and each
		// AlertSignal is also reset.
		Map<Long, Map<Integer, Alert>> stocks = AlertManager.getInstance().getAlertsByStock();
		if( !stocks.isEmpty() ){
			for(Long s : stocks.keySet()){
				Stock st = StockRepository.getInstance().getStockById(s.longValue());
				if( st != null ){
					if( st.getId() == stock.getId() ){
						Map<Integer, Alert> alerts = stocks.get(s);
						for(Object a : alerts.values() ){
							((Alert)a).getEvents().clear();
							if( a instanceof AlertSignal ){
								((AlertSignal)a).reset();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Event dispatcher
	 */
	class AlertWorker extends Thread {

		AlertWorker(){
			super();
			setName("AlertService.Worker");
			// Being a daemon thread, the worker does not keep the JVM alive.
			setDaemon(true);
		}

		public void run() {			
			// The loop never ends; an exception from one dispatch is printed and skips the rest of
			// that batch, and then the next take begins.
			while(true) {
				try {
					// Blocks until at least one event arrives, so the batch below always has at
					// least one element.
					StreamingEvent event = eventQueue.take();
					LinkedList<StreamingEvent> list = new LinkedList<>();
					list.add(event);
					// Queued events are drained into the list and dispatched in arrival order.
					eventQueue.drainTo(list);
					for (StreamingEvent e : list) {
						dispatchEvent(e);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clear the events of active alerts.
	 */
	private void triggerPendingAlerts(){
		// Only alerts whose stock id still resolves in StockRepository and that are active have
		// their events cleared.
		Map<Long, Map<Integer, Alert>> stocks = AlertManager.getInstance().getAlertsByStock();
		if( !stocks.isEmpty() ){
			for(Long s : stocks.keySet()){
				Stock st = StockRepository.getInstance().getStockById(s.longValue());
				if( st != null ){
					Map<Integer, Alert> alerts = stocks.get(s);
					if( !alerts.isEmpty() ){
						for(Object a : alerts.values() ){
							if( ((Alert)a).isAlertActive() )
								((Alert)a).clearEvents();		
						}
					}
				}
			}

		}
	}
}
