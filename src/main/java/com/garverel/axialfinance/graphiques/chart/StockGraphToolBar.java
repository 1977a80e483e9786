package com.garverel.axialfinance.graphiques.chart;

/**
 * Barre d'icônes d'un graphe de valeur (conf {@code panel.iconesframegraphe}) : indicateurs, plan
 * affiché, outils de dessin, supports et résistances, rafraîchissement, DBD et aide.
 */
public class StockGraphToolBar extends GraphToolBar {

    @Override
    protected void setupContent() {
        add(createIndicatorsButton());
        // createZoomButton adds the plane button to the bar itself.
        indicatorButton = createZoomButton();
        // updateIcon runs only after indicatorButton holds the button just created.
        updateIcon();
        add(createCursorButton());
        add(createResSupButton());
        add(createRefreshButton());
        add(createDbdPanel());
        add(createHelpButton());
    }
}
