package com.garverel.streaming.caltarex;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.ReplayQuoteManager;

import java.io.File;

/*
 * Session de replay : Envoi dans le flux les données d'un fichier d'archive caltaRex
 */
public class CaltaRexReplaySession extends CaltaRexSession {

	/**
	 * The base constructor builds both live managers first. The quote manager is then replaced by
	 * one that replays the archive file.
	 */
	public CaltaRexReplaySession(File file) throws ResourceManagerException {
		super();
		
		// Création d'un quotemanager de replay au lieu du manager usuel
		quoteManager = new CaltaRexQuoteManager(new ReplayQuoteManager(file));
		
		// Le deuxième manager est désactivé en mode replay
		marketDepthManager.setEnabled(false);
	}


}
