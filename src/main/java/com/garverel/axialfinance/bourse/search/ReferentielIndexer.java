/*
 * Keeps the instrument search index in step with stock changes. register adds this object as a
 * StockRepository listener, and onUpdate queues each StockChangeEvent. runTask drains the queue in
 * batches, applying adds, updates and removals through InstrumentIndexManager. Once a burst ends,
 * with no event for more than two seconds, the index is reloaded once and polling slows again.
 * pendingCount and lastUpdateTime are only read and written by the runTask thread.
 */
package com.garverel.axialfinance.bourse.search;

import com.garverel.axialfinance.persistence.StockChangeEvent;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.TickCallback;
import com.garverel.commun.b.ThreadService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * pour gérer les mises à jour de l'index lorsque les stocks évoluent.
 */
public class ReferentielIndexer extends ThreadService implements TickCallback {
	
	/**
	 * Queue asynchrone pour traiter les mises à jour.
	 */
	private final BlockingQueue<StockChangeEvent> queue = new LinkedBlockingDeque<StockChangeEvent>();

	/**
	 * Date de dernière mise à jour de l'index.
	 */
	private long lastUpdateTime;

	/**
	 * Nombre d'instruments indexés depuis le dernier rechargement de l'index.
	 */
	private int pendingCount;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "Indexation du référentiel";
	}

	@Override
	public void register() {
		super.register();
		StockRepository.getInstance().addListener(this);
	}

	@Override
	public void runTask() throws Exception {
		register();
		// 600000 ms, a ten minute idle wait while no batch is waiting for a reload.
		final int POLL_TIMEOUT2 = 60 * 1000 * 10;
		final int POLL_TIMEOUT1 = 250; // poll *très* rapide lorsqu'en rafale et poursuivi d'un sleep ...
		int poll_timeout = POLL_TIMEOUT2;
		while (isRunning()) {
			StockChangeEvent event = queue.poll(poll_timeout, TimeUnit.MILLISECONDS);
			if (event == null) {
				// With the 250 ms poll, a burst whose last batch ended at t=0 is reloaded at the
				// first empty poll after t=2000.
				if (pendingCount > 0 && System.currentTimeMillis() - lastUpdateTime > 2000) {
					logger.info("Indexation de " + pendingCount + " instrument" + (pendingCount > 1 ? "s" : "") + " terminée");
					pendingCount = 0;	
					InstrumentIndexManager.getInstance().getIndex().reload();
					poll_timeout = POLL_TIMEOUT2;
				}
				continue;
			}			
			if (pendingCount == 0) {
				logger.info("Démarrage de l'indexation des instruments..."); //$NON-NLS-1$
				// The first event of a burst switches to the short timeout so the end of the burst
				// is noticed quickly.
				poll_timeout = POLL_TIMEOUT1;
			}
			List<StockChangeEvent> events = new ArrayList<>();
			events.add(event);
			// The pause lets further events pile up so drainTo takes them in the same batch.
			Thread.sleep(250);
			queue.drainTo(events);
			logger.info("Indexation de " + events.size() + " instruments");
			for (StockChangeEvent e2 : events) {
				switch (e2.getType()) {
				case ADDED:
					InstrumentIndexManager.getInstance().addStock(e2.getStock());
					break;
				case UPDATED:
					InstrumentIndexManager.getInstance().updateStock(e2.getStock());
					break;
				case REMOVED:
					InstrumentIndexManager.getInstance().removeStock(e2.getStock());
					break;
				default:
					break;
				}
			}
			pendingCount += events.size();
			lastUpdateTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onUpdate(StockChangeEvent event) {
		// Runs on the caller's thread; the unbounded queue hands the event to the runTask thread
		// without blocking.
		queue.add(event);
	}

}
