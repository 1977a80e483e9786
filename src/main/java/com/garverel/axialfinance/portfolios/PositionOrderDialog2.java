/*
 * Lets the user simulate closing all or part of a position and then commit it. bindPosition must
 * run first: it builds the pending order with the position's quantity negated, fills the labels
 * and currency fields, and unlocks the fee field for two kind/order pairs. The simulate action
 * checks the order quantity's sign and size. onOpen then adds the order to the position as a trial
 * trade, and onClose redraws the summary from the changed position. Confirm removes that trial
 * trade and applies the order for real, while cancel resets the form.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;

import javax.swing.JOptionPane;

public class PositionOrderDialog2 extends AbstractOrderDialog {

    /////////
    // GUI //
    /////////
    public PositionOrderDialog2(int inti_orderType) {

        super(inti_orderType);

        // The order type is kept because bindPosition gives it to each new order and tests it to
        // decide whether to unlock the fee field.
        this.orderType = inti_orderType;

    }

    /**
     * Initialise le formulaire à partir de la position.
     * @param position2 la position
     */
    public void bindPosition(com.garverel.axialfinance.portfolios.commons.Position2 position2) {

        // A new order is built on every call, so rebinding discards any earlier entry. The default
        // quantity closes the whole position: a position of 10 gives an order of -10.
        position = position2;

        order = new PortfolioOperation();
        order.setStock(position.getStock());
        order.setKind(this.orderType);
        order.setQuantity(-position.computeQuantity());

        // The fee field is unlocked only for the pairs position kind 3 with SELL_LONG and position
        // kind 4 with BUY_SHORT; every other combination keeps it locked.
        if (((position.getKind() == 3)
                && (orderType == PortfolioOperation.SELL_LONG))
                || ((position.getKind() == 4)
                && (orderType == PortfolioOperation.BUY_SHORT))) {
            // rend le champ des frais modifiable
            crdFeesField.setEnabled(true);
            crdFeesField.setBackground(Color.WHITE);
        }

        stock = position.getStock();
        exchange = ExchangeRepository.getInstance().getExchange(stock.getExchangeId());

        // ratePanel gets the stock before its rate is read as the order's exposure.
        ratePanel.setStock(position.getStock());

        order.setExposure(ratePanel.getRate());

        nameLabel.setIcon(FlagIcons.getFlagIconForStock(stock));
        nameField.setText(position.getStock().getName());
        // Here lastQuoteLabel shows the name of the stock's segment.
        lastQuoteLabel.setText(SegmentCache.getInstance().getSegment(position.getStock().getSegmentId()).getNom());
        updateQuote(position);

        priceChangeLabel.setText(position.getStock().getDevise());

        refreshFields();

        srdLabel.setText("");

        refresh();

        // The currency from CurrencyDao labels the amount fields, while priceChangeLabel and
        // priceUnitLabel show the stock's own currency; updateCurrencyWarning is given both.
        String currency = new CurrencyDao().getCurrency();
        this.feesLabel.setText(currency);
        this.crdFeeValueLabel.setText(currency);
        this.taxLabel.setText(currency);
        this.totalLabel.setText(currency);
        this.balanceLabel.setText(currency);

        this.priceUnitLabel.setText(position.getStock().getDevise());

        this.closeValueField.setText(PriceFormats.getPercentOneDecimal().format(position.computeRealizedGain()));
        updateCurrencyWarning(position.getStock(), currency);

        this.priceUnitLabel.setVisible(true);
    }

    /**
     * Enter moves focus through referenceField, qtyField, priceField, feesField and taxField, and
     * crdFeesField also leads to taxField. The cancel and confirm checks sit outside the if-chain
     * and compare the action command to the localized labels, so they run for any event whose
     * command matches.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

        if (actionEvent.getSource() == referenceField) {

            // In this method only the reference and the tax are copied into the order.
            order.setLabel(referenceField.getText().trim());
            qtyField.requestFocus();

        } else if (actionEvent.getSource() == qtyField) {

            priceField.requestFocus();

            priceField.selectAll();

        } else if (actionEvent.getSource() == priceField) {

            feesField.requestFocus();

            feesField.selectAll();

        } else if (actionEvent.getSource() == feesField) {

            taxField.requestFocus();

            taxField.selectAll();

        } else if (actionEvent.getSource() == crdFeesField) {

            taxField.requestFocus();

            taxField.selectAll();

        } else if (actionEvent.getSource() == taxField) {

            double d_taxe = NumberParser.parseDouble(taxField.getText());
            order.setOtherFees(d_taxe);
            refreshFields();

        } else if (actionEvent.getActionCommand().equals("simul")) {
            // predit position modifie
            try {

                // A quantity that is zero or has the same sign as the position is refused; an
                // offsetting one must also not exceed the position's size, else the sell error is shown.
                if (order.getQuantity() * position.computeQuantity() < 0) {
                    // Example with a position of 10: -4 runs the simulation, -12 shows the sell
                    // error, and 5 or 0 show the buy error.
                    if (Math.abs(order.getQuantity()) <= Math.abs(position.computeQuantity())) {
                        this.onOpen();
                    } else {
                        JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmsell1"),
                                Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy4"),
                            Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                }


            } catch (Exception excep) {
                // Any exception is printed to standard output and the form is left as it was.
                System.out.println(excep.toString());
            }
        }

        if (actionEvent.getActionCommand().equals(Messages.getLocalizedString("verb.cancel"))) {
            resetForm();
            // After the form is reset, listeners receive a "simul" event, whereas confirming sends
            // "position".
            PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "simul", this);
        }
        if (actionEvent.getActionCommand().equals(Messages.getLocalizedString("verb.confirm"))) {
            this.onConfirm();
            dialog.dispose();
        }
    }

    /**
     * committed is set at the start and cleared if the date is refused, so it stays true only when
     * the trial trade has been added.
     */
    @Override
    protected void onOpen() {

        committed = true;

        order.setDate(this.currencyPicker.getDate());

        if (!PortfolioOperations.getInstance().adjustTransactionDate(position, order.getDate())) {
            JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy7"),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);

            committed = false;

            return;
        }

        // After a successful simulation the quantity, price, fee and rate inputs are locked and
        // simulate is disabled, leaving cancel and confirm as the next steps.
        cancelButton.setEnabled(true);
        confirmButton.setEnabled(true);
        simulateButton.setEnabled(false);

        qtyField.setEnabled(false);
        priceField.setEnabled(false);
        feesField.setEnabled(false);
        ratePanel.setRateEnabled(false);

        // The order is added to the position as a trial trade, so onClose reads quantity, cost and
        // gain from the position with the order included.
        position.addTrade(order);

        this.onClose();

    }

    /**
     * Redraws the first summary panel from the position, which at this point includes the trial
     * order.
     */
    @Override
    protected void onClose() {

        //-------------- Panneau 1 -------------------------------------------------------------------
        // maj quantité (LONG ou SHORT)
        double d_qty = position.computeQuantity();
        avgCostField.setText(PriceFormats.getUpToFiveDecimals().format(d_qty));

        // maj prix-revien
        if (d_qty != 0) {
            // A position whose quantity has reached zero shows no average cost.
            balanceField.setText(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost()));
        } else {
            balanceField.setText("");
        }
        // maj montant total
        profitField.setText(PriceFormats.getPercentOneDecimal().format(position.getTotalQuantity()));
        // devise
        currencyLabel.setText(currencyDao.getCurrency());
        // date de l'ordre
        openingQtyLabel.setText(PriceFormats.getMediumDate().format(order.getDate()));

        // profit-loss
        double d_gainPL = position.computeRealizedGain();
        closeProfitField.setText(PriceFormats.getPercentOneDecimal().format(d_gainPL));

        if (d_gainPL >= 0.0) {
            closeProfitField.setForeground(ColorPalette.getPositiveText());
        } else {
            closeProfitField.setForeground(Color.RED);
        }
        // fin maj Panneau 1 ---------------------------------------------------------------------
    }

    /**
     * The trial trade added by onOpen is removed before applyTransaction records the order, and
     * listeners then receive a "position" event; the caller disposes the dialog afterwards.
     */
    protected void onConfirm() {

        position.removeTrade(order);
        PortfolioOperations.getInstance().applyTransaction(portfolio, position, order);
        PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "position", this);

    }

}
