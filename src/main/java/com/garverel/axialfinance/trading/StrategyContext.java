/*
 * Holds the mutable trading state of one strategy run. It tracks bar counts since a position or
 * signal opened and closed, the opening price, the ticks that carried the signals, a broker order,
 * an intraday tick mode and per-day long and short position counts. The accessors only store and
 * return values, with no checks; ContexteEvaluation holds an instance through setStrategyContext.
 * The int counters start at 0 and the object fields stay null until set.
 */
package com.garverel.axialfinance.trading;

import com.garverel.broker.order.Order2;
import com.garverel.commons.Tick;

import java.util.Date;

public class StrategyContext {
  private int nbBarsPositionOpen;
  private int nbBarsPositionClose;
  
  /**
   * Boxed, so it stays null until a price is set; unboxing it to a double before then throws a
   * NullPointerException.
   */
  private Double prixOpen;
  
  private int nbBarsSignalOpen;
  private int nbBarsSignalClose;
  
  private Tick tickSignalOpen;
  private Tick tickSignalClose;
  
  private Order2 brokerOrder;
  
  
  /**
   * The flag and intraTick are stored separately; setting one does not set or clear the other.
   */
  private boolean intraTickOn;
  private Date currentDay;
  
  /**
   * These counters change only through their setters; nothing in this class resets them when
   * currentDay changes.
   */
  private int nbPositionLongSinceDayOpening;
  private int nbPositionShortSinceDayOpening;
  
  private Tick intraTick;
  
  public boolean isIntraTickOn() {
    return intraTickOn;
  }
  
  public void setIntraTickOn(boolean intraTickOn) {
    this.intraTickOn = intraTickOn;
  }
  
  public Tick getIntraTick() {
    return intraTick;
  }
  
  public void setIntraTick(Tick intraTick) {
    this.intraTick = intraTick;
  }


  
  public Double getPrixOpen() {
    return prixOpen;
  }

  
  public void setPrixOpen(Double prixOpen) {
    this.prixOpen = prixOpen;
  }

  
  public int getNbBarsSignalOpen() {
    return nbBarsSignalOpen;
  }

  
  public void setNbBarsSignalOpen(int nbBarsSignalOpen) {
    this.nbBarsSignalOpen = nbBarsSignalOpen;
  }

  
  public int getNbBarsPositionOpen() {
    return nbBarsPositionOpen;
  }

  
  public void setNbBarsPositionOpen(int nbBarsPositionOpen) {
    this.nbBarsPositionOpen = nbBarsPositionOpen;
  }

  
  public int getNbBarsPositionClose() {
    return nbBarsPositionClose;
  }

  
  public void setNbBarsPositionClose(int nbBarsPositionClose) {
    this.nbBarsPositionClose = nbBarsPositionClose;
  }

  
  public int getNbBarsSignalClose() {
    return nbBarsSignalClose;
  }

  
  public void setNbBarsSignalClose(int nbBarsSignalClose) {
    this.nbBarsSignalClose = nbBarsSignalClose;
  }

  
  public Tick getTickSignalOpen() {
    return tickSignalOpen;
  }

  
  public void setTickSignalOpen(Tick tickSignalOpen) {
    this.tickSignalOpen = tickSignalOpen;
  }

  
  public Tick getTickSignalClose() {
    return tickSignalClose;
  }

  
  public void setTickSignalClose(Tick tickSignalClose) {
    this.tickSignalClose = tickSignalClose;
  }

  
  public Order2 getBrokerOrder() {
    return brokerOrder;
  }

  
  /**
   * A single field holds the order, so each call replaces the previous one.
   */
  public void setBrokerOrder(Order2 brokerOrderOpen) {
    this.brokerOrder = brokerOrderOpen;
  }

  
  public Date getCurrentDay() {
    return currentDay;
  }

  
  public void setCurrentDay(Date currentDay) {
    this.currentDay = currentDay;
  }

  
  public int getNbPositionLongSinceDayOpening() {
    return nbPositionLongSinceDayOpening;
  }

  
  public void setNbPositionLongSinceDayOpening(int nbPositionLongSinceDayOpening) {
    this.nbPositionLongSinceDayOpening = nbPositionLongSinceDayOpening;
  }

  
  public int getNbPositionShortSinceDayOpening() {
    return nbPositionShortSinceDayOpening;
  }

  
  public void setNbPositionShortSinceDayOpening(int nbPositionShortSinceDayOpening) {
    this.nbPositionShortSinceDayOpening = nbPositionShortSinceDayOpening;
  }
  
  
  
  
}
