/*
 * Builds a non-modal confirmation window for one order, laid out in a two-column grid of labels
 * and values, and on confirmation sends a copy of the order to the broker. The constructor copies
 * the given order and, only for the Interactive Brokers controller, asks for an estimate of
 * commission and margin impact. It then fills in every row before the buttons are added. Pressing
 * the action button marks the copy pre-submitted, publishes it to the portfolio controller, shows
 * a busy indicator on the glass pane and hands the copy to a background worker. The worker calls
 * the broker controller off the event thread, then either removes the original prepared order or
 * marks the copy rejected, and finally notifies the listener and closes the window.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.trading.interactivebrokers.InteractiveBrokersController;
import com.garverel.broker.BrokerController;
import com.garverel.broker.BrokerMessageDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.TimeInForce;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.ib.client.OrderState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.painter.BusyPainter;

/**
 * Boite de confirmation de soumission d'un ordre.
 *
 */
public class OrderConfirmationDialog extends DialogFrame {

    /**
     * Built in the constructor; it is also the anchor for the not-tradable balloon tip.
     */
    private JLabel titleLabel;
    /**
     * Optional; when set, done tells it that the worker has finished, whether the send succeeded
     * or failed.
     */
    private ActionListener actionListener;
    /**
     * Used only to centre the window in showDialog.
     */
    private Component owner;
    /**
     * Kept as passed in so the worker can check its status after sending; the Order2 in the order
     * field is the one that is changed and sent.
     */
    private Order2 originalOrder;
    private Order2 order;
    /**
     * Formats the validity date as day, short month name and four-digit year in the exchange
     * context's locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", ContexteBourse.getLocale());
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Construit une fenêtre de confirmation pour le type d'ordre.
     * @param owner fenetre parente
     * @param orig ordre original
     */
    public OrderConfirmationDialog(final JDialog owner, Order2 orig) {
        super(Messages.getLocalizedString("lib.valid.order"), owner);
        this.owner = owner;
        this.originalOrder = orig;
        // All later reads, status changes and the submission go through this new Order2 built from
        // the original.
        order = new Order2(originalOrder);
        logger.info("Demande de confirmation de l'ordre " + order.getAction()  + " " + order.getOrderType() + " de "
                        + order.getLimitPrice() + " sur " + order.getStock().getName());
        BrokerController brokerController = BrokerRepository.getInstance().getController();
        // Stays null for any other broker controller or when the estimate throws; a null here
        // later selects the warning text instead of the commission and margin rows.
        OrderState estimatedFees = null;
        if (brokerController instanceof InteractiveBrokersController) {
            try {
                estimatedFees = ((InteractiveBrokersController) brokerController).estimateCommission(order);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Impossible de déterminer les frais de transaction", ex);
            }
        }
        setModal(false);
        JPanel panel = new JPanel();
        // wrap 2 with a right-aligned and a left-aligned column means labels and values must be
        // added in pairs, while entries given span take a whole row.
        panel.setLayout(new MigLayout("ins 0 0 2u 0, fill, wrap 2, gapy 1.75r", "[right]10[left]"));
        panel.setOpaque(false);
        String databaseName = order.getStock().getName();
        // The mnemonic is appended in brackets only when it is present.
        if (order.getStock().getMnemo() != null) {
            databaseName += " (" + order.getStock().getMnemo() + ")";
        }
        titleLabel = new FluentLabel(databaseName).scaleFont(1.3, Font.BOLD);
        panel.add(titleLabel, "span 2, align center");
        panel.add(new JLabel(order.getStock().getIsin()), "span 2, align center");
        panel.add(new JLabel(Messages.getLocalizedString("word.title") + " : "));
        panel.add(new FluentLabel(order.getStock().getSegment().getType().getName()).bold());
        // ajouter un petit séparateur
        panel.add(new JSeparator(), "span, growx");
        panel.add(new JLabel(Messages.getLocalizedString("word.sens") + " : "));
        if (order.getAction().isBuy()) {
            panel.add(new FluentLabel(Messages.getLocalizedString("word.buy")).bold().withForeground(ColorConfig.getColor("table.sensPlus")));
        } else {
            panel.add(new FluentLabel(Messages.getLocalizedString("word.sell")).bold().withForeground(ColorConfig.getColor("table.sensMinus")));
        }

        panel.add(new JLabel(Messages.getLocalizedString("word.reglement") + " : "));
        if (!order.isManaged()) {
            panel.add(new FluentLabel(Messages.getLocalizedString("word.comptant")).bold());
        } else {
            panel.add(new FluentLabel(Messages.getLocalizedString("lib.abr.srd")).bold());
        }

        panel.add(new JSeparator(), "span, growx");
        panel.add(new JLabel(Messages.getLocalizedString("word.qty") + " : "));
        panel.add(new FluentLabel(NumberFormat.getIntegerInstance().format(Math.abs(order.getLimitPrice()))).bold().withForeground(Color.BLACK));

        // Always two decimals, grouped by the default locale; for example, 1234.5 shows as
        // 1,234.50 in an English locale.
        NumberFormat currencyFormat = NumberFormat.getNumberInstance();
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        panel.add(new JLabel(Messages.getLocalizedString("word.estimate") + " : "));
        Recap lastRecap = RecapRepository.getInstance().getRecap(order.getStock());
        double estimate = 0.0;
        if (lastRecap != null) {
            estimate = order.getQuantity();
        }
        panel.add(new FluentLabel(currencyFormat.format(estimate) + "  " + order.getStock().getDevise()).bold());
        // Commission rows appear only when an estimate was obtained.
        if (estimatedFees != null) {
            panel.add(new FluentLabel(Messages.getLocalizedString("word.commission") + " : "));
            // Double.MAX_VALUE is how the IB client marks an unset double. An exact commission is
            // shown when it is set; otherwise a min-max range is shown when both bounds are set;
            // otherwise nothing follows the label.
            if (estimatedFees.commission() != Double.MAX_VALUE) {
                    panel.add(new FluentLabel(currencyFormat.format(estimatedFees.commission()) + " " + estimatedFees.commissionCurrency()).bold());
            } else {
                if (estimatedFees.minCommission() != Double.MAX_VALUE && estimatedFees.maxCommission() != Double.MAX_VALUE) {
                    // Range bounds allow a third decimal, so 0.125 and 1.5 show as 0.125-1.50.
                    currencyFormat.setMaximumFractionDigits(3);
                    panel.add(new FluentLabel(currencyFormat.format(estimatedFees.minCommission()) + "-" + currencyFormat.format(estimatedFees.maxCommission()) + " " + estimatedFees.commissionCurrency()).bold());
                }
            }
        }

        panel.add(new JSeparator(), "span, growx");
        panel.add(new JLabel(Messages.getLocalizedString("lib.ordertype") + " : "));

        panel.add(new FluentLabel(BrokerRepository.getInstance().getBroker().getOrderTypeLabel(order.getOrderType())).bold().withForeground(Color.BLACK));
        // ajouter des places eventuelles en fonction du type de l'ordre
        NumberFormat priceFormat = PriceFormats.formatForStock(order.getStock());
        OrderType2 type = order.getOrderType();
        // LMT, ASD and STP_LMT get a first limit row; only STP_LMT also gets the second.
        if (OrderType2.LMT.equals(type) || OrderType2.ASD.equals(type) || OrderType2.STP_LMT.equals(type)) {
            panel.add(new JLabel(Messages.getLocalizedString("word.limit") + " 1 : "));
            panel.add(new FluentLabel(priceFormat.format(order.getLastFillPrice())).bold().withForeground(Color.MAGENTA));
        }
        if (OrderType2.STP_LMT.equals(order.getOrderType())) {
            panel.add(new JLabel(Messages.getLocalizedString("word.limit") + " 2 : "));
            // on utilise le champ commission pour la 2eme limite de trigger
            panel.add(new FluentLabel(priceFormat.format(order.getCommission())).bold().withForeground(Color.MAGENTA));
        }

        panel.add(new JLabel(Messages.getLocalizedString("word.validity") + " : "));
        FluentLabel timeInForce = new FluentLabel();
        // Any validity other than till-cancel shows the expiry date from getDate, so that date
        // must be set for those orders.
        if (order.getTimeInForce() != TimeInForce.TILL_CANCEL) {
            timeInForce.setText(dateFormat.format(order.getDate()));
        } else {
            timeInForce.setText(Messages.getLocalizedString("word.revocation"));
        }
        panel.add(timeInForce.bold());

        if (estimatedFees != null) {
            try {
                // The separator is added before parsing. If any of the six strings fails to parse,
                // the separator stays and none of the margin rows appear.
                panel.add(new JSeparator(), "span, growx");
                double equityWithLoanBeforeMargin = Double.parseDouble(estimatedFees.equityWithLoanAfter());
                double equityWithLoanBeforeChange = Double.parseDouble(estimatedFees.equityWithLoanChange());
                double initMarginAfter = Double.parseDouble(estimatedFees.initMarginAfter());
                double initMarginChange = Double.parseDouble(estimatedFees.initMarginChange());
                double maintMarginAfter = Double.parseDouble(estimatedFees.maintMarginAfter());
                double maintMarginChange = Double.parseDouble(estimatedFees.maintMarginChange());
                // df gives values such as 12,345.60 in a locale with comma grouping; df2 always
                // shows a sign, so 12.5 becomes +12.50 and -3 becomes -3.00.
                DecimalFormat df = new DecimalFormat("0.00");
                df.setGroupingUsed(true);
                df.setGroupingSize(3);

                DecimalFormat df2 = new DecimalFormat("+0.00;-0.00");
                df2.setGroupingUsed(true);
                df2.setGroupingSize(3);
                panel.add(new FluentLabel(Messages.getLocalizedString("ib.estimated-margin-impact")).scaleFont(1, Font.BOLD), "span, center");
                panel.add(new JLabel(Messages.getLocalizedString("ib.EquityWithLoan") + " : "));
                // split 2 puts the value and its bracketed change in the same value cell, and the
                // shared sizegroup gives the three change labels one width so they line up.
                panel.add(new JLabel(df.format(equityWithLoanBeforeMargin)), "right, split 2");
                panel.add(new JLabel("(" + df2.format(equityWithLoanBeforeChange) + ")"), "left, sizegroup variation");

                panel.add(new JLabel(Messages.getLocalizedString("ib.InitMarginReq") + " : "));
                panel.add(new JLabel(df.format(initMarginAfter)), "right, split 2");
                panel.add(new JLabel("(" + df2.format(initMarginChange) + ")"), "left, sizegroup variation");

                panel.add(new JLabel(Messages.getLocalizedString("ib.MaintMarginReq") + " : "));
                panel.add(new JLabel(df.format(maintMarginAfter)), "right, split 2");
                panel.add(new JLabel("(" + df2.format(maintMarginChange) + ")"), "left, sizegroup variation");
            } catch (NumberFormatException nfe) {
                logger.log(Level.WARNING, "Impossible d'afficher l'impact sur la marge", nfe);
            }

        } else {
            // Without an estimate, a wrapped italic notice spans the row in place of the
            // commission and margin details; its minimum size keeps room for the wrapped text.
            JXLabel warnLabel = new JXLabel(Messages.getLocalizedString("ib.estimated-fees-unavailable"));
            warnLabel.setTextAlignment(JXLabel.TextAlignment.CENTER);
            warnLabel.setFont(warnLabel.getFont().deriveFont(Font.ITALIC));
            warnLabel.setLineWrap(true);
            warnLabel.setMinimumSize(new Dimension(300, 60));
            panel.add(warnLabel, "span");
        }
        addCentre(panel);
        final JButton okButton = createOrderButton(order.getAction());
        okButton.addActionListener(e -> {
            // Tradability is checked on each click, so a stock that stops being tradable after the
            // window opened is still refused.
            if (isTradable(order.getStock())) {
                logger.info("Transmission de l'ordre " + order.getAction() + " " + order.getOrderType() + " de "
                                + order.getLimitPrice() + " sur " + order.getStock().getName());
                ((JButton) e.getSource()).setEnabled(false);
                showBusyOverlay();

                // ajouter ordre dans le portefeuille (controller)
                order.setStatus(OrderStatus2.PRE_SUBMITTED);
                PortfolioController.getInstance().processOrder(order);
                PortfolioController.getInstance().publishOrderUpdate(order, false, true);

                // A new worker is made for each send, since a SwingWorker instance runs only once.
                OrderSubmitWorker worker = new OrderSubmitWorker(order);
                worker.execute();
            } else {
                // The button stays enabled, so the user can try again after the tip is gone.
                BalloonTips.showBelowTipTimed(titleLabel, Messages.getLocalizedString("mes.not.tradable.stock"), 2);
            }

        });
        JButton abort = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        // Cancel closes the window without touching the order.
        abort.addActionListener(new CloseWindowAction(this));
        addBas(abort, okButton);
    }

