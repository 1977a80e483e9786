/*
 * Shows the details of one selected portfolio position: a titled grid of labels on top and a
 * PortfolioChartPanel filling the rest. setPosition fills each label from the Position2's computed
 * quantity, average cost, quotes, open and closed profit and first date, then passes the position
 * to the chart. refreshQuotes and refreshValues later rewrite only the quote and open-profit
 * labels, and clearFields blanks the grid and resets the chart. The last position given to
 * setPosition is kept in a field that refreshValues reads.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.chart.PortfolioChartPanel;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PositionDetailPanel extends JPanel {

    /**
     * Set by setPosition even when that call returns early, and nulled by clearFields;
     * refreshValues computes from it.
     */
    private Position2 position;
    private PortfolioChartPanel chart;
    private JLabel nameLabel, iconLabel, segmentLabel, quantityValue, baseCurrencyValue, avgCostValue, firstDateValue, actionLabel, lastQuoteValue, stockCurrencyLabel,
            lastPriceDateValue, closeProfitCurrency, closeProfitValue, closeProfitPercent, openProfitValue, openProfitPercent, openProfitCurrency;


    public PositionDetailPanel() {

        // Six columns: a leading spacer, a right-aligned caption, a right-aligned value, then two
        // left-aligned columns and a trailing spacer. These match the wrap 6 constraint, so each
        // row of six cells starts a new line.
        String topLayout = "[][right]5[right]10[left]5[left][]";
        String layoutConstraints = "ins 0, wrap 6, fillx, center";
        setLayout(new BorderLayout());

        JPanel labelsPanel = new JPanel(new MigLayout(layoutConstraints, topLayout, "[]5[]2[]2[]2[]"));
        labelsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.selectposit")));

        // Read once here for the two profit currency labels; refreshValues rewrites them later.
        String baseCurrency = new CurrencyDao().getCurrency();

        // Ligne 1. 
        labelsPanel.add(new JLabel());
        // The empty label added just before this fills the spacer column, and each row below
        // starts the same way.
        iconLabel = new JLabel();
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        labelsPanel.add(iconLabel);
        nameLabel = new JLabel();
        nameLabel.setFont(FontFactory.getTitleFont());
        labelsPanel.add(nameLabel, "left, span 2");
        segmentLabel = new JLabel();
        segmentLabel.setForeground(new Color(10, 10, 124));
        labelsPanel.add(segmentLabel);
        labelsPanel.add(new JLabel());

        // Ligne 2. 
        labelsPanel.add(new JLabel());
        labelsPanel.add(new JLabel(Messages.getLocalizedString("word.qty")));
        quantityValue = new JLabel();
        // Caps the quantity cell at 100 pixels wide.
        labelsPanel.add(quantityValue, "width ::100");
        labelsPanel.add(new JLabel());
        firstDateValue = new JLabel();
        labelsPanel.add(firstDateValue);
        labelsPanel.add(new JLabel());

        // Ligne 3. 
        labelsPanel.add(new JLabel());
        labelsPanel.add(new JLabel(Messages.getLocalizedString("lib.avgcostprice")));
        avgCostValue = new JLabel();
        labelsPanel.add(avgCostValue);
        baseCurrencyValue = new JLabel();
        labelsPanel.add(baseCurrencyValue);
        actionLabel = new JLabel();
        actionLabel.setForeground(Color.red);
        labelsPanel.add(actionLabel);
        labelsPanel.add(new JLabel());

        // Ligne 4. 
        labelsPanel.add(new JLabel());
        labelsPanel.add(new JLabel(Messages.getLocalizedString("lib.lastquote")));
        lastQuoteValue = new JLabel();
        lastQuoteValue.setHorizontalAlignment(SwingConstants.RIGHT);
        labelsPanel.add(lastQuoteValue);
        stockCurrencyLabel = new JLabel();
        labelsPanel.add(stockCurrencyLabel);
        lastPriceDateValue = new JLabel();
        labelsPanel.add(lastPriceDateValue);
        labelsPanel.add(new JLabel());

        // Ligne 5. 
        labelsPanel.add(new JLabel());
        labelsPanel.add(new JLabel(Messages.getLocalizedString("lib.closeprofit")));
        closeProfitValue = new JLabel();
        labelsPanel.add(closeProfitValue);
        closeProfitCurrency = new JLabel(baseCurrency);
        // split 2 lets the currency and the percent label share one cell, so this row closes with
        // an explicit wrap instead of by filling six cells.
        labelsPanel.add(closeProfitCurrency, "split 2");
        closeProfitPercent = new JLabel();
        closeProfitPercent.setFont(FontFactory.getDetailFont());
        // The sgx w2 size group gives both percent labels the same width, so the closed and open
        // percentages line up.
        labelsPanel.add(closeProfitPercent, "gapleft 30, sgx w2, right, wrap");

        // Ligne 6. 
        labelsPanel.add(new JLabel());
        labelsPanel.add(new JLabel(Messages.getLocalizedString("lib.openprofit")));
        openProfitValue = new JLabel();
        labelsPanel.add(openProfitValue);
        openProfitCurrency = new JLabel(baseCurrency);
        labelsPanel.add(openProfitCurrency, "split 2");
        openProfitPercent = new JLabel();
        openProfitPercent.setFont(FontFactory.getDetailFont());
        labelsPanel.add(openProfitPercent, "gapleft 30, sgx w2, right");
        labelsPanel.add(new JLabel());

        add(labelsPanel, BorderLayout.NORTH);

        chart = new PortfolioChartPanel();
        chart.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("word.graphic")));
        add(chart, BorderLayout.CENTER);
    }

    /**
     * The early return on a missing position or stock still stores pos, so the labels keep the
     * previous position's text while the field already refers to the new one.
     */
    public void setPosition(Position2 pos) {
        position = pos;
        if (pos == null || pos.getStock() == null) {
            return;
        }
        nameLabel.setText(pos.getStock().getName() + " (" + pos.getStock().getMnemo() + ")");
        Segment seg = SegmentCache.getInstance().getSegment(pos.getStock().getSegmentId());
        segmentLabel.setText(seg.getNom());
        iconLabel.setIcon(FlagIcons.getFlagIconForStock(pos.getStock()));
        String seccurrency = pos.getStock().getDevise();
        quantityValue.setText(PriceFormats.getUpToFiveDecimals().format(pos.computeQuantity()));
        lastQuoteValue.setText(PriceFormats.formatForStock(pos.getStock()).format(pos.getLastPrice()));
        stockCurrencyLabel.setText(seccurrency);

        // Only the last-price date is guarded; if formatting it fails, that label keeps its
        // previous text and the rest of the panel is still filled.
        try {
            lastPriceDateValue.setText(PriceFormats.getMediumDate().format(pos.getLastPriceDate()));
        } catch (Exception e) {
        }

        avgCostValue.setText(PriceFormats.formatForStock(pos.getStock()).format(pos.computeAverageCost()));
        baseCurrencyValue.setText(new CurrencyDao().getCurrency());

        // ACT is true only when the stock's exchange has id 1 and its segment type is
        // SegmentType.ACT; it chooses between the specific liquidation or reported labels and the
        // plain buy or sell words below.
        boolean ACT = pos.getStock().getExchange().getId() == 1 && SegmentType.ACT.equals(pos.getStock().getSegment().getType());
        // Cases are tried in order on the position kind and its last trade kind. Any combination
        // not matched, including kind 4 with a last trade other than the three short kinds named,
        // clears the label.
        if (pos.getKind() == 2) {
            actionLabel.setText(PortfolioOperation.getOperationLabel(1, pos.getStock()));
        } else if (pos.getKind() == 3 && pos.getLastTradeKind() != PortfolioOperation.REPORTED_LONG) {
            if (ACT) {
                actionLabel.setText(Messages.getLocalizedString("lib.liquidlong"));
            } else {
                actionLabel.setText(Messages.getLocalizedString("word.buy"));
            }
        } else if (pos.getKind() == 3 && pos.getLastTradeKind() == PortfolioOperation.REPORTED_LONG) {
            if (ACT) {
                actionLabel.setText(Messages.getLocalizedString("lib.longreported"));
            } else {
                actionLabel.setText(Messages.getLocalizedString("word.buy"));
            }
        } else if (pos.getKind() == 4 && (pos.getLastTradeKind() == PortfolioOperation.SELL_SHORT || pos.getLastTradeKind() == PortfolioOperation.LIQUIDATE_SHORT)) {
            if (ACT) {
                actionLabel.setText(Messages.getLocalizedString("lib.liquidshort"));
            } else {
                actionLabel.setText(Messages.getLocalizedString("word.sell"));
            }
        } else if (pos.getKind() == 4 && pos.getLastTradeKind() == PortfolioOperation.REPORTED_SHORT) {
            if (ACT) {
                actionLabel.setText(Messages.getLocalizedString("lib.shortreported"));
            } else {
                actionLabel.setText(Messages.getLocalizedString("word.sell"));
            }
        } else {
            actionLabel.setText("");
        }

        // Zero or more is shown in the positive colour and anything below zero in red; the percent
        // label follows the sign of the amount, not of its own ratio.
        double totalgain = pos.computeUnrealizedGain();
        openProfitValue.setText(PriceFormats.getPercentOneDecimal().format(totalgain));
        double ratio1 = pos.computeReturnRatio();
        openProfitPercent.setText(PriceFormats.getPercent().format(ratio1));
        if (totalgain >= 0) {
            openProfitValue.setForeground(ColorPalette.getPositiveText());
            openProfitPercent.setForeground(ColorPalette.getPositiveText());
        } else {
            openProfitValue.setForeground(Color.RED);
            openProfitPercent.setForeground(Color.RED);
        }

        // computeGainAndRatio is called twice, once for the gain at index 0 and once for the ratio
        // at index 1.
        double gain = pos.computeGainAndRatio()[0];
        closeProfitValue.setText(PriceFormats.getPercentOneDecimal().format(gain));
        double ratio2 = pos.computeGainAndRatio()[1];
        // An infinite or NaN ratio leaves the percent label blank, while the gain amount is still
        // shown.
        if (Double.isInfinite(ratio2) || Double.isNaN(ratio2)) {
            closeProfitPercent.setText("");
        } else {
            closeProfitPercent.setText(PriceFormats.getPercent().format(ratio2));
        }
        if (gain >= 0) {
            closeProfitValue.setForeground(ColorPalette.getPositiveText());
            closeProfitPercent.setForeground(ColorPalette.getPositiveText());
        } else {
            closeProfitValue.setForeground(Color.RED);
            closeProfitPercent.setForeground(Color.RED);
        }

        firstDateValue.setText(PriceFormats.getMediumDate().format(pos.getFirstDate()));

        chart.setPortfolio(pos);
    }

    public void refreshStock(Stock stock, ResSup resolution, Object period) {
        chart.refreshStock(stock, resolution, period);
    }

    /**
     * Rereads the base currency into both profit currency labels with two leading spaces, then
     * recomputes open profit from the stored position without changing colours. With no stored
     * position the computation throws, the exception is dropped and the previous values stay.
     */
    public void refreshValues() {
        String baseCurrency = "" + new CurrencyDao().getCurrency();
        openProfitCurrency.setText("  " + baseCurrency);
        closeProfitCurrency.setText("  " + baseCurrency);

        try {
            double opengain = position.computeUnrealizedGain();
            openProfitValue.setText(PriceFormats.getPercentOneDecimal().format(opengain));
            double ratio2 = position.computeReturnRatio();
            openProfitPercent.setText(PriceFormats.getPercent().format(ratio2));
        } catch (Exception e) {
        }
    }

    /**
     * Clearing position means a later refreshValues leaves the profit labels as they are. The
     * last-quote label ends up showing a formatted zero instead of being blank.
     */
    public void clearFields() {
        position = null;
        nameLabel.setText("");
        quantityValue.setText("");
        segmentLabel.setText("");
        firstDateValue.setText("");
        iconLabel.setText("");
        avgCostValue.setText("");
        lastQuoteValue.setText("");
        stockCurrencyLabel.setText("");
        lastPriceDateValue.setText("");
        baseCurrencyValue.setText("");
        actionLabel.setText("");
        lastQuoteValue.setText(PriceFormats.getPercentOneDecimal().format(0));
        openProfitValue.setText("");
        openProfitPercent.setText("");
        openProfitValue.setForeground(Color.black);
        closeProfitValue.setText("");
        closeProfitValue.setForeground(Color.black);
        chart.reset();
    }

    /**
     * Uses the position passed in, not the stored field, and repeats setPosition's open-profit
     * formatting and colour rule; quantity, costs and closed profit are left unchanged.
     */
    public void refreshQuotes(Position2 pos) {
        lastQuoteValue.setText(PriceFormats.formatForStock(pos.getStock()).format(pos.getLastPrice()));
        lastPriceDateValue.setText(PriceFormats.getMediumDate().format(pos.getLastPriceDate()));

        double totalgain = pos.computeUnrealizedGain();
        openProfitValue.setText(PriceFormats.getPercentOneDecimal().format(totalgain));
        double ratio1 = pos.computeReturnRatio();
        openProfitPercent.setText(PriceFormats.getPercent().format(ratio1));
        if (totalgain >= 0) {
            openProfitValue.setForeground(ColorPalette.getPositiveText());
            openProfitPercent.setForeground(ColorPalette.getPositiveText());
        } else {
            openProfitValue.setForeground(Color.RED);
            openProfitPercent.setForeground(Color.RED);
        }
    }
    
    /**
     * Delegates to the chart; the labels are not touched.
     */
    public void resetChartScale(){
    chart.resetScale();
    }
}
