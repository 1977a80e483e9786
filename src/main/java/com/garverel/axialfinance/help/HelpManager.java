package com.garverel.axialfinance.help;

import com.garverel.axialfinance.commons.BrowserLauncher;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.io.IOUtils;

/**
 * Help paths come from a composite configuration: system properties are added first, so they take
 * precedence over aide.properties when both define a key.
 */
public class HelpManager {
	private static CompositeConfiguration config;
	private static Logger logger = Logger.getLogger(HelpManager.class.getName());
	// Ensemble des indicateurs documentés; vide => toutes les pages sont considérées disponibles
	private static final Set<String> documentedIndicators;
	
	static {
		try {
			config = new CompositeConfiguration();
			config.addConfiguration(new SystemConfiguration());
			config.addConfiguration(
				new PropertiesConfiguration(HelpManager.class.getClassLoader().getResource("properties/aide.properties"))
			);
			
			// A JNLP launch always points doc.path at the codebase and keeps the other paths as
			// configured; only non-JNLP runs fall back to the online documentation.
			if(System.getProperty("jnlp.codebase") != null)
				config.setProperty("doc.path", System.getProperty("jnlp.codebase"));
			else if(!isLocalDocumentation()){ // Documentation distante
				config.setProperty("doc.path", config.getString("online.path"));
				// Set as an interpolated expression, so manual.path follows whatever doc.path
				// resolves to at lookup time.
				config.setProperty("manual.path", "${doc.path}/userguide");
				
				// Remote pages are read from an "undecorated" subfolder; this branch runs once, so
				// the suffix is appended only once.
				config.setProperty("indicators.path",
					config.getProperty("indicators.path") + "/undecorated");
			}
		} catch(ConfigurationException e) {
			logger.log(Level.SEVERE, "Impossible de lire le fichier de configuration aide.properties", e);
		}
		// Left empty here and filled lazily from the online index; if the configuration failed to
		// load, config may be incomplete and later lookups can throw.
		documentedIndicators = new HashSet<String>();
	}
	
	/**
	 * Indique si on lit une documentation locale et non distante
	 */
	private static boolean isLocalDocumentation() {
		// Local mode requires all three conditions: doc.path not starting with "http", and both
		// the manual and indicator folders existing on disk.
		return !config.getString("doc.path").startsWith("http") &&
			new File(config.getString("manual.path")).exists() &&
			new File(config.getString("indicators.path")).exists();
	}
	
	/**
	 * Ouvre le guide d'utilisation, à une section précise
	 * @param section Clé de la section ("xxxx" dans la clé "userguide.xxxx")
	 */
	public static void openUserGuide(String section) {
		try {
			BrowserLauncher.open(config.getString("userguide." + section));
		} catch(Exception e) {
			logger.log(Level.WARNING, "Impossible d'ouvrir la documentation (" + section + ")", e);
		}
	}
	
	/**
	 * Retourne le chemin de la page d'aide relative à un indicateur
	 * @param indicatorName Nom de l'indicateur
	 * @return null si la page d'aide de l'indicateur n'existe pas ou en cas d'erreur
	 */
	public static String getIndicatorPage(String indicatorName) {
		try {
			String indicatorPath = config.getString("indicators.path") + "/" + pageFileName(indicatorName);
			if(isLocalDocumentation()) {
				File file = new File(indicatorPath);
				// Local pages are returned as file URLs, remote ones as the raw configured path;
				// null when the file is absent.
				return file.exists() ? file.toURL().toString() : null;
			} else {
				if(!hasIndicatorPage(indicatorName))
					return null;
				return indicatorPath;
			}
		} catch(Exception e) {
			logger.log(Level.WARNING, "Impossible de déterminer le chemin de la page de l'indicateur : " + indicatorName, e);
			return null;
		}
	}

	/** Indique si l'indicateur a une page de documentation */
	public static boolean hasIndicatorPage(String indicatorName) {
		String indicatorPath = config.getString("indicators.path") + "/" + pageFileName(indicatorName);
		if(isLocalDocumentation())
			return new File(indicatorPath).exists();
		
		Set<String> indicators = loadDocumentedIndicators();
		// An empty set means the index could not be loaded or was empty, so every indicator is
		// treated as documented.
		return indicators.isEmpty() || indicators.contains(indicatorName);
	}
	
	/** Retourne le nom du fichier abritant la page d'un indicateur */
	private static String pageFileName(String indicatorName) {
		// For example, indicator "RSI" maps to "pageRSI.html".
		return "page" + indicatorName + ".html";
	}
	
	/**
	 * Charge la liste des indicateurs documentés en ligne
	 */
	private synchronized static Set<String> loadDocumentedIndicators() {
		// Retried on every call while the set stays empty, so a failed download is attempted again
		// next time; synchronized so two threads don't fill the set together.
		if(documentedIndicators.isEmpty())
			try {
				String indicators = IOUtils.toString(new URL(config.getString("indicators.path") + "/indicators.txt"));
				// Lines are trimmed so "\r\n" endings and stray spaces still match indicator
				// names; a blank line adds an empty entry.
				Stream.of(indicators.split("\n")).map(String::trim).forEach(documentedIndicators::add);
			} catch(Exception e) {
				logger.log(Level.WARNING, "Impossible de récupérer l'index des indicateurs documentés", e);
			}
		return documentedIndicators;
	}
}
