/*
 * Closes out a long position in one of two ways, chosen by radio buttons. One liquidates shares
 * and opens a BUY_CASH position for them again; the other records a REPORTED_LONG operation dated
 * on the first of the next month. Each radio builds a fresh PortfolioOperation in the inherited
 * portfolioContext, focus-lost handlers parse the edited fields into it, and onOpen redraws the
 * liquidation section while onCancel redraws the report section. The confirm button validates the
 * context and calls submitLiquidation or submitReport, which apply the operations through
 * PortfolioOperations and announce the change on PortfolioEventBus.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;

public class TradeOrderPanel extends PositionOrderDialog {

    public TradeOrderPanel(Position2 pos) {
        super(pos);
        // Reuses the inherited labels: the caption becomes the order-quantity text and
        // lastQuoteLabel shows the held quantity.
        openSharesLabel.setText(Messages.getLocalizedString("lib.orderqty"));
        lastQuoteLabel.setText("" + PriceFormats.getUpToFiveDecimals().format(pos.computeQuantity()));
        avgCostLabel.setText(Messages.getLocalizedString("lib.avgcostprice"));
        avgCostValue.setText(PriceFormats.getPercentUpToTwoDecimals().format(pos.computeAverageCost()));
        // The amount due is average cost times quantity; for example, 40 shares at 12.5 give 500.
        double du = pos.computeAverageCost() * pos.computeQuantity();
        dueAmountValue.setText(PriceFormats.getPercentOneDecimal().format(du));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == liqSharesRadio) {
            // Liquidation starts from the whole holding at average cost with all fees at zero; a
            // holding of 40 is stored as -40, and onOpen shows it back as 40.
            portfolioContext = new PortfolioOperation();
            portfolioContext.setKind(PortfolioOperation.LIQUIDATE_LONG);
            portfolioContext.setQuantity(-position.computeQuantity());  // must be a negative value
            portfolioContext.setPrice(position.computeAverageCost());
            portfolioContext.setBrokerage(0);
            portfolioContext.setTax(0);
            portfolioContext.setStampDuty(0);
            portfolioContext.setOtherFees(0);
            portfolioContext.setExposure(stockPrice);

            clearFields();
            liquidQtyField.setEnabled(true);
            crdFeesField.setEnabled(true);
            onOpen();
            liquidQtyField.requestFocus();
            liquidQtyField.selectAll();
        } else if (e.getSource() == reportSharesRadio) {
            // Report mode stores the quantity as a positive number and the price as zero, so
            // confirm is refused until a clear price above zero has been entered.
            portfolioContext = new PortfolioOperation();
            portfolioContext.setKind(PortfolioOperation.REPORT_LONG);
            portfolioContext.setQuantity(position.computeQuantity());
            portfolioContext.setPrice(0);
            portfolioContext.setBrokerage(0);
            portfolioContext.setTax(0);
            portfolioContext.setStampDuty(0);
            portfolioContext.setOtherFees(0);
            portfolioContext.setExposure(stockPrice);

            resetOrderFields();
            clearPriceField.setEnabled(true);
            crdFeesReportField.setEnabled(true);
            frwdFeesField.setEnabled(true);
            onCancel();
            clearPriceField.requestFocus();
            clearPriceField.selectAll();
        } else if (e.getSource() == liquidQtyField) {
            crdFeesField.requestFocus();
        } else if (e.getSource() == crdFeesField) {
            liquidQtyField.requestFocus();
        } else if (e.getSource() == clearPriceField) {
            crdFeesReportField.requestFocus();
        } else if (e.getSource() == crdFeesReportField) {
            frwdFeesField.requestFocus();
        } else if (e.getSource() == frwdFeesField) {
            clearPriceField.requestFocus();
        } else if (e.getSource() == confirmButton) {
            if (liqSharesRadio.isSelected()) {
                // The stored quantity is negative, so negating it gives the shares to sell. With a
                // holding of 40, an entry of 50 or 0 is rejected, while 30 passes with a warning
                // that 10 remain.
                double sellQty = -portfolioContext.getQuantity();
                double currentQty = position.computeQuantity();
                if (sellQty <= 0 || sellQty > currentQty) {
                    JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy4"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (sellQty < currentQty) {
                    // not an error message, but an advice
                    // Partielle liquidation.
                    double solde = currentQty - sellQty;
                    JOptionPane.showMessageDialog(dialogFrame, Messages.format("mes.frmliquid1", PriceFormats.getUpToFiveDecimals().format(solde)),
                            Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
                }
                // A zero total asks for confirmation first; the yes answer has the same value as
                // OK_OPTION, so only yes proceeds. submitLiquidation disposes the dialog itself.
                if (portfolioContext.getTotal() == 0) {
                    int choice = JOptionPane.showConfirmDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid2"), Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.OK_OPTION) {
                        submitLiquidation();
                    }
                } else {
                    submitLiquidation();
                }
            } else if (reportSharesRadio.isSelected()) {
                if (portfolioContext.getPrice() <= 0) {
                    JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid3"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // In report mode the dialog is disposed here after submitReport returns.
                    if (portfolioContext.getTotal() == 0) {
                        int choice = JOptionPane.showConfirmDialog(dialogFrame, Messages.getLocalizedString("mes.frmliquid2"), Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.OK_OPTION) {
                            submitReport();
                            dialogFrame.dispose();
                        }
                    } else {
                        submitReport();
                        dialogFrame.dispose();
                    }
                }
            }
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Each field is parsed into the context and its section redrawn; liquidQtyField's entry is
        // negated so the context keeps selling quantities negative.
        if (e.getSource() == rebuyPriceField) {
            portfolioContext.setPrice(NumberParser.parseDouble(rebuyPriceField.getText()));
            onOpen();
        } else if (e.getSource() == liquidQtyField) {
            portfolioContext.setQuantity(-NumberParser.parseDouble(liquidQtyField.getText()));
            onOpen();
        } else if (e.getSource() == crdFeesField) {
            portfolioContext.setTax(NumberParser.parseDouble(crdFeesField.getText()));
            onOpen();
        } else if (e.getSource() == clearPriceField) {
            // The report fields recompute the accrual as quantity times the gap between the clear
            // price and average cost, minus getTotal(). For example, 40 shares at price 15 with
            // average cost 12.5 and a total of 3 give 40 × 2.5 − 3 = 97.
            portfolioContext.setPrice(NumberParser.parseDouble(clearPriceField.getText()));
            double priceDiff = portfolioContext.getPrice() - position.computeAverageCost();
            double cash = portfolioContext.getQuantity() * priceDiff - portfolioContext.getTotal();
            portfolioContext.setAccrual(cash);
            onCancel();
        } else if (e.getSource() == crdFeesReportField) {
            portfolioContext.setTax(NumberParser.parseDouble(crdFeesReportField.getText()));
            double priceDiff = portfolioContext.getPrice() - position.computeAverageCost();
            double cash = portfolioContext.getQuantity() * priceDiff - portfolioContext.getTotal();
            portfolioContext.setAccrual(cash);
            onCancel();
        } else if (e.getSource() == frwdFeesField) {
            portfolioContext.setStampDuty(NumberParser.parseDouble(frwdFeesField.getText()));
            double priceDiff = portfolioContext.getPrice() - position.computeAverageCost();
            double cash = portfolioContext.getQuantity() * priceDiff - portfolioContext.getTotal();
            portfolioContext.setAccrual(cash);
            onCancel();
        }
    }

    @Override
    protected void onOpen() {
        liquidQtyField.setText(PriceFormats.getUpToFiveDecimals().format(-portfolioContext.getQuantity()));
        crdFeesField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getTax()));
        totalAmountValue.setText(PriceFormats.getPercentOneDecimal().format(-portfolioContext.getGrossUnitAmount()));

        double lastQuote = LastTickCache.getInstance().getClose(position.getStock());
        // The estimated profit uses the cached last close. The stored quantity is negated back to
        // the sold amount, so a quote above average cost makes the first term positive.
        double profit = -portfolioContext.getQuantity() * (lastQuote - position.computeAverageCost()) - portfolioContext.getTotal();
        // For example, with -40 stored, a close of 14, average cost 12.5 and a total of 3, profit
        // is 40 × 1.5 − 3 = 57 and is shown in the positive colour.
        profitValue.setText(PriceFormats.getPercentOneDecimal().format(profit));
        if (profit >= 0) {
            profitValue.setForeground(ColorPalette.getPositiveText());
        } else {
            profitValue.setForeground(Color.RED);
        }
    }

    @Override
    protected void onCancel() {
        // Redraws the report section from the context; the price gap and the accrual are each
        // coloured positive at zero or above and red below.
        clearPriceField.setText(PriceFormats.getPercentUpToTwoDecimals().format(portfolioContext.getPrice()));

        double priceDiff = portfolioContext.getPrice() - position.computeAverageCost();
        if (priceDiff >= 0) {
            reportPriceCartValue.setForeground(ColorPalette.getPositiveText());
        } else {
            reportPriceCartValue.setForeground(Color.RED);
        }
        reportPriceCartValue.setText(PriceFormats.getPercentUpToTwoDecimals().format(priceDiff));
        reportQtyValue.setText(PriceFormats.getUpToFiveDecimals().format(portfolioContext.getQuantity()));
        crdFeesReportField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getTax()));
        frwdFeesField.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getStampDuty()));
        if (portfolioContext.getAccrual() >= 0) {
            cashCartValue.setForeground(ColorPalette.getPositiveText());
        } else {
            cashCartValue.setForeground(Color.RED);
        }
        cashCartValue.setText(PriceFormats.getPercentOneDecimal().format(portfolioContext.getAccrual()));
    }

    private void submitLiquidation() {
        // A cash shortfall only warns and the liquidation still goes ahead; a date rejected by
        // adjustTransactionDate is the one check here that stops it.
        if (portfolio.getCash() < -portfolioContext.getGrossUnitAmount()) {
            JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy2"), Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
        }
        portfolioContext.setDate(dateOrderBox.getDate());
        if (!PortfolioOperations.getInstance().adjustTransactionDate(position, portfolioContext.getDate())) {
            JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy7"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        PortfolioOperations.getInstance().applyTransaction(portfolio, position, portfolioContext);
        // re-open the liquidated quantity at a price adjusted by the fees
        double price = position.computeAverageCost() - portfolioContext.getTotal() / portfolioContext.getQuantity();
        PortfolioOperation buy = new PortfolioOperation();
        buy.setKind(PortfolioOperation.BUY_CASH);
        buy.setDate(portfolioContext.getDate());
        // The re-buy quantity is the positive number of shares sold.
        buy.setQuantity(-portfolioContext.getQuantity());
        buy.setPrice(price);
        buy.setBrokerage(0);
        buy.setExposure(stockPrice);
        PortfolioOperations.getInstance().openNewPosition(portfolio, position.getStock(), buy);
        
        PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio, "position", this);
        
        dialogFrame.dispose();
    }

    private void submitReport() {
        // The date is checked before the context is touched, so a rejected date leaves the
        // operation unchanged.
        if (!PortfolioOperations.getInstance().adjustTransactionDate(position, dateOrderBox.getDate())) {
            JOptionPane.showMessageDialog(dialogFrame, Messages.getLocalizedString("mes.frmbuy7"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        portfolioContext.setDate(dateOrderBox.getDate());
        // The context's positive quantity is flipped negative for the outgoing operation. It is
        // negated again below, so the REPORTED_LONG entry carries the same number of shares as a
        // positive quantity, at the clear price.
        portfolioContext.setQuantity(-portfolioContext.getQuantity());
        PortfolioOperations.getInstance().applyTransaction(portfolio, position, portfolioContext);

        PortfolioOperation report = new PortfolioOperation();
        report.setDate(firstOfNextMonth(dateOrderBox.getDate()));
        report.setKind(PortfolioOperation.REPORTED_LONG);
        report.setQuantity(-portfolioContext.getQuantity());
        report.setPrice(portfolioContext.getPrice());
        report.setBrokerage(0);
        report.setExposure(stockPrice);
        PortfolioOperations.getInstance().applyTransaction(portfolio, position, report);
        
        PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio, "position", this);
    }
}