    public void showDialog() {
        // Packing comes first so the size is known before centring on the owner; the window is not
        // modal, so setVisible returns at once.
        setPack();
        WindowPlacement.centerOnComponent(owner, this);
        setVisible(true);
    }

    private void showBusyOverlay() {
        // The default root-pane glass pane is a JPanel, which the cast relies on; making it
        // visible places the busy label over the dialog in its bottom-left corner.
        JPanel glassPane = (JPanel) getRootPane().getGlassPane();
        glassPane.setLayout(new MigLayout("fill"));
        glassPane.setVisible(true);
        JComponent busyLabel = createBusyIndicator();
        glassPane.add(busyLabel, "bottom, left");
    }

    private JComponent createBusyIndicator() {
        // A 24-pixel circle offset by 5 fits the 34-pixel label with a 5-pixel margin on each
        // side; ten points with a trail of five are drawn along it.
        java.awt.Shape workingShape = new Ellipse2D.Float(5, 5, 24, 24);
        java.awt.Shape bg = new RoundRectangle2D.Float(0, 0, 9f, 2.6f, 10, 10);
        BusyPainter painter = new BusyPainter(bg, workingShape);
        painter.setTrailLength(5);
        painter.setPoints(10);
        painter.setFrame(6);
        painter.setBaseColor(new Color(0x5F5F5F));
        painter.setHighlightColor(Color.WHITE);
        JXBusyLabel busy = new JXBusyLabel(new Dimension(34, 34));
        busy.setBusyPainter(painter);
        busy.setBusy(true);
        busy.setToolTipText("Transmission en cours...");
        return busy;
    }

