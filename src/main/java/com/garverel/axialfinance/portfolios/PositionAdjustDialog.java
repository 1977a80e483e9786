/*
 * Adjusts a short position in one of two ways, chosen by radio button: buying back some or all of
 * the short quantity (LIQUIDATE_SHORT), or carrying it over (REPORT_SHORT). A carry-over records
 * the carry trade and then a REPORTED_SHORT counter-trade. Each radio action replaces the shared
 * portfolioContext operation. The focus-lost handlers parse each edited field into that operation
 * and redraw the matching panel: onOpen for the buy-back panel and onCancel for the carry-over
 * panel. The confirm button validates the operation for the selected radio, then applyBuy or
 * liquidatePosition checks the order date, stores the accrual, applies the transaction and
 * notifies the event bus.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;

/**
 * Reuses the widgets of PositionOrderDialog, relabelling some of them, and overrides onOpen and
 * onCancel so that each redraws one panel from portfolioContext.
 */
public class PositionAdjustDialog extends PositionOrderDialog {

    /**
     * After the parent builds the dialog for the position, the summary labels are given new
     * content: lastQuoteLabel shows the position quantity with its sign flipped, so a short of -10
     * shows 10, and avgCostValue shows the average cost.
     */
    public PositionAdjustDialog(com.garverel.axialfinance.portfolios.commons.Position2 position) {
        super(position);

        // changement de labels
        openSharesLabel.setText(Messages.getLocalizedString("lib.ordershqty"));
        lastQuoteLabel.setText(PriceFormats.getUpToFiveDecimals().format(-position.computeQuantity()));
        avgCostLabel.setText(Messages.getLocalizedString("lib.avgsellprice"));
        avgCostValue.setText(PriceFormats.getPercentUpToTwoDecimals().format(position.computeAverageCost()));

        // The due amount is the negated average cost times the signed quantity; for a position of
        // -10 at an average cost of 50 it is -50 * -10 = 500.
        double d_dueAmount = -position.computeAverageCost() * position.computeQuantity();
        dueAmountValue.setText(PriceFormats.getPercentOneDecimal().format(d_dueAmount));

    }

