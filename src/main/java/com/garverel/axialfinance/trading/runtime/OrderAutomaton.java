package com.garverel.axialfinance.trading.runtime;

import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;

import java.util.logging.Logger;

/**
 * Automate d'etats definissant un modele possible de conduite d'ordres pour une strategie.
 * 
 * L'automate empeche de signaler une nouvelle ouverture tant que l'ordre precedent n'a pas ete cloture.
 */
public class OrderAutomaton {
  //@formatter:off
  private int state;
  private Logger logger = Logger.getLogger(getClass().getName());
  public static final int STATE_INIT              = 0;
  public static final int STATE_WAIT_OPEN_L       = 1;
  public static final int STATE_WAIT_OPEN_S       = 2;
  public static final int STATE_OPEN_L            = 3;
  public static final int STATE_OPEN_S            = 4;
  public static final int STATE_WAIT_CLOSE_L      = 5;
  public static final int STATE_WAIT_CLOSE_S      = 6;
  public static final int STATE_CLOSED_L          = 7;
  public static final int STATE_CLOSED_S          = 8;
  public static final int STATE_WAIT_CLOSE_L_NEXT = 9;
  public static final int STATE_WAIT_CLOSE_S_NEXT = 10;
  //@formatter:on

  public void initiate(int value) {
    state = value;
    logger.info("Automate : initiate -> " + stateName(state));
  }

  public int getState() {
    return state;
  }

  /**
   * Transition de passage au chandelier suivant.
   */
  public void nextBar() {
    int initialState = state;
    switch (state) {
      case STATE_WAIT_CLOSE_L:
        state = STATE_WAIT_CLOSE_L_NEXT;
        break;
      case STATE_WAIT_CLOSE_S:
        state = STATE_WAIT_CLOSE_S_NEXT;
        break;
      case STATE_CLOSED_L:
      case STATE_CLOSED_S:
        state = STATE_INIT;
        break;
    }
    logger.info("Automate : nextBar : " + stateName(initialState) + " -> " + stateName(state));
  }

  /**
   * Bascule l'etat initial en longToSend.
   * 
   * @return true accepte le systeme est en cloture short - aucun ordre en cours
   */
  public boolean openLong() {
    int initialState = state;
    if (state != STATE_INIT && state != STATE_CLOSED_S) {
      logger.info("Automate : openLong : " + stateName(initialState) + " -> " + stateName(state));
      return false;
    }

    state = STATE_WAIT_OPEN_L;
    logger.info("Automate : openLong : " + stateName(initialState) + " -> " + stateName(state));
    return true;
  }

  /**
   * Bascule l'etat initial en shortToSend.
   * 
   * @return true accepte le systeme est en cloture long - aucun ordre en cours
   */
  public boolean openShort() {
    int initialState = state;
    if (state != STATE_INIT && state != STATE_CLOSED_L) {
      logger.info("Automate : openShort : " + stateName(initialState) + " -> " + stateName(state));
      return false;
    }

    state = STATE_WAIT_OPEN_S;
    logger.info("Automate : openShort : " + stateName(initialState) + " -> " + stateName(state));
    return true;
  }

  /**
   * Bascule l'etat en attente de cloture d'ordre long.
   * 
   * @return true accepte
   */
  public boolean closeLong() {
    int initialState = state;
    if (state == STATE_OPEN_L) {
      state = STATE_WAIT_CLOSE_L;
      logger.info("Automate : closeLong : " + stateName(initialState) + " -> " + stateName(state));
      return true;
    }

    logger.info("Automate : closeLong : " + stateName(initialState) + " -> " + stateName(state));
    return false;
  }

  /**
   * Bascule l'etat en attente de cloture d'ordre short.
   * 
   * @return true accepte
   */
  public boolean closeShort() {
    int initialState = state;
    if (state == STATE_OPEN_S) {
      state = STATE_WAIT_CLOSE_S;
      logger.info("Automate : closeShort : " + stateName(initialState) + " -> " + stateName(state));
      return true;
    }

    logger.info("Automate : closeShort : " + stateName(initialState) + " -> " + stateName(state));
    return false;
  }

