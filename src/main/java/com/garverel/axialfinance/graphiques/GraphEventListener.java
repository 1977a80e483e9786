package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;

/**
 * Receives the events that frames and toolbars send to the graphic screen. Each handleEventNN
 * method stands for one kind of event, and each kind is identified only by its number.
 */
public interface GraphEventListener
{
    /**
     * Indique à l'écran graphique de créer un nouveau graphe.
     * 
     * @param evt l'event provocant la création du nouveau graphe.
     */
    void handleEvent01(GraphEvent evt);

    /**
     * AbstractGraphScreen treats the event frame as a GridConfig to create and open.
     */
    void handleEvent02(GraphEvent evt);

    /**
     * AbstractGraphScreen expects the event value to be a BaseChartPanel being closed.
     */
    void handleEvent03(GraphEvent evt);

    void handleEvent04(GraphEvent evt);

    void handleEvent05(GraphEvent evt);

    void handleEvent06();

    void handleEvent07(GraphEvent evt);

    void handleEvent08(GraphEvent evt);

    void handleEvent09(GraphEvent evt);

    void handleEvent10(GraphEvent evt);

    void handleEvent11(GraphEvent evt);

    void handleEvent12(GraphEvent evt);

    void handleEvent13(GraphEvent evt);

    void handleEvent14(GraphEvent evt);

    void handleEvent15(GraphEvent evt);

    void handleEvent16(GraphEvent evt);

    void handleEvent17(GraphEvent evt);

    void handleEvent18(GraphEvent evt);

    void handleEvent19(GraphEvent evt);

    void handleEvent20(GraphEvent evt);

    void handleEvent21(GraphEvent evt);

    void handleEvent22(GraphEvent evt);

    /**
     * AbstractGraphScreen creates an empty news frame and ignores the event stock.
     */
    void handleEvent23(GraphEvent evt);

    void handleEvent24(GraphEvent evt);

    void handleEvent25(GraphEvent evt);

    void handleEvent26(GraphEvent evt);

    /**
     * The event index is the graph link index, and every graph that has that index gets the event
     * stock.
     */
    void handleEvent27(GraphEvent evt);

    void handleEvent28(GraphEvent evt);

    void handleEvent29(GraphEvent evt);

    void handleEvent30(GraphEvent evt);

    void handleEvent31(GraphEvent evt);

    void handleEvent32(GraphEvent evt);

    void handleEvent33(GraphEvent evt);

    void handleEvent34(GraphEvent evt);

    void handleEvent35(GraphEvent evt);

    void handleEvent36(GraphEvent evt);

    // ----- Formes nommées des mêmes évènements, utilisées par les menus et les fenêtres -----

    default void openGraph(FrameRequest request) { handleEvent01(request); }

    default void showGraph(FrameRequest request) { handleEvent01(request); }

    default void openGrid(FrameRequest request) { handleEvent02(request); }

    default void openTabDyn(FrameRequest request) { handleEvent07(request); }

    default void openScreener(FrameRequest request) { handleEvent09(request); }

    default void openPalmares(FrameRequest request) { handleEvent11(request); }

    default void openCarnetTrade(FrameRequest request) { handleEvent13(request); }

    default void showCarnetTrade(FrameRequest request) { handleEvent13(request); }

    default void openCarnetHisto(FrameRequest request) { handleEvent15(request); }

    default void openTrades(FrameRequest request) { handleEvent17(request); }

    default void openTickflow(FrameRequest request) { handleEvent19(request); }

    default void openForexPerformance(FrameRequest request) { handleEvent21(request); }

    default void openNews(FrameRequest request) { handleEvent23(request); }

    default void openTradingPortfolio(FrameRequest request) { handleEvent26(request); }

    /** Change la valeur des fenêtres liées par l'index de la demande. */
    default void openFrame(FrameRequest request) { handleEvent27(request); }

    default void frameIconified(FrameRequest request) { handleEvent29(request); }

    default void frameDeiconified(FrameRequest request) { handleEvent30(request); }

    /** Redessine les graphes de la valeur de l'évènement selon le mode nommé par l'évènement. */
    default void onFrameRequest(GraphEvent evt) { handleEvent05(evt); }

    default void handleFrameRequest(GraphEvent evt) { handleEvent05(evt); }

    default void processRequest(GraphEvent evt) { handleEvent05(evt); }

    default void handleEvent(GraphEvent evt) { handleEvent05(evt); }

    default void ib(GraphEvent evt) { handleEvent05(evt); }

    default void fireEvent(GraphEvent evt) { handleEvent05(evt); }

    default void notifyGraphEvent(GraphEvent evt) { handleEvent05(evt); }

    default void graphEventOccurred(GraphEvent evt) { handleEvent05(evt); }

    default void repaintAll() { handleEvent05(new GraphEvent(this, AbstractGraphPanel.repaintMode)); }

    /**
     * Un évènement nommé est un mode de redessin ; sans nom, il change la valeur des fenêtres liées
     * par son index.
     */
    default void dispatch(GraphEvent evt) {
        if (evt.getName() != null) {
            handleEvent05(evt);
        } else {
            handleEvent27(evt);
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
            case GRAPHE: handleEvent03(evt); break;
            case GRID: handleEvent04(evt); break;
            case TABDYN: handleEvent08(evt); break;
            case SCREENER: handleEvent10(evt); break;
            case PALMARES: handleEvent12(evt); break;
            case CARNET_TRADE: handleEvent14(evt); break;
            case CARNET_HISTO: handleEvent16(evt); break;
            case TRADES: handleEvent18(evt); break;
            case TICKFLOW: handleEvent20(evt); break;
            case FOREX_PERFO: handleEvent22(evt); break;
            case NEWS: handleEvent24(evt); break;
            default: break;
        }
    }

    default void onGraphEvent(GraphEvent evt) { onFrameClosed(evt); }

    /** Fermeture d'une fenêtre, ou demande de redessin nommée (cours temps réel des graphes). */
    default void onEvent(GraphEvent evt) {
        if (evt.getValue() instanceof BaseFrame) {
            onFrameClosed(evt);
        } else {
            handleEvent05(evt);
        }
    }

    default void onFrameEvent(GraphEvent evt) { onFrameClosed(evt); }

    default void removePalmares(GraphEvent evt) { onFrameClosed(evt); }

    default void removeScreener(GraphEvent evt) { onFrameClosed(evt); }
}