    /**
     * Enter on a field only moves focus, and values reach portfolioContext through focusLost when
     * that focus leaves the field; the radio branches build a new operation and the confirm branch
     * validates and records it.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

        // Buy-back: LIQUIDATE_SHORT, the whole short quantity at the average cost, fees zero until
        // entered.
        if (actionEvent.getSource() == liqSharesRadio) {

            // A fresh operation replaces the previous one, so switching radios discards whatever
            // was typed on the other panel.
            portfolioContext = new com.garverel.axialfinance.portfolios.commons.PortfolioOperation();
            portfolioContext.setKind(PortfolioOperation.LIQUIDATE_SHORT);
            portfolioContext.setQuantity(-position.computeQuantity());
            portfolioContext.setPrice(position.computeAverageCost());
            portfolioContext.setBrokerage(0.0);
            portfolioContext.setTax(0.0);
            portfolioContext.setStampDuty(0.0);
            portfolioContext.setOtherFees(0.0);
            portfolioContext.setExposure(stockPrice);

            clearFields();

            rebuyPriceField.setEnabled(true);
            liquidQtyField.setEnabled(true);
            orderFeesField.setEnabled(true);
            crdFeesField.setEnabled(true);
            exchangeTaxField.setEnabled(true);

            // clearFields runs first and onOpen then writes the defaults set above into the
            // emptied buy-back fields.
            this.onOpen();

            // Focus starts on the buy-back price with its text selected, so typing replaces the
            // default average cost.
            rebuyPriceField.requestFocus();
            rebuyPriceField.selectAll();

        } else if (actionEvent.getSource() == reportSharesRadio) {

            // Carry-over: REPORT_SHORT with the quantity kept signed as in the position and a price
            // of 0 until one is entered, which blocks confirm until then.
            portfolioContext = new com.garverel.axialfinance.portfolios.commons.PortfolioOperation();
            portfolioContext.setKind(PortfolioOperation.REPORT_SHORT);
            portfolioContext.setQuantity(position.computeQuantity());
            portfolioContext.setPrice(0.0);
            portfolioContext.setBrokerage(0.0);
            portfolioContext.setTax(0.0);
            portfolioContext.setStampDuty(0.0);
            portfolioContext.setOtherFees(0.0);
            portfolioContext.setExposure(stockPrice);

            // resetOrderFields runs before onCancel, so the carry-over fields are refilled from
            // the new operation after the reset.
            resetOrderFields();

            clearPriceField.setEnabled(true);
            crdFeesReportField.setEnabled(true);
            frwdFeesField.setEnabled(true);

            this.onCancel();

            clearPriceField.requestFocus();
            clearPriceField.selectAll();

        } else if (actionEvent.getSource() == rebuyPriceField) {

            // Enter walks the buy-back fields in order: rebuyPriceField, liquidQtyField,
            // orderFeesField, crdFeesField, exchangeTaxField; Enter on the last one leaves focus
            // where it is.
            liquidQtyField.requestFocus();

        } else if (actionEvent.getSource() == liquidQtyField) {

            orderFeesField.requestFocus();

        } else if (actionEvent.getSource() == orderFeesField) {

            crdFeesField.requestFocus();

        } else if (actionEvent.getSource() == crdFeesField) {

            exchangeTaxField.requestFocus();

        } else if (actionEvent.getSource() == exchangeTaxField) {

        } else if (actionEvent.getSource() == clearPriceField) {

            // The carry-over fields form a loop: clearPriceField, crdFeesReportField,
            // frwdFeesField, then back to clearPriceField.
            crdFeesReportField.requestFocus();
        } else if (actionEvent.getSource() == crdFeesReportField) {

            frwdFeesField.requestFocus();
        } else if (actionEvent.getSource() == frwdFeesField) {

            clearPriceField.requestFocus();
            // fin saisie pour annulation

        } else if (actionEvent.getSource() == confirmButton) {
            // validation

            if (liqSharesRadio.isSelected()) {

                // d_ShortQty is the size of the short as a positive number, and the entered
                // quantity must be above zero and at most that size. Example: a position of -10
                // gives 10, so 0 or 12 shows the error, 4 passes with a warning that 6 stay open,
                // and 10 passes with no warning.
                double d_qty = portfolioContext.getQuantity();
                double d_ShortQty = -position.computeQuantity();

                if ((d_qty <= 0) || (d_qty > d_ShortQty)) {
                    // erreur liquidation trop grasse
                    JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy4"),
                            Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // annulation partielle
                    if (d_qty < d_ShortQty) {
                        JOptionPane.showMessageDialog(dialogFrame,
                                Messages.format("mes.frmliquid1",
                                PriceFormats.getUpToFiveDecimals().format(d_ShortQty - d_qty)),
                                Messages.getLocalizedString("word.message"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                    // confirmation annulation partiel
                    if (portfolioContext.getTotal() == 0) {
                        // A zero total asks for confirmation; the buy-back is applied only on YES,
                        // and otherwise the dialog stays open for more input.
                        if (JOptionPane.showConfirmDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid2"),
                                Messages.getLocalizedString("word.confirm"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            applyBuy();
                        }
                    } // l'utilisateur n'a donne pas de prix de rachat
                    else {
                        applyBuy();
                    }

                }

            } else if (reportSharesRadio.isSelected()) {

                // verif prix saisi
                if (portfolioContext.getPrice() <= 0) {
                    // A negative price is refused as well, and the operation is left as it is so
                    // the user can correct clearPriceField and confirm again.
                    JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid3"),
                            Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                }
                else {

                    // l'utilisateur n'a pas de montant TTC, prix ?
                    if (portfolioContext.getTotal() == 0) {
                        if (JOptionPane.showConfirmDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid2"),
                                Messages.getLocalizedString("word.confirm"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // liquidatePosition does not close the dialog itself, so it is
                            // disposed here after the call.
                            liquidatePosition();
                            dialogFrame.dispose();
                        }
                    } // l'utilisateur a donne un montant TTC
                    else {
                        liquidatePosition();
                        dialogFrame.dispose();
                    }


                }
            }

        }

    }

    /**
     * Each field's text is parsed into portfolioContext when the field loses focus, and the panel
     * is then redrawn, which also rewrites the field in its display format.
     */
    @Override
    public void focusLost(FocusEvent focusEvent) {

        if (focusEvent.getSource() == rebuyPriceField) {

            // The price is stored before the fees are recomputed, because getGridFee and
            // getFeeAmount receive the whole operation. A new price or quantity therefore
            // overwrites any brokerage or other fees typed by hand, while the tax from
            // crdFeesField is kept.
            portfolioContext.setPrice(NumberParser.parseDouble(rebuyPriceField.getText()));
            portfolioContext.setBrokerage(PortfolioOperations.getInstance().getGridFee(
                    ContexteBourse.getEcranPortfolio().getBrokerFees(), portfolioContext));
            portfolioContext.setOtherFees(PortfolioOperations.getInstance().getFeeAmount(
                    ContexteBourse.getEcranPortfolio().getCommission(), portfolioContext));

            this.onOpen();

        } else if (focusEvent.getSource() == liquidQtyField) {

            portfolioContext.setQuantity(NumberParser.parseDouble(liquidQtyField.getText()));
            portfolioContext.setBrokerage(PortfolioOperations.getInstance().getGridFee(
                    ContexteBourse.getEcranPortfolio().getBrokerFees(), portfolioContext));
            portfolioContext.setOtherFees(PortfolioOperations.getInstance().getFeeAmount(
                    ContexteBourse.getEcranPortfolio().getCommission(), portfolioContext));

            this.onOpen();

        } else if (focusEvent.getSource() == orderFeesField) {

            // A brokerage typed here replaces the computed one only until the next price or
            // quantity edit recomputes it.
            portfolioContext.setBrokerage(NumberParser.parseDouble(orderFeesField.getText()));

            this.onOpen();

        } else if (focusEvent.getSource() == crdFeesField) {

            portfolioContext.setTax(NumberParser.parseDouble(crdFeesField.getText()));

            this.onOpen();

        } else if (focusEvent.getSource() == exchangeTaxField) {

            portfolioContext.setOtherFees(NumberParser.parseDouble(exchangeTaxField.getText()));

            this.onOpen();

        } else if (focusEvent.getSource() == clearPriceField) { // perte

            // The carry-over result is (price - average cost) times the operation quantity, minus
            // getTotal(). Example: a quantity of -10, an average cost of 50 and a price of 45 give
            // -10 * -5 = 50, less the total.
            portfolioContext.setPrice(NumberParser.parseDouble(clearPriceField.getText()));
            double d_prixUnitNet = portfolioContext.getPrice() - position.computeAverageCost();
            double d_PerteNette = portfolioContext.getQuantity()
                    * d_prixUnitNet
                    - portfolioContext.getTotal();
            portfolioContext.setAccrual(d_PerteNette);

            this.onCancel();

        } else if (focusEvent.getSource() == crdFeesReportField) {  // perte

            // The same formula runs again with the stored price, so the accrual stays current
            // whichever carry-over field was edited last.
            portfolioContext.setTax(NumberParser.parseDouble(crdFeesReportField.getText()));
            double d_prixUnitNet = portfolioContext.getPrice() - position.computeAverageCost();
            double d_PerteNette = portfolioContext.getQuantity()
                    * d_prixUnitNet
                    - portfolioContext.getTotal();
            portfolioContext.setAccrual(d_PerteNette);

            this.onCancel();

        } else if (focusEvent.getSource() == frwdFeesField) { // perte

            portfolioContext.setStampDuty(NumberParser.parseDouble(frwdFeesField.getText()));
            double d_prixUnitNet = portfolioContext.getPrice() - position.computeAverageCost();
            double d_PerteNette = portfolioContext.getQuantity()
                    * d_prixUnitNet
                    - portfolioContext.getTotal();
            portfolioContext.setAccrual(d_PerteNette);

            this.onCancel();

        }
    }

