/*
 * Prepares the process for the jstandard resource manager and hands out one shared
 * ResourceManagerFactory. The factory is created on first request, after init has set the JNA
 * library path, possibly preloaded the native port library and stored the program identifier in
 * ResourceConfig. The static field is guarded by the class lock.
 */
package com.garverel.caltarex;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.sun.jna.NativeLibrary;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CaltaRexAPI {

	private static Logger log = Logger.getLogger(CaltaRexSymbols.class.getName());

	private static ResourceManagerFactory factory;

	/**
	 * A factory supplied through setResourceManagerFactory beforehand means init is never run
	 * here; if getFactory throws, the field stays null and the next call runs init again.
	 */
	public static synchronized ResourceManagerFactory getResourceManagerFactory() throws ResourceManagerException {
		if (factory == null) {
			init();
			factory = ResourceManagerFactory.getFactory();
		}
		return factory;
	}

	public static synchronized void setResourceManagerFactory(ResourceManagerFactory factory) {
		CaltaRexAPI.factory = factory;
	}

	public static synchronized void init() {

		// On macOS nothing is set, not even the program identifier below.
		if (System.getProperty("os.name").contains("Mac")) {
			return;
		}

		if (System.getProperty("jna.library.path") == null) {
			System.setProperty("jna.library.path", ".");
		}

		// Preloading only happens when the jnlp.codebase property is set; any Throwable, such as a
		// failed native link, is logged and init carries on.
		if (System.getProperty("jnlp.codebase") != null) {
			String libraryName = getPortLibraryName();
			if (libraryName != null) {
				try {
					NativeLibrary.getInstance(libraryName);
				} catch (Throwable t) {
					log.log(Level.WARNING, "Impossible d'initialiser la bibliothèque " + libraryName, t);
				}
			}
		}

		// Identifiant du programme auprès de caltaRex
		ResourceConfig.getInstance().setProperty("jstandard.DBC.program", "`YOUR_PROGRAM_ID");
	}

	private static String getPortLibraryName() {
		if (System.getProperty("os.name").contains("Windows")) {
			if ("64".equals(System.getProperty("sun.arch.data.model"))) {
				return "PortLib_64VC8";
			} else {
				return "PortLib_VC8";
			}
		} else if (System.getProperty("os.name").contains("Linux")) {
			if ("64".equals(System.getProperty("sun.arch.data.model"))) {
				return "libport64.so.0";
			} else {
				return "libport.so.0";
			}
		} else {
			return null;
		}
	}
}
