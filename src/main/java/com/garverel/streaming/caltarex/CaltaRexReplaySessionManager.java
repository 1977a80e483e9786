package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.session.SessionManager;
import com.garverel.session.SimpleAccountProvider;

import java.io.File;
import java.io.IOException;

/**
 * Gestionnaire de session caltaRex de replay. Cette classe n'est pas thread safe.
 * 
 *
 */
public class CaltaRexReplaySessionManager extends SessionManager<CaltaRexSession> {

	/** Archive de replay */
	private File file;

	static {
		// The API is initialised once, when the class loads, before any session is created.
		CaltaRexAPI.init();
	}

	/**
	 * Conctructeur.
	 * 
	 * @param file Fichier d'archive caltaRex à rejouer
	 */
	public CaltaRexReplaySessionManager(File file) {
		// The file is only opened when open() builds the session. A bad file surfaces there as an
		// IOException.
		this.file = file;

		// Compte fictif nécessaire au bon fonctionnement du SessionManager
		setAccountProvider(new SimpleAccountProvider("replay", "replay"));
	}

	@Override
	protected void open(String username, String password) throws IOException {
		try {
			// Any failure while creating the session is wrapped in an IOException, and the manager
			// stays closed.
			session = new CaltaRexReplaySession(file);
			open = true;
		} catch (Exception e) {
			throw new IOException("Echec de la session de replay", e);
		}
	}
	
	@Override
	public void close() {
		if (open) {
			session.disconnect();
			open = false;
			session = null;
		}
	}
}
