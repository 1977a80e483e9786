/*
 * A singleton that broadcasts a new font size to registered listeners through their setProgress
 * method.
 */
package com.garverel.axialfinance.bourse;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FontSizeNotifier {

  private Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * Backed by a WeakHashMap, the set holds listeners weakly and drops those no longer referenced
   * elsewhere, even without removeListener.
   */
  private final Set<ProgressListener> listeners =
      Collections.newSetFromMap(new WeakHashMap<ProgressListener, Boolean>());
  private static FontSizeNotifier instance = new FontSizeNotifier();

  public static FontSizeNotifier getInstance() {
    return instance;
  }

  public void addListener(ProgressListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ProgressListener listener) {
    listeners.remove(listener);
  }

  public void fireFontSizeChanged(float size) {
    for (ProgressListener l : listeners) {
      // Each call is caught separately, so a throwing listener is logged and the rest are still
      // notified.
      try {
        l.setProgress(size);
      } catch (Exception ex) {
        logger.log(Level.WARNING, "Impossible notify FontSizeListener", ex);
      }
    }
  }
}
