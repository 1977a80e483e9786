package com.garverel.axialfinance.trading.runtime;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NotifyMode;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.commun.i18n.Messages;

/**
 * Facade des parametres declaratifs qui pilotent le runner de strategie.
 */
public class StrategyRuntimeSettings {
  /**
   * All settings except ready are stored in the chart panel under "strat.rt.*" keys, so they
   * follow that panel's persistence.
   */
  private ChartPanel settings;
  private boolean ready;
  
  public StrategyRuntimeSettings(ChartPanel settings) {
    this.settings = settings;
  }
  
  /**
   * Renvoie la strategie correspondant au code.
   */
  public Strategy getStrategy() {
    String code = settings.getStringSetting("strat.rt.code");
    if (code != null) {
      // Looks up the manager registered as "StrategyFactory". Returns null when no code is set.
      StrategyManager factory = (StrategyManager)ContexteBourse.get("StrategyFactory");
      return factory.getStrategy(code);
    }
    return null;
  }
  
  /**
   * Renvoie le code de la strategie a activer.
   * @return le code
   */
  public String getStrategyCode() {
    String code = settings.getStringSetting("strat.rt.code");
    if (code != null)
      return code;
    // With no code stored, this returns ";" rather than null, unlike getStrategy().
    return ";";
  }
   
  /**
   * Positionne le code de la strategie.
   * @param code le code
   */
  public void setStrategyCode(String code) {
    settings.setStringSetting("strat.rt.code", code);
  }
  
  public boolean isStrategySelected() {
    return settings.getBooleanSetting("strat.rt.select", false);
  }
  
  public void setStrategySelected(boolean value) {
    settings.setBooleanSetting("strat.rt.select", value);
  }
  
  /**
   * @return true la strategie est prete a etre executee.
   */
  public boolean isReady() {
    return ready;
  }

  /**
   * Inhibe l'execution des strategies tant que les parametres des indicateurs ne sont pas prets.
   * 
   * @param val true environnement pret
   */
  public void setReady(boolean val) {
    this.ready = val;
  }
  
  /**
   * @return true l'ordre doit etre relaye automatiquement au broker.
   */
  public boolean isAutoSend() {
    return settings.getBooleanSetting("strat.rt.auto", false);
  }
  
  /**
   * Mode d'execution du runner : manuellement ou automatiquement.
   * 
   * @param val true l'ordre doit etre relaye automatiquement au broker
   */
  public void setAutoSend(boolean val) {
    settings.setBooleanSetting("strat.rt.auto", val);
  }

  /**
   * Periode qui separe deux appels successifs du runner.
   * 
   * @return la periode
   */
  public int getSpinFrequency() {
    // Defaults to 1 when unset.
    return settings.getIntSetting("strat.rt.spin.fr", 1);
  }

  /**
   * @see #getSpinFrequency()
   * @param v la periode
   */
  public void setSpinFrequency(int v) {
    settings.setIntSetting("strat.rt.spin.fr", v);
  }
  
  public NotifyMode getDetectionType() {
    // Defaults to NOTIFY_ALWAYS when no detection type has been stored.
    return NotifyMode.fromCode(settings.getIntSetting("strat.rt.type.detec", NotifyMode.NOTIFY_ALWAYS.getCode()));
  }

  public void setDetectionType(NotifyMode type) {
    settings.setIntSetting("strat.rt.type.detec", type.getCode());
  }
  
  public boolean isNotifyPaper() {
    return settings.getBooleanSetting("strat.rt.not.paper", false);
  }
  
  public void setNotifyPaper(boolean value) {
    settings.setBooleanSetting("strat.rt.not.paper", value);
  }

  public boolean isNotifyEmail() {
    return settings.getBooleanSetting("strat.rt.not.email", false);
  }
  
  public void setNotifyEmail(boolean value) {
    settings.setBooleanSetting("strat.rt.not.email", value);
  }
  
  /**
   * Decrit les parametres RT de la strategie en cours.
   */
  public String describe() {
    Strategy strategy = getStrategy();
    
    // "?" is shown when no strategy is selected or the code is unknown to the manager.
    String code = "?";
    if (strategy != null)
      code = strategy.getLibelle();
    
    String s;
    if (!isAutoSend())
      s = Messages.getLocalizedString("word.strategy") + " : " + code;
    else
      s = Messages.getLocalizedString("word.strategy") + " : " + code + " -> " + Messages.getLocalizedString("lib.send.order.auto");
    return s;
  }
}