  /**
   * Signale que le broker a execute l'ordre d'ouverture. Cet evenement confirme la prise de position.
   */
  public void openExecuted() {
    int initialState = state;
    if (state == STATE_WAIT_OPEN_L)
      state = STATE_OPEN_L;
    else if (state == STATE_WAIT_OPEN_S)
      state = STATE_OPEN_S;
    logger.info("Automate : openExecuted : " + stateName(initialState) + " -> " + stateName(state));
  }

  /**
   * Libere l'automate.
   */
  public void closeExecuted() {
    int initialState = state;
    switch (state) {
      case STATE_WAIT_CLOSE_L:
        state = STATE_CLOSED_L;
        break;
      case STATE_WAIT_CLOSE_S:
        state = STATE_CLOSED_S;
        break;
      case STATE_WAIT_CLOSE_L_NEXT:
      case STATE_WAIT_CLOSE_S_NEXT:
        state = STATE_INIT;
        break;
    }
    logger.info("Automate : closeExecuted : " + stateName(initialState) + " -> " + stateName(state));
  }

  /**
   * @return true si l'automate attend une modif de son etat.
   */
  public boolean isWaiting() {
    return state == STATE_WAIT_OPEN_L || state == STATE_WAIT_OPEN_S || state == STATE_WAIT_CLOSE_L
        || state == STATE_WAIT_CLOSE_S || state == STATE_WAIT_CLOSE_L_NEXT || state == STATE_WAIT_CLOSE_S_NEXT;
  }

  /**
   * Verifie si l'ordre est acceptable dans l'etat courant.
   * 
   * @param order l'ordre TO_SEND
   * @return true accepte
   */
  public boolean accepts(Order2 order) {
    return order.getAction() == OrderAction.OPEN_LONG && canOpenLong()
        || order.getAction() == OrderAction.CLOSE_LONG && canCloseLong()
        || order.getAction() == OrderAction.OPEN_SHORT && canOpenShort()
        || order.getAction() == OrderAction.CLOSE_SHORT && canCloseShort();
  }

  private boolean canOpenLong() {
    return state == STATE_INIT || state == STATE_CLOSED_S; // bloque l'open long si en attente d'executio
  }

  private boolean canCloseLong() {
    return state == STATE_OPEN_L;
  }

  private boolean canOpenShort() {
    return state == STATE_INIT || state == STATE_CLOSED_L;
  }

  private boolean canCloseShort() {
    return state == STATE_OPEN_S;
  }

  public static String stateName(int i) {
    switch (i) {
      case STATE_INIT:
        return "ETAT_INIT";
      case STATE_WAIT_OPEN_L:
        return "ETAT_WAIT_OPEN_L";
      case STATE_WAIT_OPEN_S:
        return "ETAT_WAIT_OPEN_S";
      case STATE_OPEN_L:
        return "ETAT_OPEN_L";
      case STATE_OPEN_S:
        return "ETAT_OPEN_S";
      case STATE_WAIT_CLOSE_L:
        return "ETAT_WAIT_CLOSE_L";
      case STATE_WAIT_CLOSE_S:
        return "ETAT_WAIT_CLOSE_S";
      case STATE_CLOSED_L:
        // The display names differ from the constant names: CLOSED_* shows which reverse open it
        // permits, and _NEXT becomes _NEXT_BAR.
        return "ETAT_CLOSED_L_ACCEPT_OPEN_S";
      case STATE_CLOSED_S:
        return "ETAT_CLOSED_S_ACCEPT_OPEN_L";
      case STATE_WAIT_CLOSE_L_NEXT:
        return "ETAT_WAIT_CLOSE_L_NEXT_BAR";
      case STATE_WAIT_CLOSE_S_NEXT:
        return "ETAT_WAIT_CLOSE_S_NEXT_BAR";
    }
    return "?";
  }
}
