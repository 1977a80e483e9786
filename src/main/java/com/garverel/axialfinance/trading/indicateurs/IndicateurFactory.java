package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Cette factory stocke un ensemble d'indicateurs.
 *
 */
public abstract class IndicateurFactory {
	
	/**
	 * Keyed by indicator code, so registering a second indicator with the same code replaces the
	 * first. The map is synchronized for single calls only; iterating values() still needs a lock
	 * on the map.
	 */
	protected final Map<String, Indicateur> indicateurs = Collections.synchronizedMap(new HashMap<String, Indicateur>());
	/**
	 * Listener keys are weakly held, so a listener nobody else references can vanish without
	 * removeListener. The map itself is not synchronized; only notify locks it, so add and remove
	 * are not guarded against a notify running on another thread.
	 */
	private final Map<IndicateurListener, Object> listeners = new WeakHashMap<>();

	protected java.util.logging.Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Retourne un indicateur à partir de son code
	 */
	public Indicateur getIndicateur(String code) {
		// Returns null when no indicator is registered under this code.
		return indicateurs.get(code);
	}
	
	/**
	 * Retourne tous les indicateurs
	 */
	public Collection<Indicateur> getIndicateurs() {
		// This is a live view of the synchronized map, not a copy. The loops below iterate it
		// without locking the map, so a register or unregister during the loop can throw
		// ConcurrentModificationException.
		return indicateurs.values();
	}
	
	/**
	 * Enregistre un indicateur
	 */
	public void register(Indicateur indicateur) {
		// Throws NullPointerException if the indicator is null. A null code is accepted by HashMap
		// and stored under the null key.
		indicateurs.put(indicateur.getCode(), indicateur);
	}
	
	/**
	 * Supprime un indicateur
	 */
	public void unregister(Indicateur indicateur) {
		// Removes by code, so any indicator with the same code is dropped, not only this exact
		// instance.
		indicateurs.remove(indicateur.getCode());
	}
	
	/**
	 * Ajoute un listener afin de recevoir les notifications relatives à un ajout/suppression/modification d'un indicateur.
	 * Note : les listeners sont tenus par des weak references. Il n'est pas nécessaire de faire {@link #removeListener(IndicateurListener)}, la collect de la Grage devrait le faire automatiquement.
	 */
	public void addListener( IndicateurListener listener ) {
		// The value is a placeholder; only the weakly held key matters. Adding the same listener
		// twice leaves a single entry.
		listeners.put(listener, new Object());
	}
	
	/**
	 * Supprime un listener
	 */
	public void removeListener( IndicateurListener listener ) {
		listeners.remove(listener);
	}
	
	/**
	 * Ajoute un indicateur (sans effet par défaut)
	 */
	public void addIndicateur(Indicateur indicateur, IndicateurListener.IndicateurChange change,
			Object object) throws Exception {
	}

	/**
	 * Notifie les listeners du changement d'un indicateur
	 */
	public void notify(Indicateur indicateur, IndicateurListener.IndicateurChange change, Object object) {
		// The lock is the map itself, so a listener that calls addListener or removeListener on
		// this factory from inside updateIndicateur changes the key set mid-loop and can throw
		// ConcurrentModificationException.
		synchronized (listeners) {
			for (IndicateurListener listener : listeners.keySet()) {
				try {
					// Each listener is called in its own try, so one failing listener is logged
					// and the rest are still notified.
					listener.updateIndicateur(indicateur, change, object);
				} catch (Exception e) {
					logger.log( Level.WARNING, "Une erreur est survenue lors de la notification d'un IndicateurListener", e);
				}
			}
		}
	}

	/**
	 * Retourne la liste de tous les indicateurs {@link Indicateur} sauf les stop-suiveurs.
	 */
	public List<Indicateur> getListeIndicateurs() {
		List<Indicateur> indicateurs = new ArrayList<>();
		for (Indicateur ind : this.getIndicateurs()) {
			// Type 12 marks the stop-suiveurs; getStopSuiveurs keeps exactly the entries this
			// filter drops.
			if (ind.getType() != 12) {
				indicateurs.add(ind);
			}
		}
		// Sorts case-insensitively by label; an indicator with a null label throws
		// NullPointerException here.
		indicateurs.sort(Comparator.comparing(i -> i.getLibelle().toLowerCase()));
		return indicateurs;
	}
	
