package com.garverel.axialfinance.aidetrading;

import com.garverel.axialfinance.panels.MainTabbedPane;

/**
 * Onglet "aide au trading" de la fenêtre principale : écran de marché par règles, alertes fin de
 * journée et temps réel, supports/résistances, Day By Day, suivi de stratégie et palmarès
 * historique.
 */
@SuppressWarnings("serial")
public class TradingAidPanel extends MainTabbedPane {
}
