package com.garverel.caltarex;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.LogFactory;

/**
 * Gère l'affichage des traces de la lib caltaRex en réutilisant java.util.logging configuré par ailleurs.
 * Filtre les traces du wrapper C et les nettoie.
 * Limite les traces du DbcResourceManager au niveau WARNING.
 */
public class CaltaRexLogging {

	/**
	 * With a null handler the existing handlers stay, but parent forwarding is still switched off.
	 */
	public static void configure(Handler handler) {

		// le channel C++
		LogFactory.getLog("CPLUSPLUSLOG");
		// The LogFactory call just above makes commons-logging set the logger up before it is
		// configured through java.util.logging.
		Logger logger = Logger.getLogger("CPLUSPLUSLOG");
		logger.setUseParentHandlers(false);
		if (handler != null) {
			removeHandlers(logger);
			logger.addHandler(handler);
		}
		// Every message on the C++ channel is rewritten by the filter.
		logger.setFilter(new CaltaRexLoggingFilter());

		// les packages com.caltarex
		LogFactory.getLog("com.caltarex");
		logger = Logger.getLogger("com.caltarex");
		logger.setUseParentHandlers(false);
		if (handler != null) {
			removeHandlers(logger);
			logger.addHandler(handler);
		}
		
		LogFactory.getLog("com.caltarex.jstandard.managers.dbc.DbcResourceManager");
		logger = Logger.getLogger("com.caltarex.jstandard.managers.dbc.DbcResourceManager");
		// Only the level is changed; this logger keeps its parent handlers.
		logger.setLevel(Level.WARNING);
	}

	private static void removeHandlers(Logger logger) {
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
	}
}
