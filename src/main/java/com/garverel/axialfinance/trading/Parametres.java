/*
 * Stores named parameter values in a map of keys to objects. The typed getters convert through
 * PropertyConverter and fall back to 0, an empty string or false, logging when conversion fails. A
 * second map of sequences, the variateurs, overrides a plain value in get(String) whenever one is
 * registered under the same key. reInitVariateurs rebuilds those sequences from stored profiles,
 * and clone copies the sequence map so that the copy's set of sequences can change on its own.
 * getLibelle turns a parameter code into a localized label.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.persistence.ProfileDao;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.indicatortools.ListSequence;
import com.garverel.axialfinance.trading.indicatortools.NumericRange;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;
import com.garverel.commun.i18n.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertyConverter;

/**
 * Profil de paramètres
 */

public class Parametres extends HashMap<String, Object> {
  /**
   * These keys are the names that generated scripts and getLibelle use; SEUIL_PERCENT works out to
   * Seuil(%), which matches a getLibelle case.
   */
  public static final String PERIODE = "Periode";
  public static final String PER = "Per";
  public static final String NBR_TF = "NbrTF";
  public static final String SEUIL = "Seuil";
  public static final String SEUIL_PERCENT = SEUIL + "(%)";
  public static final String SEUIL_PC = "SeuilPc";
  public static final String ST_DEV = "StDev";
  public static final String SIGMA = "Sigma";
  public static final String RATIO = "Ratio";
  public static final String PC_ACCEL = "PcAccel";
  public static final String MAX_RATIO = "MaxRatio";
  public static final String TYPE = "Type";
  public static final String PRIX = "Prix";
  public static final String UNITES = "Unités";
  public static final String CODE = "Code";
  public static final String META_INDEX = "MetaIndex";
  public static final String MARCHE = "Marché";
  public static final String VARIATION = "Variation";
  public static final String RANG = "Rang";
  public static final String EPAISSEUR = "Epaisseur";
  public static final String POINTILLE = "Pointillé";
  public static final String N = "n";
  public static final String P = "p";
  public static final String Q = "q";
  public static final String COULEUR = "Couleur";
  public static final String REGLE = "Règle";
  public static final String LISTE = "Liste";
  public static final String ORIGIN = "Origin";
  public static final String TENDANCE = "Tendance";
  public static final String SENS = "Sens";
  public static final String OFFSET = "Offset";
  
  /**
   * Keyed like the plain values; an entry here takes precedence over the plain value under the
   * same key.
   */
  private Map<String,IndicatorSequence<?>> variateurs = new HashMap<String,IndicatorSequence<?>>();
  
  public Parametres() {
    super();
  }
  
  /**
   * Presence is tested with containsKey on the plain map only. A key registered only as a
   * variateur therefore returns the default, and a key mapped to null returns 0.
   */
  public int getInt(String cle, int defaut) {
    if (this.containsKey(cle)) {
      
      return getInt(cle);
    }
    return defaut;
  }
  
  public int getInt(String key) {
    try {
      Object o = this.get(key);
      // The value is read as a double and then truncated: a stored string 14.7 gives 14, and -2.9
      // gives -2.
      return o != null ? PropertyConverter.toDouble(o).intValue() : 0;
    }
    catch (ConversionException e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre int '" + key + "' : " + this.get(key));
      return 0;
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre int '" + key + "'");
      return 0;
    }
  }
  
  public void setInt(String cle, int val) {
    this.put(cle, val);
  }
  
  public double getDouble(String cle, double defaut) {
    if (this.containsKey(cle)) {
      
      return getDouble(cle);
    }
    return defaut;
  }
  
  public double getDouble(String key) {
    try {
      Object o = this.get(key);
      return o != null ? PropertyConverter.toDouble(o).doubleValue() : 0.0;
    }
    catch (ConversionException e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre double '" + key + "' : " + this.get(key));
      return 0.0;
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre double " + key);
      return 0.0;
    }
  }
  
  public void setDouble(String cle, double val) {
    this.put(cle, val);
  }
  
  /**
   * Any non-string value, such as a stored Double, gives an empty string.
   */
  public String getString(String cle) {
    if (this.get(cle) != null && this.get(cle) instanceof String) {
      return (String) this.get(cle);
    }
    return "";
  }
  
  public void setString(String cle, String val) {
    this.put(cle, val);
  }
  
  public long getLong(String cle, long defaut) {
    if (this.containsKey(cle)) {
      
      return getLong(cle);
    }
    return defaut;
  }
  
