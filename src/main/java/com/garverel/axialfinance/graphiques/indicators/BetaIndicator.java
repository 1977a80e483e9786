/*
 * Computes a rolling beta of the chart's own closes against another stock's closes, that stock
 * being chosen by the "Code" parameter. fillBeta fetches that stock's ticks from the shared cache
 * and aligns them onto the chart's bar grid. Over the last "Periode" bars, each series is
 * detrended by its own least-squares line. Beta is the mean product of the two residual sets
 * divided by the other stock's mean squared residual.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

public class BetaIndicator extends BaseIndicator {

    public BetaIndicator() {
        this.code = "BETA";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1.0);
        param1.setNumber(10.0);
        Parameter param3 = new Parameter("param3", ParamType.STOCK);
        param3.setKey("Code");
        param3.setValue("15328");
        return new Parameter[]{param1, param3};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(true);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        priceData = chart.getTicks();

        long idValeur = param.getLong("Code");
        Stock stock = StockRepository.getInstance().getStockById(idValeur);
        int periode = param.getInt("Periode");

        // If no stock exists for this id, the series is emptied and the label shows (null) in
        // place of a name.
        if (stock != null) {
            fillBeta(stock, periode, chart);
            this.label = getLabel() + " (" + StockClassifier.getCountryCode(stock) + "-" + stock.getName()
                    + ", " + periode + " " + Messages.getLocalizedString("word.periods") + ")";
        } else {
            ticks.clear();
            this.label = getLabel() + " (null)";
        }
    }

    private void fillBeta(Stock stock, int periode, ChartPanel chart) {
        ticks.clear();

        if (priceData.size() == 0) {
            return;
        }

        StockTickCache cache = (StockTickCache) ContexteBourse.get("ParamStockRepository");
        List<Tick> paramTicks = cache.getDailyTicks(stock, chart.getPeriodicite());
        // Alignment gives paramTicksOffset the same indexing as priceData, which covariance and
        // variance rely on because they read both lists at the same index j.
        List<Tick> paramTicksOffset = TickResampler.alignToGrid(priceData, paramTicks, chart.getPeriodicite());

        for (int i = 0; i < priceData.size(); i++) {
            try {
                double cov = covariance(priceData.getTickList(chart.getPeriodicite()), paramTicksOffset, i, periode);
                double var = variance(paramTicksOffset, i, periode);
                ticks.add(cov / var);
            } catch (Exception e) {
                // Bars with i below periode - 1 reach negative window indexes, which the List
                // contract rejects with IndexOutOfBoundsException, so those bars get null. A zero
                // variance gives an infinite or NaN ratio rather than an exception.
                ticks.add(null);
            }
        }
    }

    /**
     * Population covariance (divided by periode) of the two series' residuals around their own
     * regression lines over indexes i - periode + 1 to i.
     */
    private double covariance(List<Tick> src1, List<Tick> src2, int i, int periode) {
        double sum = 0;

        double[] coeffs1 = regressionCoefficients(src1, i, periode);
        double[] coeffs2 = regressionCoefficients(src2, i, periode);
        for (int j = i - periode + 1; j <= i; j++)
            sum = sum + residual(src1, j, coeffs1) * residual(src2, j, coeffs2);

        return sum / periode;
    }

    /**
     * Mean squared residual of one series around its own line over the same window as covariance;
     * this is the denominator of beta.
     */
    private double variance(List<Tick> src, int i, int periode) {
        double sum = 0;
        double[] coeffs = regressionCoefficients(src, i, periode);

        for (int j = i - periode + 1; j <= i; j++) {
            double residu = residual(src, j, coeffs);
            sum = sum + residu * residu;
        }

        return sum / periode;
    }

    private double residual(List<Tick> src, int j, double[] coeffs) {
        // x is the absolute bar index j, not the position within the window, matching how
        // regressionCoefficients fits the line.
        return src.get(j).getClose() - coeffs[0] * j - coeffs[1];
    }

    /**
     * Least-squares fit of close against bar index. Example: periode 3, i 4, and closes 10, 12, 14
     * at j = 2, 3, 4 give denominator 3*29 - 81 = 6, slope (336 - 324) / 6 = 2 and intercept (1044
     * - 1008) / 6 = 6, so every residual is zero.
     */
    private double[] regressionCoefficients(List<Tick> src, int i, int periode) {
        double sum_x2 = 0, sum_y2 = 0, sum_x = 0, sum_xy = 0, sum_y = 0;
        double value;

        for (int j = i - periode + 1; j <= i; j++) {
            value = src.get(j).getClose();
            sum_x2 = sum_x2 + j * j;
            sum_x = sum_x + j;
            sum_xy = sum_xy + j * value;
            sum_y = sum_y + value;
            sum_y2 = sum_y2 + value * value;
        }

        // With periode 1 both numerator and denominator are zero, so slope and intercept come out
        // NaN rather than throwing.
        double b1 = (periode * sum_xy - sum_x * sum_y) / (periode * sum_x2 - sum_x * sum_x);
        double b0 = (sum_x2 * sum_y - sum_x * sum_xy) / (periode * sum_x2 - sum_x * sum_x);
        double ssr = (periode * sum_xy - sum_x * sum_y) * (periode * sum_xy - sum_x * sum_y)
                / (periode * sum_x2 - sum_x * sum_x)
                * (periode * sum_y2 - sum_y * sum_y);
        return new double[]{b1, b0, ssr};
    }
}
