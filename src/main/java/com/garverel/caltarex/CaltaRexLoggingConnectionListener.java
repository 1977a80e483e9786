/*
 * Logs the connection life cycle of one caltaRex ResourceManager, tagging each message with a
 * short manager name. connectPhase counts onConnecting calls since the last onConnected, which
 * resets it to 0, so the logged step shows how many attempts a connection took. Error-caused
 * disconnections are logged as warnings, and connection errors as SEVERE with the exception
 * attached.
 */
package com.garverel.caltarex;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.dbc.DbcCodes;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ecoute l'etat de la connexion aux differents serveurs caltaRex et le logue
 */
public class CaltaRexLoggingConnectionListener implements ConnectionListener {

	private Logger log = Logger.getLogger(getClass().getName());
	
	private final String managerName;

	private final ResourceManager manager;

	private int connectPhase;

	public CaltaRexLoggingConnectionListener(ResourceManager manager) {
		// Strips "Manager" and "Dbc" from the class name and lowercases the rest:
		// DbcResourceManager gives "resource".
		this.managerName = manager.getClass().getSimpleName().replaceAll("Manager|Dbc", "").toLowerCase();
		this.manager = manager;
	}

	/**
	 * Takes the tag as given, for when the class name does not yield a useful one.
	 */
	public CaltaRexLoggingConnectionListener(String managerName, ResourceManager manager) {
		this.managerName = managerName;
		this.manager = manager;
	}

	@Override
	public void onConnecting(ConnectionEvent event) {
		connectPhase++;
		// The manager's connection state is appended only when the manager and its status are both
		// non-null; otherwise "..." is shown.
		log.info("Connexion en cours au serveur caltaRex (étape " + connectPhase + ") (" + managerName + ")" + (manager != null && manager.getStatus() != null ? " : " + manager.getStatus().getConnectionState() : "..."));
	}

	@Override
	public void onConnected(ConnectionEvent event) {
		connectPhase = 0;
		log.info("Connexion établie au serveur caltaRex (" + managerName + ") " + event.getConnectedHost());
	}

	@Override
	public void onDisconnecting(ConnectionEvent event) {
	    String message = "Déconnexion en cours du serveur caltaRex (" + managerName + ")...";
		// Only an ERROR status type adds the status string and code and raises the level to
		// warning.
		if (event.getStatusType().equals(StatusEnum.TYPE.ERROR)) {
			log.warning(message + "  caused by: " + event.getStatusString() + "(" + event.getStatusCode() + ")");
		}
		else {
			log.info(message);
		}
	}

	@Override
	public void onDisconnected(ConnectionEvent event) {
		log.info("Déconnecté du serveur caltaRex (" + managerName + ")");
	}

	@Override
	public void onError(ConnectionEvent event) {
		ConnectionException e = event.getConnectionException();
		// Passing the exception to the logger records its stack trace along with the message.
		log.log(Level.SEVERE, "Erreur de connexion au serveur caltaRex (" + managerName + ") : " + DbcCodes.DBCAPI_ERROR.UNKNOWN.find(e.getCode()), e);
	}
}