    /**
     * Redraws the buy-back panel from portfolioContext. d_prixUnit is the average cost minus the
     * buy-back price, so buying back below cost counts as positive.
     */
    @Override
    protected void onOpen() {

        rebuyPriceField.setText(PriceFormats.getPercentUpToTwoDecimals().format(portfolioContext.getPrice()));

        // Example: an average cost of 50 and a price of 45 give 5, shown in the positive colour; a
        // price of 55 gives -5, shown in red.
        double d_prixUnit = -portfolioContext.getPrice() + position.computeAverageCost();

        if (d_prixUnit >= 0.0) {
            priceCartValue.setForeground(ColorPalette.getPositiveText());
        } else {
            priceCartValue.setForeground(Color.RED);
        }
        priceCartValue.setText(PriceFormats.getPercentUpToTwoDecimals().format(d_prixUnit));

        liquidQtyField.setText(PriceFormats.getUpToFiveDecimals().format(portfolioContext.getQuantity()));

        orderFeesField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getBrokerage()));

        crdFeesField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getTax()));

        exchangeTaxField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getOtherFees()));

        // The gross amount is shown with its sign flipped.
        totalAmountValue.setText(PriceFormats.getPercentOneDecimal().format(-portfolioContext.getGrossUnitAmount()));

        // gain
        double d_PerteNette = portfolioContext.getQuantity()
                * d_prixUnit
                - portfolioContext.getTotal();
        // The result is the quantity times d_prixUnit minus getTotal(): 10 shares at 5 with a
        // total of 20 give 30, and zero is coloured as a gain.
        profitValue.setText(PriceFormats.getPercentOneDecimal().format(d_PerteNette));

        if (d_PerteNette >= 0.0) {
            profitValue.setForeground(ColorPalette.getPositiveText());
        } else {
            profitValue.setForeground(Color.RED);
        }
    }

    /**
     * Redraws the carry-over panel. Unlike the buy-back panel, it shows the stored accrual rather
     * than recomputing the result, so that value is only as current as the last focusLost on a
     * carry-over field.
     */
    @Override
    protected void onCancel() {

        // open
        clearPriceField.setText(PriceFormats.getPercentUpToTwoDecimals().format(portfolioContext.getPrice()));

        // gain
        double d_prixUnit = -portfolioContext.getPrice() + position.computeAverageCost();

        if (d_prixUnit >= 0.0) {
            reportPriceCartValue.setForeground(ColorPalette.getPositiveText());
        } else {
            reportPriceCartValue.setForeground(Color.RED);
        }
        reportPriceCartValue.setText(PriceFormats.getPercentUpToTwoDecimals().format(d_prixUnit));

        // In carry-over mode the operation keeps the position's signed quantity, so negating it
        // displays a short of -10 as 10.
        reportQtyValue.setText(PriceFormats.getUpToFiveDecimals().format(-portfolioContext.getQuantity()));

        crdFeesReportField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getTax()));

        frwdFeesField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getStampDuty()));

        if (portfolioContext.getAccrual() >= 0.0) {
            this.cashCartValue.setForeground(ColorPalette.getPositiveText());
        } else {
            cashCartValue.setForeground(Color.RED);
        }

        // cartouche
        cashCartValue.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getAccrual()));

    }

    /**
     * Stamps the order date and stops with an error, leaving the dialog open, when
     * adjustTransactionDate rejects that date for the position. Otherwise it stores the
     * operation's profit at the average cost as the accrual, applies the transaction, notifies
     * listeners and closes the dialog.
     */
    private void applyBuy() {

        portfolioContext.setDate(dateOrderBox.getDate());

        if (!PortfolioOperations.getInstance().adjustTransactionDate(position, portfolioContext.getDate())) {
            JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy7"),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // perte
        portfolioContext.setAccrual(portfolioContext.profitAtPrice(position.computeAverageCost()));

        PortfolioOperations.getInstance().applyTransaction(portfolio, position, portfolioContext);
        PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "position", this);
        dialogFrame.dispose();

    }

    /**
     * Records a carry-over as two trades on the position: the REPORT_SHORT operation and then a
     * REPORTED_SHORT counter-trade at the same price. The date is checked before anything is
     * changed, so a rejected date applies neither trade.
     */
    private void liquidatePosition() {

        if (!PortfolioOperations.getInstance().adjustTransactionDate(position, this.dateOrderBox.getDate())) {
            JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy7"),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }


        portfolioContext.setDate(this.dateOrderBox.getDate());

        portfolioContext.setQuantity(-portfolioContext.getQuantity()); // le trade doit etre signe suivant sa position
        //-----------------------------------------------------------------------------------------------------
        portfolioContext.setAccrual(portfolioContext.profitAtPrice(position.computeAverageCost()));
        //-----------------------------------------------------------------------------------------------------

        // ajout du trade de liquidation
        PortfolioOperations.getInstance().applyTransaction(portfolio,
                position,
                portfolioContext);

        // ajout rachat
        PortfolioOperation closeOrder = new PortfolioOperation();

        // The counter-trade is dated by firstOfNextMonth applied to the order date. It has zero
        // brokerage and uses the dialog's stock price as its exposure.
        closeOrder.setDate(firstOfNextMonth(dateOrderBox.getDate()));
        closeOrder.setKind(PortfolioOperation.REPORTED_SHORT);
        // The quantity was negated above for the REPORT_SHORT trade, for example from -10 to 10,
        // so negating it again gives the counter-trade the position's original sign, -10.
        closeOrder.setQuantity(-portfolioContext.getQuantity());
        closeOrder.setPrice(portfolioContext.getPrice());
        closeOrder.setBrokerage(0.0);
        closeOrder.setExposure(this.stockPrice);

        PortfolioOperations.getInstance().applyTransaction(portfolio,
                position,
                closeOrder);

        PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "position", this);

    }
}
