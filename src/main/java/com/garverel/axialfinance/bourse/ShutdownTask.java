/*
 * Runs the program's shutdown as a thread body. It closes the main window and saves the charts. It
 * then saves the alert and broker journal frames, each only when the shared map holds it with a
 * non-null owner, and detaches their listeners. Next it stops services, syncs data outside demo
 * mode, purges futures files in the commodities build, closes the database, saves preferences and
 * exits the JVM. The chart screen is read from the shared context when the task is constructed, so
 * construction must follow its registration.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.graphiques.AbstractGraphScreen;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.commun.ThreadDumps;
import com.garverel.commun.b.ServiceRegistry;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.HashSet;
import java.util.Set;

/**
 * Séquence de fermeture du programme: sauvegarde, arrêt des services et sortie.
 */
public class ShutdownTask extends ShutdownThread {

	protected AbstractGraphScreen ecranGraphiques;

	public ShutdownTask() {
		ecranGraphiques = ContexteBourse.getEcranGraphiques();
	}

    @Override
	public void run() {

		logger.info("Séquence de fermeture du programme...");
		finished = true;
		if (skipSave) {
			showSavingDialog(); //display save windows
		}

		// The main window is disposed first. The charts are then saved through the screen captured
		// in the constructor, which must therefore be non-null.
		ContexteBourse.getPlatform().dispose();

		// sauvegarde des graphiques
		ecranGraphiques.onRealtimeClosed();

		logger.info("Enregistrement des graphiques terminé");

		// ferme la fenêtre d'alertes
		if (ContexteBourse.get("frameJournalAlertes") != null
		        && ((PersistedFrameController) ContexteBourse.get("frameJournalAlertes")).getOwner() != null) {
			((PersistedFrameController) ContexteBourse.get("frameJournalAlertes")).getOwner().save();
			((PersistedFrameController) ContexteBourse.get("frameJournalAlertes")).detachListeners();
		}

		// ferme la fenêtre du broker
		if (ContexteBourse.get("frameJournalBroker") != null
		        && ((PersistedFrameController) ContexteBourse.get("frameJournalBroker")).getOwner() != null) {
			((PersistedFrameController) ContexteBourse.get("frameJournalBroker")).getOwner().save();
			((PersistedFrameController) ContexteBourse.get("frameJournalBroker")).detachListeners();
		}

		logger.info("Arrêt des services...");

		ServiceRegistry.getInstance().shutdownAll();

		if (!PlatformInfo.isDemo()) {
			synchronizeData();
		}

		if (PlatformInfo.isCommodities()) {
			flushFuturesCountries();
		}

		closeDatabase();

		if (skipSave) {
			savingDialog.dispose();
		}

		PreferencesStore.getInstance().save();

		logger.info("Enregistrement des paramètres terminé");
		logger.info("Fin de la procédure de fermeture");

		disposeFrames();

		ThreadDumps.logLiveThreads(logger);

		System.exit(0);

	}

	/**
	 * Purge les fichiers des pays des segments de type futures
	 */
	private void flushFuturesCountries() {
		// Collected in a set, so futures segments that share a country yield one code. A segment
		// whose country lookup throws is skipped with a warning, and collection continues with the
		// rest.
		Set<String> countries = new HashSet<>();
		for (Segment future : ExchangeSegments.getSegmentTypeSegments()) {
			if (future.isType(SegmentType.FUT)) {
				try {
					countries.add(future.getExchange().getPays().getCode());
				}
				catch (Exception ex) {
					logger.warning("Impossible effacer temporary File de " + future);
				}
			}
		}
		// Both tick stores are purged for the same collected countries, even when the set is
		// empty.
		DailyTickCache.getInstance().purgeUnvalidatedFiles(countries);
		IntradayTickStore.getInstance().purgeLargeFiles(countries);
	}


}
