package com.garverel.axialfinance.graphiques;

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

}
