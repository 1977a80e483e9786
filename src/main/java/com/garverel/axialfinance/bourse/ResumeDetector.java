/*
 * Runs every 2 seconds and records when it last ran. If more than 30 seconds passed since the
 * previous run, it treats the gap as a wake from sleep and notifies the registered listeners on a
 * new thread.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.commun.b.ScheduledService;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Détecte les réveils du système (passage en sommeil puis réveil).
 * 
 */
public class ResumeDetector extends ScheduledService {
	/**
	 * Zero means the task has not run yet, so the first run never reports a wake.
	 */
	private final AtomicLong lastActivity = new AtomicLong(0L);
	/**
	 * The copy-on-write set lets listeners be added while a notification loop is iterating; adding
	 * the same listener again has no effect.
	 */
	private final Set<Action2> resumeListeners = new CopyOnWriteArraySet<>();
	public static final ResumeDetector INSTANCE = new ResumeDetector();

	private ResumeDetector() {
	}

	public static ResumeDetector getInstance() {
		return INSTANCE;
	}

	@Override
	public String getName() {
		return "Détection de sortie de veille";
	}

	@Override
	public int getPeriodMillis() {
		return 2000;
	}

	public void addListener(Action2 listener) {
		resumeListeners.add(listener);
	}

	@Override
	protected synchronized void runTask() throws Exception {
		// For example, a run at 1000 followed by one at 40000 gives 39000 > 30000, so a wake is
		// reported.
		if (lastActivity.get() != 0L && System.currentTimeMillis() - lastActivity.get() > 30000L) {
			// Si l'activité a été interrompue pendant plus de 30 sec
			logger.info("Sortie de veille détectée (dernière activité enregistrée : "
					+ new Date(lastActivity.get()) + ")");
			// Listeners run on a separate thread so slow ones do not delay the scheduled task.
			// Each failure is logged, and the remaining listeners still run.
			new Thread("ResumeListenerNotifier") {
				@Override
				public void run() {
					for (Action2 listener : resumeListeners) {
						try {
							listener.perform();
						} catch (Throwable e) {
							logger.log(Level.WARNING,
									"Une erreur est survenue lors de la notification d'un listener de sortie de veille",
									e);
						}
					}
				}
			}.start();
		}
		// Updated after every run, including a detection, so one long gap is reported only once.
		lastActivity.set(System.currentTimeMillis());
	}
}
