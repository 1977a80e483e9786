/*
 * DDE server with Long handles, built on the pretty_tools DDEServer. The constructor loads the
 * JavaDDE native library with the expected checksum for the JVM's data model and registers the
 * server only if loading succeeds. start hooks this adviser to the streaming dispatcher,
 * support/resistance manager and streaming controller before starting the server, and stop undoes
 * this and clears the conversations. The inner JddeServerImpl forwards each DDE callback to the
 * matching DdeAdviser method.
 */
package com.garverel.axialfinance.graphiques.dde;

import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.pretty_tools.dde.ClipboardFormat;
import com.pretty_tools.dde.DDEException;
import com.pretty_tools.dde.server.DDEServer;

import java.util.logging.Level;

public class JddeServer extends DdeAdviser<Long> {

	private DDEServer server;

	public JddeServer(String name) {
		serviceName = name;

		// chargement des bibliothèques nécessaires
		boolean loaded;
		long expectedCrc;

		// The property value "64" selects the checksum for a 64-bit JVM; any other value uses the
		// other one.
		if ("64".equals(System.getProperty("sun.arch.data.model"))) {
			expectedCrc = 2470654303L;
			loaded = NativeLibraryLoader.loadLibrary("JavaDDE", expectedCrc);

		} else {
			expectedCrc = 1976511957L;
			loaded = NativeLibraryLoader.loadLibrary("JavaDDE", expectedCrc);
		}

		// initialisation du serveur DDE
		if (loaded) {
			register();
		} else {
			logger.warning("L'initialisation du serveur DDE a échoué");
		}
	}

	@Override
	public String getName() {
		return "Serveur DDE JDDE (" + server.getService() + ")";
	}

	@Override
	public boolean isRunning() {
		// True once register has built the server, whether or not start has been called.
		return server != null;
	}

	@Override
	public void register() {
		// The registered XlTable format id goes into StreamConstants.counter, which
		// DdeValueConverter compares against to choose binary encoding, so it must be set before
		// any request is encoded.
		StreamConstants.counter = ClipboardFormat.registerClipboardFormat("XlTable");
		server = new JddeServerImpl(serviceName);
	}

	@Override
	public void start() {
		if (server != null) {
			try {
				// Listeners are attached before the server starts, so events arriving for the
				// first connection are already delivered.
				StreamingDispatcher.getInstance().addEventListener(this);
				ResSupManager.getInstance().addListener(this);
				StreamingController.getInstance().addListener(this);
				server.start();
				logger.info("Démarrage du service : " + getName());
			} catch (DDEException e) {
				logger.log(Level.WARNING,
						"Impossible de démarrer le serveur DDE", e);
			}
		}
	}

	@Override
	public void stop() {
		if (server != null) {
			try {
				StreamingDispatcher.getInstance().removeEventListener(this);
				ResSupManager.getInstance().removeListener(this);
				StreamingController.getInstance().removeListener(this);
				server.stop();
			} catch (DDEException e) {
				logger.log(Level.WARNING, "Impossible d'arrêter le serveur DDE",
						e);
			}
			// Conversations are cleared even when stopping the server threw.
			clearConversations();
		}
	}

	@Override
	protected void notifyClients(String stock, String field) {
		try {
			server.notifyClients(stock, field);
		} catch (DDEException e) {
			logger.log(Level.WARNING,
					"Une erreur est survenue lors de la notification des clients DDE",
					e);
		}
	}

	private class JddeServerImpl extends DDEServer {

		public JddeServerImpl(String service) {
			super(service);
		}

		@Override
		protected boolean isTopicSupported(String topic) {
			return isKnownTopic(topic);
		}

		@Override
		protected boolean isItemSupported(String topic, String item, int format) {
			return StreamFields.isKnownField(item);
		}

		@Override
		protected void onConnected(String service, long handle) {
			// Every DDE connection becomes a conversation keyed by its native handle.
			registerConversation(handle, service);
		}

		@Override
		protected void onDisconnected(long handle) {
			removeConversation(handle);
		}

		@Override
		protected boolean onAdvise(String topic, String item, int format,
				long handle) {
			return startAdvise(handle, topic, item);
		}

		@Override
		protected void onStopAdvise(String topic, String item, int format,
				long handle) {
			stopAdvise(handle, topic, item);
		}

		/** pour les appels en ligne */
		@Override
		protected byte[] onRequest(String topic, String item, int format,
				long handle) {
			return requestData(handle, item, format);
		}
	}
}
