/*
 * Provides a base Swing window that listens to both model changes and signal events. A subclass
 * assigns the protected frame, and display(parent) then packs it, centers it on the parent, shows
 * it and restores it. Every listener callback here is an empty no-op, so subclasses override only
 * the events they care about.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.ModelListener;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalListener;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Container;
import java.awt.Frame;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;

/**
 * Fenêtre abstraite, à l'écoute des modèles et des signaux
 *
 */

public abstract class AbstractWindow extends PropertyChangeSupport implements ModelListener, SignalListener {

  /**
   * Must be assigned before display or getFrame is used; display dereferences it directly, so a
   * null frame ends in a NullPointerException.
   */
  protected PanelFrame frame;
  
  /**
   * Constructeur
   */
  public AbstractWindow() {
    super("");
  }

  /**
   * The frame is packed before it is centered, so the placement uses its final size.
   */
  public void display(Container parent) {
    frame.setPack();
    WindowPlacement.centerOnComponent(parent, frame);
    frame.setVisible(true);
    // Setting the NORMAL state restores a frame that was left iconified, so the frame is not left
    // minimized when it is shown again.
    frame.setState(Frame.NORMAL);
  }
  
  /**
   * Retourne la fenêtre
   * @return JFrame
   */
  public JFrame getFrame() {
    return frame;
  }
  
  @Override
  public void reset() {
  }
  
  @Override
  public void notifyChange(Object row, ChangeType type, Strategy2 strategy) {
    
  }
  
  @Override
  public void onSignalEvent(Signal3 signal, SignalEventType type, Object item) {
    
  }
  
  public void onEvent(Strategy2 strategy) {
    
  }
  
  public void onSignal(Signal3 signal) {
    
  }
  
  public void onOpened() {
    
  }
  
  public void onClosed() {
    
  }
  
}