    private JButton createOrderButton(OrderAction action) {
        JButton okButton;
        // Buy and sell get different labels and background colours; both share the same white
        // text, font and fixed 60 by 25 preferred size.
        if (action.isBuy()) {
            okButton = new JButton(Messages.getLocalizedString("verb.buy"));
            okButton.setBackground(ColorPalette.getPositiveText());

        } else {
            okButton = new JButton(Messages.getLocalizedString("verb.sell"));
            okButton.setBackground(Color.RED);
        }
        okButton.setFont(FontFactory.getButtonFont());
        okButton.setForeground(Color.WHITE);
        okButton.setPreferredSize(new Dimension(60, 25));
        return okButton;
    }

    /**
     * Définit un listener.
     * @param al listener
     */
    public void setActionListener(ActionListener al) {
        this.actionListener = al;
    }

    /**
     * Permet de lancer la soumission de l'ordre en tâche de fond.
     *
     */
    class OrderSubmitWorker extends SwingWorker {

        /**
         * The dialog's copy, whose status is already PRE_SUBMITTED when the worker starts.
         */
        private Order2 order;

        OrderSubmitWorker(Order2 order) {
            super();
            this.order = order;
        }

        @Override
        protected Object doInBackground() throws Exception {
            try {
                // The broker call runs on the worker thread, and any exception it throws leads to
                // the rejection path below.
                BrokerRepository.getInstance().getController().onOrder(this, order);
                // After a successful send, the status check and the information message are queued
                // on the event thread.
                SwingUtilities.invokeLater(() -> {
                    // Only the caller's original order is checked here: a prepared order that was
                    // sent is taken out of the prepared orders.
                    if (OrderStatus2.PREPARED == originalOrder.getStatus()) {
                        OrderManager.getInstance().deleteOrder(originalOrder);
                    }
                    JOptionPane.showMessageDialog(OrderConfirmationDialog.this,
                                    Messages.getLocalizedString("mes.order.sent.exec"),
                                    Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
                });
            } catch (Exception ex) {
                // The rejection is published the same way as the pre-submission, so listeners
                // receive the REJECTED status for the same copy.
                order.setStatus(OrderStatus2.REJECTED);
                PortfolioController.getInstance().processOrder(order);
                PortfolioController.getInstance().publishOrderUpdate(order, false, true);
                // The exception message is passed on as the rejection reason and is also the text
                // of the warning box below.
                new BrokerMessageDispatcher().dispatchOrderRejected(this, order, ex.getMessage());
                // This message box is opened on the event thread; the worker waits until it is
                // closed.
                SwingUtilities.invokeAndWait(() -> {
                    JOptionPane.showMessageDialog(OrderConfirmationDialog.this, ex.getMessage(),
                                    Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
                    OrderConfirmationDialog.this.dispose();
                });
            }
            return null;
        }

        @Override
        protected void done() {
            // prévenir le listener et fermer la fenêtre
            if (actionListener != null) {
                // The event's source is the worker and its command is frm.dispose. done runs on
                // the event thread after doInBackground returns, on success and on failure alike.
                actionListener.actionPerformed(new ActionEvent(this, 0, "frm.dispose"));
            }
            OrderConfirmationDialog.this.dispose();
        }

    }

    /**
     * Détermine si le stock n'est pas en restriction.
     * @param stock un titre
     * @return <code>true</code> si actif tradé
     */
    private boolean isTradable(Stock stock) {
        // Delegates entirely to the current broker; it is called on each click of the action
        // button.
        return BrokerRepository.getInstance().getBroker().isTradable(stock);
    }
}
