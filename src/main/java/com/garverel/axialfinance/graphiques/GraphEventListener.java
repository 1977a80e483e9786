package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;

/**
 * Receives the events that frames and toolbars send to the graphic screen. Each abstract method
 * stands for one kind of event and is named after it. handleEvent31 to handleEvent36 have no
 * caller and only the empty implementations of EmptyMainListener, so nothing shows which kind of
 * event each of them stands for.
 */
public interface GraphEventListener
{
    /**
     * Indique à l'écran graphique de créer un nouveau graphe.
     * 
     * @param evt l'event provocant la création du nouveau graphe.
     */
    void openGraph(GraphEvent evt);

    /**
     * AbstractGraphScreen treats the event frame as a GridConfig to create and open.
     */
    void openGrid(GraphEvent evt);

    /**
     * AbstractGraphScreen expects the event value to be a BaseChartPanel being closed.
     */
    void closeGraph(GraphEvent evt);

    void closeGrid(GraphEvent evt);

    void redrawGraphs(GraphEvent evt);

    void refreshAllGraphs();

    void openTabDyn(GraphEvent evt);

    void closeTabDyn(GraphEvent evt);

    void openScreener(GraphEvent evt);

    void closeScreener(GraphEvent evt);

    void openPalmares(GraphEvent evt);

    void closePalmares(GraphEvent evt);

    void openCarnetTrade(GraphEvent evt);

    void closeCarnetTrade(GraphEvent evt);

    void openCarnetHisto(GraphEvent evt);

    void closeCarnetHisto(GraphEvent evt);

    void openTrades(GraphEvent evt);

    void closeTrades(GraphEvent evt);

    void openTickflow(GraphEvent evt);

    void closeTickflow(GraphEvent evt);

    void openForexPerformance(GraphEvent evt);

    void closeForexPerformance(GraphEvent evt);

    /**
     * AbstractGraphScreen creates an empty news frame and ignores the event stock.
     */
    void openNews(GraphEvent evt);

    void closeNews(GraphEvent evt);

    void removeNewsFeed(GraphEvent evt);

    void openTradingPortfolio(GraphEvent evt);

    /**
     * The event index is the graph link index, and every graph that has that index gets the event
     * stock.
     */
    void changeLinkedStock(GraphEvent evt);

    void toggleStreaming(GraphEvent evt);

    void frameIconified(GraphEvent evt);

    void frameDeiconified(GraphEvent evt);

    void handleEvent31(GraphEvent evt);

    void handleEvent32(GraphEvent evt);

    void handleEvent33(GraphEvent evt);

    void handleEvent34(GraphEvent evt);

    void handleEvent35(GraphEvent evt);

    void handleEvent36(GraphEvent evt);

    // ----- Formes nommées des mêmes évènements, utilisées par les menus et les fenêtres -----

    default void showGraph(FrameRequest request) { openGraph(request); }

    default void showCarnetTrade(FrameRequest request) { openCarnetTrade(request); }

    /** Change la valeur des fenêtres liées par l'index de la demande. */
    default void openFrame(FrameRequest request) { changeLinkedStock(request); }

    /** Redessine les graphes de la valeur de l'évènement selon le mode nommé par l'évènement. */
    default void onFrameRequest(GraphEvent evt) { redrawGraphs(evt); }

    default void handleFrameRequest(GraphEvent evt) { redrawGraphs(evt); }

    default void processRequest(GraphEvent evt) { redrawGraphs(evt); }

    default void handleEvent(GraphEvent evt) { redrawGraphs(evt); }

    default void fireEvent(GraphEvent evt) { redrawGraphs(evt); }

    default void notifyGraphEvent(GraphEvent evt) { redrawGraphs(evt); }

    default void graphEventOccurred(GraphEvent evt) { redrawGraphs(evt); }

    default void repaintAll() { redrawGraphs(new GraphEvent(this, AbstractGraphPanel.repaintMode)); }

    /**
     * Un évènement nommé est un mode de redessin ; sans nom, il change la valeur des fenêtres liées
     * par son index.
     */
    default void dispatch(GraphEvent evt) {
        if (evt.getName() != null) {
            redrawGraphs(evt);
        } else {
            changeLinkedStock(evt);
        }
    }

    /**
     * Fermeture d'une fenêtre : l'évènement qui la traite dépend du type de la fenêtre source.
     */
    default void onFrameClosed(GraphEvent evt) {
        FrameModel model = evt.getValue() instanceof BaseFrame ? ((BaseFrame) evt.getValue()).getFrameType() : null;
        if (model == null || model.getType() == null) {
            return;
        }
        switch (model.getType()) {
            case GRAPHE: closeGraph(evt); break;
            case GRID: closeGrid(evt); break;
            case TABDYN: closeTabDyn(evt); break;
            case SCREENER: closeScreener(evt); break;
            case PALMARES: closePalmares(evt); break;
            case CARNET_TRADE: closeCarnetTrade(evt); break;
            case CARNET_HISTO: closeCarnetHisto(evt); break;
            case TRADES: closeTrades(evt); break;
            case TICKFLOW: closeTickflow(evt); break;
            case FOREX_PERFO: closeForexPerformance(evt); break;
            case NEWS: closeNews(evt); break;
            default: break;
        }
    }

    default void onGraphEvent(GraphEvent evt) { onFrameClosed(evt); }

    /** Fermeture d'une fenêtre, ou demande de redessin nommée (cours temps réel des graphes). */
    default void onEvent(GraphEvent evt) {
        if (evt.getValue() instanceof BaseFrame) {
            onFrameClosed(evt);
        } else {
            redrawGraphs(evt);
        }
    }

    default void onFrameEvent(GraphEvent evt) { onFrameClosed(evt); }

    default void removePalmares(GraphEvent evt) { onFrameClosed(evt); }

    default void removeScreener(GraphEvent evt) { onFrameClosed(evt); }
}