	/**
	 * Retourne vrai si l'indicateur a été créé par l'utilisateur
	 */
	public boolean isExportable( Indicateur indicateur ) {
		// Exportable means a non-native type (10, 15, 20 or 30). A null indicator gives false
		// instead of throwing.
		return (indicateur != null && isTypeNoNatif(indicateur.getType()));
	}
	
	/**
	 * Retourne la liste de tous les indicateurs non-natifs {@link Indicateur}.
	 */
	public List<Indicateur> getListeIndicNoNatif() {
		List<Indicateur> indicateurs = new ArrayList<>();
		for (Indicateur ind : this.getIndicateurs()) {
			if (isTypeNoNatif( ind.getType())) {
				indicateurs.add(ind);
			}
		}
		indicateurs.sort(Comparator.comparing(i -> i.getLibelle().toLowerCase()));
		return indicateurs;
	}
	
	/**
	 * Retourne tous les indicateurs de type stop-suiveur.
	 */
	public List<Indicateur> getStopSuiveurs() {
		List<Indicateur> suiveurs = new ArrayList<>();
		for (Indicateur ind : this.getIndicateurs()) {
			if (ind.getType() == 12) {
				suiveurs.add(ind);
			}
		}
		suiveurs.sort(Comparator.comparing(i -> i.getLibelle().toLowerCase()));
		return suiveurs;
	}
	
