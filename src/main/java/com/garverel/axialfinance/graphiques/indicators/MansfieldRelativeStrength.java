/*
 * Plots how the chart's instrument performs against a second stock chosen by the Code parameter.
 * Each bar's close is divided by the comparison stock's close at the same index, giving a ratio.
 * That ratio is averaged over Periode bars, and the stored value is ten times the ratio's relative
 * distance from its average. The comparison stock is fetched from the repository only when its
 * code changes, but its ticks are reloaded on every calculation.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.awt.Graphics2D;
import java.util.List;

public class MansfieldRelativeStrength extends StockComparisonSeries {
    public MansfieldRelativeStrength() {
        code = "MRS";
        seriesData = new List[] {ticks};
        color = GraphColorPalette.getDefaultContrastColor();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1);
        param1.setNumber(52.0);
        Parameter param2 = new Parameter("param3", ParamType.STOCK);
        param2.setKey("Code");
        param2.setValue(String.valueOf(15328));
        return new Parameter[] {param1, param2};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_BI, this.getDefaultColor(), getLineWidth(),
                        LineStyle.DASH0),
        };
    }

    @Override
    public ChartType[] getLineTypes(int p) {
        return new ChartType[] {
                ChartType.LINE_UNI, ChartType.MOUNTAIN_UNI, ChartType.MOUNTAIN_BI,
        };
    }

    @Override
    public void paintAt(ChartPanel chartPanel, Graphics2D g2d, Parametres param, int dashPeriod, GraphIndicatorFormat plotSettings1) {
        super.paintAt(chartPanel, g2d, param, dashPeriod, plotSettings1);
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        // Empties ticks before a full run from bar 0, so no values from an earlier comparison
        // stock or period survive.
        ticks.clear();
        calculateFrom(chart, param, 0);
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        // With no bars, it returns before touching the stock, the label or ticks.
        if (priceData.size() == 0) {
            return;
        }
        frameId = chart.getId();
        stockCode = param.getLong("Code");
        timeFrame = chart.getDuration();
        periodicity = chart.getPeriodicite();
        int periods = param.getInt("Periode");
        // Looks up the stock again only when none is held yet or the requested code differs from
        // the held one, so repeated calculations on the same code reuse it.
        if (stock == null || this.stockCode != stock.getId()) {
            this.stock = StockRepository.getInstance().getStockById(this.stockCode);
        }
        stockTicks = loadStockTicks(stock);
        // Set label
        label = getLabel() + "  " + periods + " " + Messages.getLocalizedString("word.periods") + "  (" + getStockTitle()
                + ")";
        resetTicks();
        // Pairs the two instruments by list position, not by date, so bar i of the chart is
        // divided by tick i of the comparison stock.
        CachedSeries rapport = new CachedSeries(i -> {
            Tick t = stockTicks.get(i);
            return priceData.getTick(i).getClose() / t.getClose();
        });
        SimpleMovingAverage moy = new SimpleMovingAverage(rapport, periods);
        // With a ratio of 1.1 and an average ratio of 1.0, the value is 10 × (1.1 / 1.0 − 1) =
        // 1.0. A ratio below its average gives a negative value.
        Series mrs = dashPeriod -> 10.0 * (rapport.valueAt(dashPeriod) / moy.valueAt(dashPeriod) - 1.0);
        for (int i = startIndex; i < priceData.size(); i++) {
            // Any exception at a bar, such as a missing comparison tick, stores null there and the
            // loop moves on.
            try {
                this.ticks.set(i, mrs.valueAt(i));
            } catch (Exception ex) {
                if (i >= 0 && i < this.ticks.size()) {
                    this.ticks.set(i, null);
                }
            }
        }
    }
}
