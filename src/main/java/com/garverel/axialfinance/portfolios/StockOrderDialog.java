/*
 * Carries out the stock-specific part of the order workflow in AbstractOrderDialog, using fields
 * inherited from it. loadStock must run first: it creates the order, sets the stock and exchange,
 * and finds or creates the matching open position. The portfolio must already be set at that
 * point. actionPerformed moves focus with Enter from reference to quantity, price and fees, and
 * dispatches the commands. Simulate runs onOpen, which adds the order to the position, locks the
 * inputs and refreshes the results through onClose. Confirm runs onCancel, which takes the order
 * back out of the position, persists it through PortfolioOperations and then notifies the
 * PortfolioEventBus.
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
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Stock order entry dialog.
 */
public class StockOrderDialog extends AbstractOrderDialog {

    public StockOrderDialog(int pDirection) {
        super(pDirection);
    }

    /**
     * Resets the order and the position for pStock and fills every label; the actions below rely
     * on the fields set here.
     */
    public void loadStock(Stock pStock) {
        this.order = new PortfolioOperation();
        this.order.setKind(PortfolioOperation.SELL_SHORT);
        this.order.setStock(pStock);
        stock = pStock;
        exchange = ExchangeRepository.getInstance().getExchange(pStock.getExchangeId());
        ratePanel.setStock(pStock);
        // The exposure is read after ratePanel.setStock, so it reflects the newly loaded stock.
        this.order.setExposure(ratePanel.getRate());
        nameLabel.setIcon(FlagIcons.getFlagIconForStock(pStock));
        nameField.setText(pStock.getName());
        lastQuoteLabel.setText(SegmentCache.getInstance().getSegment(pStock.getSegmentId()).getNom());
        priceChangeLabel.setText(pStock.getDevise());
        coverButton.setVisible(true);
        refreshFields();
        // Looks up an open position of kind 4 for this stock in the portfolio; null means none
        // exists yet.
        position = PortfolioOperations.getInstance().findOpenPositionForStock((Portfolio2) portfolio, pStock, 4);
        if (position == null) {
            // pendingFlag later makes onCancel call openNewPosition instead of applyTransaction.
            pendingFlag = true;
            position = new Position2();
            position.setLots(portfolio.getId());
            position.setStock(pStock);
            position.setKind(4);
        }
        updateQuote(position);
        refresh();
        // Fees, total and balance use the account currency from CurrencyDao, while the price unit
        // uses the stock's own currency; both go to updateCurrencyWarning.
        String devise = new CurrencyDao().getCurrency();
        feesLabel.setText(devise);
        totalLabel.setText(devise);
        balanceLabel.setText(devise);
        priceUnitLabel.setText(pStock.getDevise());
        updateCurrencyWarning(pStock, devise);
        priceUnitLabel.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Enter in each input moves focus to the next one; the reference text is trimmed and
        // stored on the order.
        if (evt.getSource() == referenceField) {
            this.order.setLabel(referenceField.getText().trim());
            qtyField.requestFocus();
        } else if (evt.getSource() == qtyField) {
            priceField.requestFocus();
            priceField.selectAll();
        } else if (evt.getSource() == priceField) {
            feesField.requestFocus();
            feesField.selectAll();
        } else if (evt.getSource() == feesField) {
            // The fees are parsed and stored only when Enter is pressed in the fees field, and
            // then the totals are refreshed.
            double charge = NumberParser.parseDouble(feesField.getText());
            this.order.setBrokerage(charge);
            refreshFields();
        } else if (evt.getActionCommand().equals("simul")) {
            // Only a negative order quantity goes on to onOpen; zero or a positive value shows the
            // error message. An open position of kind 3 only triggers a warning before proceeding.
            if (this.order.getQuantity() < 0.0) {
                if (PortfolioOperations.getInstance().hasOpenPosition(this.portfolio, this.stock, 3)) {
                    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy6"),
                        Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
                }
                onOpen();
            } else {
                JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy4"),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        } else if (evt.getActionCommand().equals(Messages.getLocalizedString("verb.cancel"))) {
            resetForm();
        } else if (evt.getActionCommand().equals(Messages.getLocalizedString("verb.confirm"))) {
            // Confirm persists through onCancel and then closes the dialog.
            this.onCancel();
            dialog.dispose();
        } else if (evt.getSource() == coverButton) {
            // Opens a fresh margin popup; refreshAvailable must run before show so the field is
            // filled.
            MarginDialog md = new MarginDialog();
            md.refreshAvailable();
            md.show();
        }
    }

    @Override
    protected void onOpen() {
        this.committed = true;
        // The low-value check only warns; onOpen continues regardless.
        if (PortfolioOperations.getInstance().getPortfolioValue(this.portfolio) < this.order.getGrossUnitAmount()) {
            JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy3"),
                Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
        }
        // After a simulation only cancel and confirm stay usable, and the quantity, price, fees
        // and rate inputs are locked.
        cancelButton.setEnabled(true);
        confirmButton.setEnabled(true);
        simulateButton.setEnabled(false);
        qtyField.setEnabled(false);
        priceField.setEnabled(false);
        feesField.setEnabled(false);
        ratePanel.setRateEnabled(false);
        this.order.setDate(currencyPicker.getDate());
        // The order is added to the in-memory position before onClose reads the position's
        // figures.
        position.addTrade(this.order);
        onClose();
    }

    @Override
    protected void onClose() {
        avgCostField.setText(PriceFormats.getUpToFiveDecimals().format(position.computeQuantity()));
        balanceField.setText(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost()));
        profitField.setText(PriceFormats.getPercentOneDecimal().format(position.getTotalQuantity()));
        currencyLabel.setText(currencyDao.getCurrency());
        openingQtyLabel.setText(PriceFormats.getMediumDate().format(this.order.getDate()));
        // The unrealized gain sets the colour: zero or more uses the positive colour, and a
        // negative value uses red.
        double realized = position.computeUnrealizedGain();
        closeProfitField.setText(PriceFormats.getPercentOneDecimal().format(realized));
        if (realized >= 0.0) {
            closeProfitField.setForeground(ColorPalette.getPositiveText());
        } else {
            closeProfitField.setForeground(Color.RED);
        }
    }

    @Override
    protected void onCancel() {
        // The order added in onOpen is removed from the position before it is passed on to be
        // persisted.
        position.removeTrade(this.order);
        if (this.pendingFlag) {
            PortfolioOperations.getInstance().openNewPosition(this.portfolio, this.stock, this.order);
        } else {
            PortfolioOperations.getInstance().applyTransaction(this.portfolio, position, this.order);
        }
        // Listeners receive the portfolio, the "position" tag and this dialog as the source.
        PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "position", this);
    }
}