  public long getLong(String key) {
    try {
      Object o = this.get(key);
      // An absent or null key gives 0; a value that cannot be converted is logged and also gives
      // 0.
      return o != null ? PropertyConverter.toLong(o).longValue() : 0l;
    }
    catch (ConversionException e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre 5 long '" + key + "' : " + this.get(key));
      return 0l;
    }
    catch (Exception e) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre 5 long " + key);
      return 0l;
    }
  }
  
  public void setLong(String cle, long val) {
    this.put(cle, val);
  }
  
  public void setBoolean(String cle, boolean val) {
    this.put(cle, val);
  }
  
  /**
   * Only a missing or null value is logged. A value that PropertyConverter cannot turn into a
   * boolean raises its ConversionException to the caller.
   */
  public boolean getBoolean(String cle) {
    if (this.get(cle) != null) {
      return PropertyConverter.toBoolean(this.get(cle)).booleanValue();
    }
    else {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
          "Impossible de récupérer le paramètre 6 '" + cle);
      return false;
    }
    
  }
  
  public boolean getBoolean(String cle, boolean defaut) {
    if (this.get(cle) != null) {
      return PropertyConverter.toBoolean(this.get(cle)).booleanValue();
    }
    else {
      return defaut;
    }
    
  }
  
  // /////////////////////////////////////////////////////
  // GESTION DES VARIATEURS
  // /////////////////////////////////////////////////////
  public IndicatorSequence<?> getVariateur(String key) {
    // The null test only matters after setVariateurs was called with null, which clone never does.
    return (variateurs == null ? null : variateurs.get(key));
  }
  
  public Map<String, IndicatorSequence<?>> getVariateurs() {
    return this.variateurs;
  }
  
  public void setVariateur(String nom, IndicatorSequence<?> variateur) {
    this.variateurs.put(nom, variateur);
  }
  
  public void removeVariateur(String key) {
    if (this.variateurs != null) {
      this.variateurs.remove(key);
    }
  }
  
  private void setVariateurs(Map<String, IndicatorSequence<?>> vars) {
    this.variateurs = vars;
  }
  
  public Set<IndicatorSequence<?>> getVariateurSet() {
    // Returns a new set, so changing it leaves the variateur map untouched.
    return new HashSet<IndicatorSequence<?>>(variateurs != null ? variateurs.values() : new HashSet());
  }
  
  /**
   * This overloads rather than overrides HashMap.get(Object). Calls with a String argument on a
   * Parametres reference come here and see variateurs, while calls through a plain Map reference
   * read the stored value.
   */
  public Object get(String key) {
    return get(key, true);
  }
  
  /**
   * With allowVariateur false, a registered sequence is ignored and the stored value is returned.
   */
  public Object get(String key, boolean allowVariateur) {
    if (variateurs != null && (allowVariateur)) {
      if (variateurs.containsKey(key)) {
        return variateurs.get(key).getValue();
      }
    }
    return super.get(key);
  }
  
  /**
   * HashMap.clone is shallow, and only the variateur map is copied anew. Adding or removing
   * sequences in the copy leaves the original unchanged, but both share the same sequence objects.
   */
  public Object clone() {
    Parametres p = (Parametres) super.clone();
    if (variateurs != null) {
      p.setVariateurs(new HashMap<String,IndicatorSequence<?>>(this.variateurs));
    }
    return p;
  }
  
  /**
   * Each sequence's name is looked up as a profile. A range profile becomes a NumericRange built
   * from its min, max and step, and a list profile becomes a ListSequence of its values. A profile
   * of any other mode removes the key. If a profile is not found, the method returns at once and
   * the keys not yet visited keep their old sequences.
   */
  public void reInitVariateurs() {
    if (variateurs != null) {
      // Copie des clés : des variateurs peuvent être retirés pendant le parcours
      for (String cle : new HashSet<String>(variateurs.keySet())) {
        IndicatorSequence<?> variat = variateurs.get(cle);
        String nomProfil = variat.getName();
        // On cherche le profil
        ParamRange pRange = new ProfileDao().findProfile(nomProfil);
        if (pRange == null) {
          return;
        }
        if (pRange.getMode() == ParamRange.MODE_RANGE) {
          NumericRange nrange = new NumericRange();
          nrange.setName(nomProfil);
          nrange.setDescription(cle);
          nrange.setStart(pRange.getMin());
          nrange.setEnd(pRange.getMax());
          nrange.setStep(pRange.getStep());
          setVariateur(cle, nrange);
          
        }
        else if (pRange.getMode() == ParamRange.MODE_LIST) {
          ListSequence lRange = new ListSequence();
          lRange.setName(nomProfil);
          lRange.setDescription(cle);
          lRange.setItems(pRange.getValues());
          setVariateur(cle, lRange);
        }
        else {
          removeVariateur(cle);
        }
        
      }
      
    }
  }
  
  // /////////////////////
  // METHODES STATIQUES
  // /////////////////////
  
  /** Traduction du code de paramètre **/
  public static String getLibelle(String code) {
    // A code with no case comes back unchanged; for example, Sigma returns Sigma, while PeriodeD
    // returns the localized period word followed by D.
    switch(code) {
      case "Periode": return Messages.getLocalizedString("word.period");
      case "PeriodeCt": return Messages.getLocalizedString("word.period.Ct");
      case "PeriodeMt": return Messages.getLocalizedString("word.period.Mt");
      case "PeriodeLt": return Messages.getLocalizedString("word.period.Lt");
      case "PeriodeTr": return Messages.getLocalizedString("word.period.Tr");
      case "PeriodeD": return Messages.getLocalizedString("word.period") + "D";
      case "PeriodeK": return Messages.getLocalizedString("word.period") + "K";
      case "Seuil": return Messages.getLocalizedString("word.threshold");
      case "Seuil(%)": return Messages.getLocalizedString("word.threshold") + "(%)";
      case "Type": return Messages.getLocalizedString("word.type");
      case "Prix": return Messages.getLocalizedString("word.price");
      case "Unités": return Messages.getLocalizedString("word.units");
      case "Code": return Messages.getLocalizedString("word.code");
      case "Marché": return Messages.getLocalizedString("word.market");
      case "Variation": return Messages.getLocalizedString("word.variat");
      case "Rang": return Messages.getLocalizedString("word.range");
      case "Epaisseur": return Messages.getLocalizedString("word.thickness");
      case "Pointillé": return Messages.getLocalizedString("word.dash");
      case "Couleur": return Messages.getLocalizedString("word.color");
      case "Règle": return Messages.getLocalizedString("word.rule");
      case "Liste": return Messages.getLocalizedString("word.list");
      default: return code;
    }
  }
}
