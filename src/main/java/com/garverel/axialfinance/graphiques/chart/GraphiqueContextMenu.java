/*
 * Builds the right-click menu for one graphic object on a chart, choosing its items from the
 * object's type code, the sign of its real-time alert id, the withBroker flag and
 * PlatformInfo.isPlatform(). Alert items work through the AlertManager singleton; redraws go
 * through the chart, the inherited chartListener and the settings' linked object; order items open
 * a broker order window from the component manager. Buy and sell turn the object's first point
 * into a prefilled order whose type depends on where that price lies relative to the stock's last
 * trade. The inherited fields chart, graphic and graphicLayer are set first because every item
 * builder and listener reads them.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.alert.AlertManager;
import com.garverel.axialfinance.alert.PriceAlert;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.AbstractOrderWindow;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class GraphiqueContextMenu extends ObjectContextMenu {
    /**
     * Items are added in a fixed order: delete and modify, an optional alert-type submenu,
     * duplicate and layer items, broker items, alert items, price selection, then the three lock
     * items.
     */
    public GraphiqueContextMenu(BaseChartPanel chart, ObjetGraphique gg, boolean withBroker) {
        this.chart = chart;
        this.graphic = gg;
        this.graphicLayer = chart.getSettings();

        this.add(deleteItem());
        this.addSeparator();
        this.add(modifyItem());

        // Must run after graphic is assigned above, since it looks up the alert by the graphic's
        // real-time alert id.
        PriceAlert pa = getActiveAlert();
        if (!PlatformInfo.isPlatform() && pa != null) {
            add(createChangeAlertMenu(chart, gg, pa));
        }

        // Duplicate and layer items are offered only while the real-time alert id is negative.
        if (gg.isCopyable() && gg.getAlertRealTime() < 0) {
            this.add(this.duplicateItem());
        }
        if (gg.getAlertRealTime() < 0) {
            this.add(this.layerMenu());
        }

        if (withBroker) {
            // Types 33 and 13 both get buy and sell; only type 13 also gets an alert toggle,
            // activate when the id is negative and deactivate otherwise.
            if (gg.getType() == 33 || gg.getType() == 13) {
                addSeparator();
                add(createBuyItem(chart, gg));
                add(createSellItem(chart, gg));
            }
            if (gg.getType() == 13) {
                addSeparator();
                JMenuItem mniActive;
                if (gg.getAlertRealTime() < 0) {
                    mniActive = createActivateAlertItem(chart, gg);
                } else {
                    mniActive = createDeactivateAlertItem(chart, gg);
                }
                add(mniActive);

            }
        }

        // Outside platform mode, an alertable object with no active alert gets the creation
        // submenu only if its real-time id is negative; an object with an active alert instead
        // gets one item built from its daily alert.
        if (gg.isAlertable() && !PlatformInfo.isPlatform()) {
            if (!gg.isAlertActive()) {
                if (gg.getAlertRealTime() < 0) {
                    this.addSeparator();
                    this.add(this.createAlertMenu(gg));
                }
            } else {
                this.addSeparator();
                this.add(this.alertMenuItem(gg.getAlertDaily(), 0));
            }
        }

        // With a broker, type 33 always gets the price selection item, while type 13 gets it only
        // outside platform mode.
        if (withBroker && ((!PlatformInfo.isPlatform() && gg.getType() == 13) || gg.getType() == 33)) {
            addSeparator();
            add(createSelectPriceItem(gg));
        }

        this.addSeparator();
        this.add(this.lockItem());
        this.add(this.lockAllItems(true));
        this.add(this.lockAllItems(false));
    }

    /**
     * Creates a price-reach alert from the object, then asks the chart to redraw with
     * RedrawMode.NONE so the new state shows.
     */
    private JMenuItem createActivateAlertItem(BaseChartPanel chart, ObjetGraphique gg) {
        JMenuItem mniActive = new JMenuItem(Messages.getLocalizedString("menu.active.alert.level"));
        mniActive.addActionListener(e -> {
            AlertManager.getInstance().createPriceReachAlert(gg);
            chart.requestRedraw(RedrawMode.NONE);
        });
        return mniActive;
    }

    @Override
    protected JMenuItem deleteItem() {
        JMenuItem delete = new JMenuItem(Messages.getLocalizedString("verb.erase"));
        KeyStroke delKey = KeyStroke.getKeyStroke("DELETE");
        delete.setAccelerator(delKey);
        delete.addActionListener(event -> {
            if (chart != null) {
                chart.redraw();
            }
            if (graphic != null && graphic.getType() == 13) {
                Alert alert;
                // For type 13 only a positive id is looked up and removed; 0 or a negative id
                // skips removal but still sends the frame request below.
                if (graphic.getAlertRealTime() > 0) {
                    alert = AlertManager.getInstance().getAlertById(graphic.getAlertRealTime());
                    AlertManager.getInstance().removeAlert(graphic.getStock(), alert);
                }
                if (chartListener != null) {
                    // Without settings, a repaint request is sent for graphicLayer's stock; with
                    // settings, the linked object is cleared first and a lighter redraw-only
                    // request is sent.
                    if (chart.getSettings() == null) {
                        chartListener.handleFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode, graphicLayer.getStock()));
                    } else {
                        chart.getSettings().setLinkedObject(null);
                        chartListener.handleFrameRequest(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, graphicLayer.getStock()));
                    }
                }
            }
            if (graphic != null && graphic.getType() == 33) {
                // For type 33 the lookup always runs, and the linked object is cleared and a
                // redraw sent only when an alert was found.
                Alert alert = AlertManager.getInstance().getAlertById(graphic.getAlertRealTime());
                if (alert != null) {
                    AlertManager.getInstance().removeAlert(graphic.getStock(), alert);
                    if (chart.getSettings() != null) {
                        chart.getSettings().setLinkedObject(null);
                        chartListener.handleFrameRequest(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, graphicLayer.getStock()));
                    }
                }
            }
        });

        return delete;
    }

    private JMenuItem createDeactivateAlertItem(BaseChartPanel chart, ObjetGraphique gg) {
        JMenuItem mniDeactivate = new JMenuItem(Messages.getLocalizedString("menu.deactive.alert.level"));
        mniDeactivate.addActionListener(e -> {
            // Removes the alert, then resets the object's alert in GraphicCache; a failure there
            // is printed and the redraw still happens.
            Alert alert = AlertManager.getInstance().getAlertById(gg.getAlertRealTime());
            AlertManager.getInstance().removeAlert(gg.getStock(), alert);
            try {
                GraphicCache.getInstance().resetAlert(gg.getStock(), gg.getId());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            chart.requestRedraw(RedrawMode.NONE);
        });
        return mniDeactivate;
    }

    private JMenu createChangeAlertMenu(BaseChartPanel chart, ObjetGraphique gg, PriceAlert pa) {
        // The title combines two localized pieces with the current alert's label.
        JMenu modifyMenu = new JMenu(Messages.getLocalizedString("lib.change.alert.1") + " " + pa.getLabel() + " ...");

        Alert.AlertType[] toTest = new Alert.AlertType[] {Alert.AlertType.PRICE_REACH, Alert.AlertType.PRICE_CROSS, Alert.AlertType.ASK_REACH,
            Alert.AlertType.BID_REACH};

        // One item for each of the four price alert types except the current one, so three items;
        // temp is built only to supply each type's label and enum value.
        for (Alert.AlertType item : toTest) {
            if (pa.getAlertType() != item) {
                final PriceAlert temp = new PriceAlert(item);
                JMenuItem subItem = new JMenuItem(Messages.format("lib.change.alert.2", temp.getLabel()));
                subItem.addActionListener(e -> {
                    // Changes the existing alert in place: new type, the graphic's label set to
                    // the enum name, alert state reset, the change pushed to AlertManager, then
                    // chart segments cleared.
                    pa.setAlertType(temp.getAlertType());
                    gg.setLibelle(temp.getAlertType().name());
                    pa.reset();
                    AlertManager.getInstance().updateAlert(pa);
                    chart.clearSegments();
                });
                modifyMenu.add(subItem);
            }
        }

        return modifyMenu;
    }

    private JMenuItem createBuyItem(BaseChartPanel chart, ObjetGraphique gg) {
        JMenuItem mniBuy = new JMenuItem(Messages.getLocalizedString("lib.buy.broker"));
        mniBuy.setIcon(Icons.listIcon.getIcon());

        mniBuy.addActionListener(e -> placeOrder(chart, gg, "BUY"));
        return mniBuy;
    }

    private JMenuItem createSellItem(BaseChartPanel chart, ObjetGraphique gg) {
        JMenuItem mniSell = new JMenuItem(Messages.getLocalizedString("lib.sell.broker"));
        mniSell.setIcon(Icons.homeIcon.getIcon());

        mniSell.addActionListener(e -> placeOrder(chart, gg, "SELL"));
        return mniSell;
    }

    /**
     * The order price is the Y value of the object's first point; any exception while building or
     * opening the window is printed and no window is shown.
     */
    private void placeOrder(BaseChartPanel chart, ObjetGraphique gg, String orderType) {
        try {
            Container parentPanel = chart.getContainer(this);
            Order2 order = buildOrder(chart.getSettings(), orderType, gg.getPoint(0).getYValue());
            // The window is looked up by the key "frame.broker.order" with the prefilled order and
            // cast to AbstractOrderWindow.
            AbstractOrderWindow orderWindow = (AbstractOrderWindow)ContexteBourse.getComponentManager().getComponent("frame.broker.order", parentPanel, order, false);
            orderWindow.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds an INITIATED, DAY order for the chart's stock; only "BUY" or "SELL" is passed here,
     * mapped to OPEN_LONG and OPEN_SHORT.
     */
    private Order2 buildOrder(ChartPanel chartSettings, String action, double price) {
        Order2 order = new Order2();
        order.setStock(chartSettings.getStock());

        if ("BUY".equals(action)) {
            order.setAction(OrderAction.OPEN_LONG);
        } else if ("SELL".equals(action)) {
            order.setAction(OrderAction.OPEN_SHORT);
        }

        order.setStatus(OrderStatus2.INITIATED);
        order.setTimeInForce(TimeInForce.DAY);

        // Without a recap or a last trade the price cannot be compared, so a market order with no
        // price is built.
        Recap rec = RecapRepository.getInstance().getRecap(chartSettings.getStock());
        if (rec != null && rec.getLastTrade() != null) {
            if ("BUY".equals(action)) {
                // With a last trade at 100, a buy at 95 becomes LMT at 95, a buy at 105 becomes
                // ASD at 105 and a buy at 100 becomes MKT; sell uses the same comparisons with LMT
                // and ASD swapped.
                if (price < rec.getLastTrade().getCours()) {
                    order.setOrderType(OrderType2.LMT);
                    order.setLastFillPrice(price);
                } else if (price > rec.getLastTrade().getCours()) {
                    order.setOrderType(OrderType2.ASD);
                    order.setLastFillPrice(price);
                } else {
                    order.setOrderType(OrderType2.MKT);
                }
            } else if ("SELL".equals(action)) {
                if (price < rec.getLastTrade().getCours()) {
                    order.setOrderType(OrderType2.ASD);
                    order.setLastFillPrice(price);
                } else if (price > rec.getLastTrade().getCours()) {
                    order.setOrderType(OrderType2.LMT);
                    order.setLastFillPrice(price);
                } else {
                    order.setOrderType(OrderType2.MKT);
                }
            }
        } else {
            order.setOrderType(OrderType2.MKT);
        }

        return order;
    }

    /**
     * Ignored when the object has no points; otherwise it becomes the settings' linked object and
     * a redraw-only request is sent if a listener is set.
     */
    private JMenuItem createSelectPriceItem(ObjetGraphique gg) {
        JMenuItem mniSelect = new JMenuItem(Messages.getLocalizedString("menu.select.price.level"));
        mniSelect.addActionListener(e -> {
            if (!gg.getPoints().isEmpty()) {
                graphicLayer.setLinkedObject(gg);
                if (chartListener != null) {
                    chartListener.handleFrameRequest(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, graphicLayer.getStock()));
                }
            }
        });
        return mniSelect;
    }

    /**
     * Returns the alert for the graphic's real-time id only when it has one of the four price
     * types, and null otherwise, which hides the alert-type submenu.
     */
    private PriceAlert getActiveAlert() {
        PriceAlert pa = null;
        Alert a = AlertManager.getInstance().getAlertById(graphic.getAlertRealTime());
        if (a != null && (a.getAlertType() == Alert.AlertType.PRICE_REACH ||
                            a.getAlertType() == Alert.AlertType.PRICE_CROSS ||
                            a.getAlertType() == Alert.AlertType.ASK_REACH ||
                            a.getAlertType() == Alert.AlertType.BID_REACH)) {
            pa = (PriceAlert)a;
        }
        return pa;
    }
}
