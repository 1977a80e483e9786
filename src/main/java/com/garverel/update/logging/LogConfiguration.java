package com.garverel.update.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cette classe permet de créer un fichier de logs "update.log".
 */
public class LogConfiguration {
	
	/**
	 * Installs the same console and file handlers on both package loggers, so records from either
	 * end up in "update.log" and on the console.
	 */
	public static void configure() {
		
		Logger logger = Logger.getLogger("com.garverel.update");
		
		Handler console = new ConsoleHandler();
		Handler file = null;
		try {
			// A single file of at most 1,000,000 bytes; once that limit is reached the file is
			// restarted rather than rotated.
			file = new FileHandler("update.log", 1000000, 1); // 1 megaoctet maxi
		} 
		catch (Exception e) {
			// If the file cannot be opened, logging continues on the console only, because
			// installHandlers skips null handlers.
			logger.log(Level.WARNING, "Erreur de configuration du fichier de log", e);
		}
		
		installHandlers(Logger.getLogger("com.garverel.update"), console, file);
		installHandlers(Logger.getLogger("com.garverel.jnlp"), console, file);
		
		// Log tous les erreurs inconnues non attrapées ( les erreurs de chargement de class par exemple )
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> 
			logger.log(Level.SEVERE, "Une exception est survenue dans le thread \"" + t.getName() + "\" ", e)
		);
	}
	
	private static void installHandlers(Logger logger, Handler... handlers) {
		// Parent handlers are turned off and existing handlers removed, so calling configure again
		// does not duplicate every line.
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		for (Handler handler : handlers) {
			if (handler != null) {
				handler.setFormatter(new TimestampFormatter());
				logger.addHandler(handler);
			}
		}
	}
}
