package com.garverel.streaming.caltarex;

import com.garverel.caltarex.CaltaRexConnectionListener;
import com.garverel.caltarex.CaltaRexLoggingConnectionListener;
import com.garverel.caltarex.CaltarexConnectionSettings;
import com.garverel.session.SessionManager;
import com.caltarex.jstandard.beans.ConnectionFlags;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.managers.dbc.DbcCodes;

import java.io.IOException;

/**
 * Gestionnaire de session caltaRex. Cette classe n'est pas thread safe.
 * 
 *
 */
public class CaltaRexSessionManager extends SessionManager<CaltaRexSession> {

	/** Serveur principal (available servers) */
	private String host = "eucm*.caltarex.com|cm*.caltarex.com";

	/**
	 * Change le serveur.
	 * 
	 * @param host Serveurs.
	 */
	public void setHost(String... host) {
		// The servers are joined with "|", for example ("a","b") gives "a|b". Null or no arguments
		// give an empty string.
		StringBuilder servers = new StringBuilder();
		if (host != null && host.length > 0) {
			for (int i = 0; i < host.length; i++) {
				if (i > 0)
					servers.append("|");
				servers.append(host[i]);
			}
		}
		this.host = servers.toString();
	}

	/**
	 * Retourne les paramètres de connexion au serveur caltaRex.
	 * 
	 * @param host Serveurs.
	 * @param username Identifiant caltaRex
	 * @param password Mot de passe caltaRex
	 */
	private ConnectionSettings getConnectionSettings(String host, String username, String password) {
		// The same settings are built for both managers. Only the host list differs.
		ConnectionSettings cs = new ConnectionSettings(host, username, password);
		cs.setFlags(ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX.getCode()); // Permet d'avoir le type de carnet d'ordre
		cs.setConnectionTimeout(60*1000); // Timeout à 60 secondes
		CaltarexConnectionSettings.initProxyInfo(cs);
		return cs;
	}

	@Override
	protected void open(String username, String password) throws IOException {

		// A separate listener per manager lets the outcome of each connection be checked
		// independently.
		CaltaRexConnectionListener listener1 = new CaltaRexConnectionListener(120); // Délai d'attente de la connexion
		CaltaRexConnectionListener listener2 = new CaltaRexConnectionListener(120); // Délai d'attente de la connexion

		CaltaRexSession esession;
		try {
			esession = new CaltaRexSession();
			esession.getQuoteManager().addListener(new CaltaRexLoggingConnectionListener(esession.getQuoteManager()));
			esession.getQuoteManager().addListener(listener1);
			// The connections are made in sequence. Market depth is only attempted after the quote
			// connection has finished waiting.
			esession.getQuoteManager().connect(getConnectionSettings(host, username, password));
			listener1.await();
			esession.getMarketDepthManager().addListener(new CaltaRexLoggingConnectionListener(esession.getMarketDepthManager()));
			esession.getMarketDepthManager().addListener(listener2);
			// "cm*.caltarex.com" is tried first for market depth, ahead of the configured servers.
			esession.getMarketDepthManager().connect(getConnectionSettings("cm*.caltarex.com|" + host, username, password));
			listener2.await();
		} catch (Exception e) {
			throw new IOException("Echec de connexion au serveur caltaRex (flux)", e);
		}

		// Both managers must be connected for a full session to open. A quote failure always
		// closes the session and throws.
		if (listener1.isConnected() && listener2.isConnected()) {
			open = true;
			session = esession;
		} else if (!listener1.isConnected() || listener1.getConnectionException() != null) {
			esession.disconnect();

			ConnectionException ce = listener1.getConnectionException();
			throw new IOException("Echec de connexion au serveur caltaRex (quote)" + (ce != null ? " : " + DbcCodes.DBCAPI_ERROR.UNKNOWN.find(ce.getCode()) : ""), ce);
		} else {
			ConnectionException ce = listener2.getConnectionException();
			StatusEnum<?> status = ce != null ? DbcCodes.DBCAPI_ERROR.UNKNOWN.find(ce.getCode()) : null;

			// On tolère l'échec le NOT_ENTITLED lors de la connexion auu marketdepth
			if (status != null && status != DbcCodes.DBCAPI_ERROR.NOT_ENTITLED) {
				esession.disconnect();
				throw new IOException("Echec de connexion au serveur caltaRex (marketdepth) : " + status, ce);
			}

			log.warning("Echec de connexion au serveur caltaRex (marketdepth) : Carnets d'ordres non activés pour ce compte");
			esession.getMarketDepthManager().setEnabled(false);
			open = true;
			session = esession;
		}
	}

	/**
	 * Closing disconnects both managers and clears the session. Calling it again while closed does
	 * nothing.
	 */
	@Override
	public void close() {
		if (open) {
			session.disconnect();
			open = false;
			session = null;
		}
	}
}