	/**
	 * Enregistre le contexte de tous les indicateurs
	 */
	protected void registerScriptContexts() {
		JsScriptEngine engine = JsScriptEngine.getInstance();
		for (Indicateur indic : this.getIndicateurs()) {
			try {
				// Types below 10 go straight to the engine. All other types are rebuilt as a
				// ScriptIndicateur first. Each indicator is in its own try, so one failure does
				// not stop the rest.
				if (indic.getType() < 10) {
					engine.defineIndicator(indic);
				}
				else {
					registerScriptContext(indic);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Configure le contexte pour un indicateur
	 */
	public void registerScriptContext(Indicateur indic) {
		JsScriptEngine engine = JsScriptEngine.getInstance();
		String code = indic.getCode();
		String libelle = indic.getLibelle();
		String expression = indic.getExpression();
		// The name is always a single space here, while getCopy puts a date in it.
		String name =  " ";
		String comment = indic.getComment();
		int type = indic.getType();
		Parameter[] arrayParams = indic.getArrayParams();
		GraphIndicatorFormat formatGrapheIndic = indic.getFormatGrapheIndic();
		engine.defineIndicator(new ScriptIndicateur(code, libelle, arrayParams, expression, comment, name, type, formatGrapheIndic));
	}
	
	/**
	 * Charge dans le contexte les scripts javascript locaux par défaut
	 */
	protected void loadDefaultScripts() {
		loadScript("javascript/fonctionsAT.js");
		loadScript("javascript/fonctionsMath.js");
	}
	
	protected void loadScript(String filename) {
		if (filename!=null) {
			// If the resource is missing the stream is null. IOUtils.toString then fails, and that
			// failure is caught and logged as SEVERE.
			try (InputStream is = this.getClass().getClassLoader().getResourceAsStream(filename) ){
				JsScriptEngine e = JsScriptEngine.getInstance();
				e.runScript(filename, IOUtils.toString(is));
			} catch ( Exception ex ) {
				logger.log(Level.SEVERE, "Impossible de charger le script '" + filename + "' dans le contexte", ex);
		    }
		}
	}
	
	/**
	 * Retourne une copie de l'indicateur indiqué.
	 */
	public Indicateur getCopy( Indicateur indic ) {
		// The code is computed first because the copy label takes its number from the code's
		// suffix.
		String code = this.nextCopyCode(indic.getCode());
		String libelle = buildCopyName(indic.getLibelle(), code);
		String expression = indic.getExpression();
		String comment = indic.getComment();
		String name = PriceFormats.getDashDate().format(new Date());
		int type = indic.getType();
		// Parameters are copied one by one so that editing the copy does not change the source
		// indicator's parameters.
		Parameter[] params = new Parameter[indic.getArrayParams().length];
		Parameter[] arrayParams = indic.getArrayParams();
		for (int i = 0; i<params.length; i++) {
			// faire une copie des paramètres
			params[i] = Parameter.copyOf(arrayParams[i]);
		}
		// A new format is built field by field, with copied line styles, so the copy does not
		// share a format object with the source.
		GraphIndicatorFormat fmt = new GraphIndicatorFormat();
		fmt.setTitle(indic.getFormatGrapheIndic().getTitle());
		fmt.setThickness(indic.getFormatGrapheIndic().getThickness());
		fmt.setOffset(indic.getFormatGrapheIndic().getOffset());
		fmt.setFactor(indic.getFormatGrapheIndic().getFactor());
		fmt.setDecimals(indic.getFormatGrapheIndic().getDecimals());
		fmt.setLabelStyle(indic.getFormatGrapheIndic().getLabelStyle());
		fmt.setVisible(indic.getFormatGrapheIndic().isVisible());
		fmt.setLineStyles(DashUtils.copyStyles(indic.getFormatGrapheIndic().getLineStyles()));
		return new ScriptIndicateur(code, libelle, params, expression, comment, name, type, fmt);
	}
	
	private String buildCopyName (String libelle, String code) {
		int suffixe = 0;
		// pos > 0 needs at least one character before "$". A suffix that is not a number leaves 0.
		int pos = code.indexOf("$");
		if ( pos > 0 ) {
			try {
				suffixe = Integer.parseInt(code.substring(pos+1));
			} catch ( NumberFormatException e ) {
				// no-op
			}
		}
		pos = libelle.indexOf("-Copy(");
		if ( pos > 0 ) {
			// The index is relative to "-Copy(", so a value greater than 5 means the ")" comes
			// after at least one character inside the brackets. For example "RSI-Copy(2)" with
			// code "RSI$3" gives "RSI-Copy(3)".
			if ( libelle.substring(pos).indexOf(")") > 5 ) {
				// remplacer le suffixe de la copie
				return libelle.substring(0, pos) + "-Copy(" + suffixe + ")";
			} else {
				// pas encore de suffixe entre parenthèse
				return libelle + "-Copy(1)";
			}
		}
		// For example label "RSI" with code "RSI$1" gives "RSI-Copy(1)".
		return libelle + "-Copy(" + suffixe + ")";
		
	}

	/**
	 * Calcule le code de copie (suffixe $#)
	 */
	private String nextCopyCode (String code) {
		int lastSuffixe = 0;
		// Removes any existing "$n" so copies of copies number from the same base. For example
		// "RSI$2" becomes "RSI".
		int pos = code.indexOf("$");
		if ( pos > 0 ) {
			code = code.substring(0, pos);
		}
		for (Indicateur indic : this.getIndicateurs()) {
			String currentCode = indic.getCode();
			// Only exportable indicators count. The match is by prefix, so "RSI" also counts
			// "RSI2$5", and the next suffix would be 6.
			if ( isExportable(indic) && currentCode.startsWith(code) ) {
				pos = currentCode.indexOf("$");
				if ( pos >0 ) {
					int suffixe = 0;
					try {
						suffixe = Integer.parseInt(currentCode.substring(pos+1));
					} catch ( NumberFormatException e ) {
						// no-op
					}
					lastSuffixe = Math.max(lastSuffixe, suffixe);
				}
			}
		}
		// If no matching suffix is found, the result is base "$1".
		return code + "$" + (lastSuffixe + 1);
	}
	
	/**
	 * Retourne vrai si l'indicateur est issu des indicateurs non-natifs
	 */
	public boolean isTypeNoNatif( int type ) {
		// Non-native types are 10, 15, 20 and 30.
		return (type == 10 || type == 15 || type == 20 || type == 30);
	}
	
	/**
	 * Retourne vrai si l'indicateur est natif de l'analyse technique
	 */
	public boolean isTypeNatifAnalTech( int type ) {
		return (type == 0 ||
				type == 1 ||
				type == 2 ||
				type == 3 ||
				type == 4 ||
				type == 5 ||
				type == 6 ||
                type == 7);
	}

}
