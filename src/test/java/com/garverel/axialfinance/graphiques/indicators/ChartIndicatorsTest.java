/*
 * Fetches indicators from the registry component and wraps each one in an IndicatorWrapper. It
 * overrides their default parameters, runs them on a chart of one-minute bars and compares every
 * output series with values worked out by hand in the test. The static setup has to run first: it
 * points the context at a temporary folder, builds the component manager, installs the registry as
 * the indicator view factory and puts the parameter repository in the context. The registry and
 * the colour palette are shared statics, so a test that adds an indicator or changes the
 * background restores it in a finally block. A few tests also draw into images to check painted
 * colours against the chart background.
 */
package com.garverel.axialfinance.graphiques.indicators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.graphiques.drawing.AxisLabels;
import com.garverel.axialfinance.graphiques.renderers.CandleRenderer;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.MarketSchedule;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chart indicators as a chart shows them: looked up by code in the registry named by the conf key
 * indicateur.ViewFactory, wrapped, given parameters and computed on a chart's bars. Expected values
 * are worked out by hand from the bars.
 */
class ChartIndicatorsTest {

    @TempDir
    static Path dataFolder;

    /**
     * Filled once in setup and shared by every test; one test adds an entry and removes it again
     * by code.
     */
    private static GraphRegistry registry;

    @BeforeAll
    static void startProgramComponents() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // The cast holds only when conf.properties maps that key to a GraphRegistry; otherwise
        // setup fails with ClassCastException and every test fails with it.
        registry = (GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory");
        ContexteBourse.setIndicateurViewFactory(registry);
        // As the graph screen does when it is built.
        ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
    }

    /** A chart whose bars are the given rows of open, high, low, close, volume. */
    private static ChartPanel chart(double[]... bars) {
        List<Tick> ticks = new ArrayList<>();
        // Bars start at a fixed instant and advance one minute each, matching the one-minute
        // periodicity the chart is given.
        long t = 1_600_000_000_000L;
        for (double[] b : bars) {
            // Each row is read as open, high, low, close and volume, with the volume truncated to
            // a long.
            ticks.add(new Tick(new Date(t), b[0], b[1], b[2], b[3], (long) b[4]));
            t += 60_000;
        }
        ChartPanel chart = new ChartPanel();
        chart.setPeriodicite(Periodicite.UNE_MINUTE);
        chart.getTicks().getHistory().storeTicks(ticks, Periodicite.UNE_MINUTE);
        chart.getTicks().loadHistory(Periodicite.UNE_MINUTE);
        return chart;
    }

    /** A chart of closes only: open, high and low equal the close, volume 1000. */
    private static ChartPanel closes(double... closes) {
        double[][] bars = new double[closes.length][];
        for (int i = 0; i < closes.length; i++) {
            bars[i] = new double[] {closes[i], closes[i], closes[i], closes[i], 1000};
        }
        return chart(bars);
    }

    /** The indicator of that code, computed on the chart with its defaults overridden. */
    private static IndicatorWrapper compute(String code, ChartPanel chart, Object... keysAndValues) {
        // create gives an indicator for the code, and a null means the code is unknown, which
        // fails the test with the code as its message.
        Indicator indicator = registry.create(code);
        assertNotNull(indicator, code);
        return compute(indicator, chart, keysAndValues);
    }

    private static IndicatorWrapper compute(Indicator indicator, ChartPanel chart, Object... keysAndValues) {
        IndicatorWrapper graph = new IndicatorWrapper(indicator);
        // Starts from every parameter's default and overwrites only the keys given, read as
        // alternating name and value. An odd count throws ArrayIndexOutOfBoundsException on the
        // missing value, and a name that is not a String throws ClassCastException.
        Parametres values = IndicatorParams.defaultValues(graph.getParameters());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The same values are stored on the wrapper and passed to calculate, so labels and titles
        // read the parameters the computation used.
        graph.setParamValues(values);
        graph.calculate(chart, values);
        return graph;
    }

    private static void assertLine(Double[] expected, List<?> actual) {
        // Sizes must match; a null expected entry requires null at that bar (no value yet), and
        // any other entry must match within 1e-9.
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] == null) {
                assertNull(actual.get(i), "bar " + i);
            } else {
                assertEquals(expected[i], ((Number) actual.get(i)).doubleValue(), 1e-9, "bar " + i);
            }
        }
    }

    private static List<?> line(IndicatorWrapper graph, int n) {
        // Indicators with several lines keep one list per line, and the tests pick a line by its
        // index in that array.
        return graph.getIndicator().getSeries()[n];
    }

    /**
     * The exponential average of the charts at bar i: weights 1, 1 - a, (1 - a)^2... (a = 2 / (period
     * + 1)) over the last 5 x period bars that exist, divided by the sum of the weights.
     */
    private static double ema(double[] x, int i, int period) {
        // With period 2, a = 2/3 and the weights run 1, 1/3, 1/9, and so on. At bar 1 of closes 10
        // and 11 the value is (11 + 10/3) / (4/3) = 10.75.
        double a = 2.0 / (period + 1);
        double w = 1;
        double sum = 0;
        double weights = 0;
        // Stops after 5 x period terms or at bar 0, whichever comes first, so the first bars
        // average over fewer values.
        for (int k = 0; k < 5 * period && i - k >= 0; k++) {
            sum += w * x[i - k];
            weights += w;
            w *= 1 - a;
        }
        return sum / weights;
    }

    private static double[] ema(double[] x, int period) {
        // Applied bar by bar over a whole series; nesting it three times gives the triple average
        // that TRIX is checked against.
        double[] e = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            e[i] = ema(x, i, period);
        }
        return e;
    }

    @Test
    void chosenIndicatorIsComputedWithItsParametersAndLabelled() {
        ChartPanel chart = closes(10, 11, 12, 11, 13, 12);
        // A 2-bar rate of change, 100 x (close - close two bars back) / that close: bar 2 gives
        // 100 x (12 - 10) / 10 = 20, bar 3 gives 0, and bars 0 and 1 have no value.
        IndicatorWrapper roc = compute("PROC", chart, "Periode", 2);

        assertLine(new Double[] {null, null, 20.0, 0.0, 100.0 / 12, 100.0 / 11}, roc.getIndicator().getValues());
        assertTrue(roc.getLabel().endsWith(" (2)"), roc.getLabel());
        // Shown in the first pane under the prices, on a chart view of 600 x 400.
        chart.setGraphWidth(600);
        chart.setGraphHeight(400);
        // The indicator is added to the chart's panes before drawing, and the drawing into the
        // image must complete without throwing.
        chart.getPanes().addIndicator(roc);
        roc.drawFrom(chart, new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).createGraphics(), 0);
    }

    @Test
    void registryAnswersEveryRegisteredCodeWithItsIndicator() {
        String[] codes = {"OBV", "CMF", "FIX", "ADI", "PVI", "NVI", "HIV", "WUO", "VHF", "TRIX", "PROC", "BCH", "MMAR",
            "SLOPEN", "KELT", "DON", "WMA", "HMA", "KAMA", "ERI", "COPP", "KST", "BOP", "MDD", "STK", "SPTA", "BTD"};
        for (String code : codes) {
            // getGraph must return an entry whose code equals the lookup key, and findIndicator
            // must return that same instance.
            assertEquals(code, registry.getGraph(code).getCode());
        }
        assertSame(registry.getGraph("KST"), registry.findIndicator("KST"));
        assertTrue(registry.getAllIndicators().contains(registry.getGraph("KST")));
    }

    @Test
    void userIndicatorsAreOfferedForSecondPanesButNotAmongBuiltInOscillators() {
        ScriptIndicatorSeries user = new ScriptIndicatorSeries("TUSR", "user", new Parameter[0], "CLO(n)", "", "",
                10, new GraphIndicatorFormat());
        // Added to the shared registry and removed by the same code in finally, so later tests see
        // the registry unchanged even when an assertion fails.
        registry.addGraph(user);
        try {
            assertTrue(registry.getAllIndicators().contains(user));
            // A user indicator counts among all indicators but not among the secondary ones, while
            // the built-in PROC is secondary and not main.
            assertFalse(registry.getSecondaryIndicators().contains(user));
            assertTrue(registry.getSecondaryIndicators().contains(registry.getGraph("PROC")));
            assertFalse(registry.getMainIndicators().contains(registry.getGraph("PROC")));
        } finally {
            registry.removeGraphByName("TUSR");
        }
    }

    @Test
    void ruleParameterIsReadAsRuleNameListKindAndListId() {
        // A rule parameter joins three tokens with &. The third is read as a long and reads as 0
        // when absent, and a null rule gives an empty second token.
        String rule = "Breakout&" + IndicatorLabels.INDEX_PREFIX + "&42";
        assertEquals("Breakout", IndicatorLabels.firstToken(rule));
        assertEquals(IndicatorLabels.INDEX_PREFIX, IndicatorLabels.secondToken(rule));
        assertEquals(42L, IndicatorLabels.thirdLongToken(rule));
        assertEquals(0L, IndicatorLabels.thirdLongToken("Breakout&S"));
        assertEquals("", IndicatorLabels.secondToken(null));
    }

    @Test
    void negativeVolumeIndexAddsChangesOfBarsWhoseVolumeFell() {
        ChartPanel chart = chart(
                new double[] {10, 10, 10, 10, 100}, new double[] {11, 11, 11, 11, 90}, new double[] {12, 12, 12, 12, 95},
                new double[] {11, 11, 11, 11, 80}, new double[] {13, 13, 13, 13, 85}, new double[] {12, 12, 12, 12, 70});
        // Bar 0 has no value and bar 1 holds the start value 10. Afterwards only a bar whose
        // volume fell adds 100 x its close change over the previous close: bar 3 (80 < 95) adds
        // 100 x (11 - 12) / 12, about -8.33, while bars 2 and 4, with rising volume, repeat the
        // value.
        double third = 10 + 100.0 * (11 - 12) / 12;
        assertLine(new Double[] {null, 10.0, 10.0, third, third, third + 100.0 * (12 - 13) / 13},
                compute("NVI", chart).getIndicator().getValues());
    }

    @Test
    void balanceOfPowerAveragesCloseLessOpenOverTheRange() {
        // With period 2 each value averages the last two per-bar ratios: bar 1 is (1/4 - 1/2) / 2
        // = -0.125 and bar 3 is (0 + 1) / 2 = 0.5.
        ChartPanel chart = chart(
                new double[] {10, 12, 8, 11, 0}, new double[] {11, 12, 10, 10, 0}, new double[] {10, 10, 10, 10, 0},
                new double[] {9, 13, 9, 13, 0});
        // Per bar: 1/4, -1/2, 0 (no range), 1.
        assertLine(new Double[] {null, -0.125, -0.25, 0.5}, compute("BOP", chart, "Periode", 2).getIndicator().getValues());
    }

    @Test
    void donchianChannelTakesExtremesOfTheLastBarsIncludingTheCurrentOne() {
        ChartPanel chart = chart(
                new double[] {0, 5, 3, 4, 0}, new double[] {0, 7, 4, 6, 0}, new double[] {0, 6, 2, 5, 0},
                new double[] {0, 4, 1, 2, 0});
        // Period 3 includes the current bar. At bar 2, highs 5, 7, 6 and lows 3, 4, 2 give an
        // upper line of 7, a lower line of 2 and a middle line of (7 + 2) / 2 = 4.5; at bar 3 they
        // give 7, 1 and 4.
        IndicatorWrapper don = compute("DON", chart, "Periode", 3);
        assertLine(new Double[] {null, null, 7.0, 7.0}, line(don, 0));
        assertLine(new Double[] {null, null, 4.5, 4.0}, line(don, 1));
        assertLine(new Double[] {null, null, 2.0, 1.0}, line(don, 2));
    }

    @Test
    void weightedAverageWeighsTheNewestPriceMost() {
        // Weights 3, 2, 1 from the newest close back, divided by their sum of 6: bar 2 is (3 x 4 +
        // 2 x 2 + 1 x 1) / 6 = 17/6.
        IndicatorWrapper wma = compute("WMA", closes(1, 2, 4, 8), "Periode", 3);
        assertLine(new Double[] {null, null, (3 * 4 + 2 * 2 + 1) / 6.0, (3 * 8 + 2 * 4 + 2) / 6.0}, wma.getIndicator().getValues());
    }

    @Test
    void kaufmanAverageFollowsAPureTrendAtTheFastRate() {
        // Closes 10, 11, 12, 14: a straight rise, efficiency 1, smoothing (2/3)^2 = 4/9.
        double sc = 4.0 / 9;
        // Bar 1 is seeded at its close of 11, and each later bar moves by sc times the gap to its
        // close: k2 = 11 + 4/9, about 11.44, and k3 moves a further 4/9 of the way to 14.
        double k2 = 11 + sc * (12 - 11);
        double k3 = k2 + sc * (14 - k2);
        IndicatorWrapper kama = compute("KAMA", closes(10, 11, 12, 14), "Periode", 2);
        assertLine(new Double[] {null, 11.0, k2, k3}, kama.getIndicator().getValues());
    }

    @Test
    void kaufmanAverageBarelyMovesInAChoppyMarket() {
        // Closes 10, 12, 10: no net move over 2 bars, efficiency 0, smoothing (2/31)^2.
        double sc = Math.pow(2.0 / 31, 2);
        // Seeded at 12 on bar 1, bar 2 moves only (2/31)^2, about 0.0042, of the 2-point drop,
        // that is about 0.008.
        IndicatorWrapper kama = compute("KAMA", closes(10, 12, 10), "Periode", 2);
        assertLine(new Double[] {null, 12.0, 12 + sc * (10 - 12)}, kama.getIndicator().getValues());
    }

    @Test
    void maxDrawdownMeasuresTheFallFromTheHighestCloseSoFar() {
        // Each value is 100 x (close / highest close so far - 1). Bar 2 is 100 x (9/12 - 1) = -25,
        // bar 4 sets a new high of 15 and so reads 0, and bar 5 is 100 x (12/15 - 1) = -20. The
        // title built from the parameters must contain -25, the deepest fall.
        IndicatorWrapper mdd = compute("MDD", closes(10, 12, 9, 11, 15, 12));
        assertLine(new Double[] {0.0, 0.0, -25.0, 100 * (11 / 12.0 - 1), 0.0, -20.0}, mdd.getIndicator().getValues());
        assertTrue(mdd.getIndicator().getTitle(mdd.getParamValues()).contains("-25"));
    }

    @Test
    void superTrendFollowsTheLowerBandUntilACloseBreaksIt() {
        // True ranges from bar 1: 3, 3, 2, 5, 2 (gaps to the previous close count); averaged
        // exponentially over 2 values (weights 1 and 1/3): 3, 3, 2.25, 4.25, 2.75.
        ChartPanel chart = chart(
                new double[] {10, 11, 9, 10, 0}, new double[] {12, 13, 11, 12, 0}, new double[] {14, 15, 13, 14, 0},
                new double[] {13, 14, 12, 13, 0}, new double[] {9, 10, 8, 9, 0}, new double[] {8, 9, 7, 8, 0});
        // Ratio 1.0 places the band exactly one averaged true range from the price, which the
        // expected values below assume.
        IndicatorWrapper st = compute("SPTA", chart, "Periode", 2, "Ratio", 1.0);
        // Bar 1 starts up on 12 - 3; bar 2 raises it to 14 - 3, bar 3 keeps 11 (13 - 2.25 is
        // lower); bar 4 closes 9 < 11: down trend on 9 + 4.25; bar 5 lowers it to 8 + 2.75.
        assertLine(new Double[] {null, 9.0, 11.0, 11.0, 13.25, 10.75}, st.getIndicator().getValues());
    }

    @Test
    void coppockCurveWeighsTheSumOfTwoRatesOfChange() {
        IndicatorWrapper copp = compute("COPP", closes(100, 110, 121, 110, 121, 133.1), "Periode", 2, "PeriodeLt", 2,
                "PeriodeCt", 1);
        // Sums of the 2-bar and 1-bar changes (in %) from bar 2 on, weighted 2 and 1.
        double s2 = 100 * (121 - 100) / 100.0 + 100 * (121 - 110) / 110.0;
        // Bar 3's sum is 0 + 100 x (110 - 121) / 121, about -9.09. Each value weighs the newest
        // sum 2 and the one before it 1, over 3, so bar 3 is the first value and needs s2.
        double s3 = 100 * (110 - 110) / 110.0 + 100 * (110 - 121) / 121.0;
        double s4 = 100 * (121 - 121) / 121.0 + 100 * (121 - 110) / 110.0;
        double s5 = 100 * (133.1 - 110) / 110.0 + 100 * (133.1 - 121) / 121.0;
        assertLine(new Double[] {null, null, null, (2 * s3 + s2) / 3, (2 * s4 + s3) / 3, (2 * s5 + s4) / 3},
                copp.getIndicator().getValues());
    }

    @Test
    void knowSureThingWeighsFourSmoothedRatesOfChangeAndSmoothsTheSum() {
        double[] c = new double[60];
        for (int i = 0; i < c.length; i++) {
            // The closes rise by 1 a bar with a repeating 0, 2, 4 added, so the rates of change
            // vary from bar to bar.
            c[i] = 100 + i + (i % 3) * 2;
        }
        IndicatorWrapper kst = compute("KST", closes(c), "Periode", 3);
        // Change lengths and smoothing windows of the four components, weighted 1 to 4. Bar 44 is
        // the first complete sum, because the last component's 15-bar window starts at bar 30,
        // whose 30-bar change reaches back to bar 0.
        int[] rocs = {10, 15, 20, 30};
        int[] smas = {10, 10, 10, 15};
        double[] expected = new double[c.length];
        for (int i = 44; i < c.length; i++) {
            for (int k = 0; k < 4; k++) {
                double sum = 0;
                for (int j = i - smas[k] + 1; j <= i; j++) {
                    sum += 100 * (c[j] - c[j - rocs[k]]) / c[j - rocs[k]];
                }
                expected[i] += (k + 1) * sum / smas[k];
            }
        }
        List<?> values = line(kst, 0);
        List<?> signal = line(kst, 1);
        assertNull(values.get(43));
        assertEquals(expected[44], ((Number) values.get(44)).doubleValue(), 1e-9);
        assertEquals(expected[59], ((Number) values.get(59)).doubleValue(), 1e-9);
        // The signal line averages 3 KST values (Periode 3), so it first exists at bar 46 and bar
        // 45 is still null.
        assertNull(signal.get(45));
        assertEquals((expected[57] + expected[58] + expected[59]) / 3, ((Number) signal.get(59)).doubleValue(), 1e-9);
    }

    @Test
    void relativeStrengthOfVolatilityComparesRisesAndFallsOfTheDeviation() {
        double[] c = {10, 12, 11, 15, 14, 14};
        IndicatorWrapper rvi = compute(new RelativeStrengthIndex(), closes(c), "Periode", 2);
        // Deviations over 2 bars are half the gap between the two closes: 1, 0.5, 2, 0.5, 0.
        double[] sd = {Double.NaN, 1, 0.5, 2, 0.5, 0};
        Double[] expected = new Double[6];
        // Each value sums the rises and falls of the deviation over its last 2 changes. At bar 3
        // the changes are -0.5 and +1.5, so rises are 1.5, falls 0.5, and the value is 100 - 100 /
        // (1 + 3) = 75.
        for (int i = 3; i < 6; i++) {
            double rises = 0;
            double falls = 0;
            for (int j = i - 1; j <= i; j++) {
                double v = sd[j] - sd[j - 1];
                if (v >= 0) {
                    rises += v;
                } else {
                    falls -= v;
                }
            }
            // When the deviation never fell, the expected value is 100 instead of a division by
            // zero.
            expected[i] = falls == 0 ? 100 : 100 - 100 / (1 + rises / falls);
        }
        assertLine(expected, rvi.getIndicator().getValues());
    }

    @Test
    void relativeStrengthOfVolatilityIsAHundredWhenTheDeviationOnlyRose() {
        // Closes 10, 10, 11, 13: the deviations over 2 bars rise from 0 to 0.5, then to 1.
        List<?> rvi = compute(new RelativeStrengthIndex(), closes(10, 10, 11, 13), "Periode", 2).getIndicator().getValues();
        // At bar 3 both changes of the deviation (+0.5 and +0.5) are rises, so there is no fall
        // and the value is 100.
        assertEquals(100.0, ((Number) rvi.get(3)).doubleValue(), 1e-9);
    }

    @Test
    void slopeIsTheRegressionSlopeOverThePrice() {
        // The regression slope is divided by the last close of its window, giving 2 / 14 at bar 2
        // and 4 / 20 at bar 3.
        IndicatorWrapper slope = compute("SLOPEN", closes(10, 12, 14, 20), "Periode", 3);
        // 10, 12, 14 rise by 2 a bar; 12, 14, 20 fit a slope of 4.
        assertLine(new Double[] {null, null, 2 / 14.0, 4 / 20.0}, slope.getIndicator().getValues());
    }

    @Test
    void trendBandShowsTheChosenIndicatorStoredInItsParameter() {
        ChartPanel chart = closes(10, 11, 12, 11, 13, 12);
        // The band saves the chosen indicator as text in its TENDANCE parameter and then computes
        // that indicator, so its values must equal those of PROC over 2 bars.
        IndicatorWrapper band = new IndicatorWrapper(registry.create("BTD"));
        band.setParamValues(IndicatorParams.defaultValues(band.getParameters()));
        Parametres roc = new Parametres();
        roc.setInt("Periode", 2);
        ((TrendBandIndicator) band.getIndicator()).saveIndicator(band, "PROC", roc);
        assertEquals("PROC;Periode=2", band.getParamValues().getString(Parametres.TENDANCE));

        band.calculate(chart, band.getParamValues());
        assertLine(new Double[] {null, null, 20.0, 0.0, 100.0 / 12, 100.0 / 11}, band.getIndicator().getValues());
    }

    @Test
    void elderRayMeasuresHighsAndLowsAgainstTheExponentialAverage() {
        double[] c = {10, 11, 13, 12};
        ChartPanel chart = chart(new double[] {10, 11, 8, 10, 0}, new double[] {10, 12, 9, 11, 0},
                new double[] {11, 14, 11, 13, 0}, new double[] {13, 13, 10, 12, 0});
        IndicatorWrapper elder = compute("ERI", chart, "Periode", 2);
        double[] e = ema(c, 2);
        assertLine(new Double[] {11 - e[0], 12 - e[1], 14 - e[2], 13 - e[3]}, line(elder, 0));
        assertLine(new Double[] {8 - e[0], 9 - e[1], 11 - e[2], 10 - e[3]}, line(elder, 1));
    }

    @Test
    void keltnerChannelLiesRatioAverageTrueRangesAroundTheAverage() {
        double[] c = {10, 11, 13, 12};
        ChartPanel chart = chart(new double[] {10, 11, 8, 10, 0}, new double[] {10, 12, 9, 11, 0},
                new double[] {11, 14, 11, 13, 0}, new double[] {13, 13, 10, 12, 0});
        // Every true range is 3, so any average of them is 3. The bands therefore sit 2 x 3 = 6
        // above and below the exponential average, while bars 0 and 1 stay empty.
        IndicatorWrapper keltner = compute("KELT", chart, "Periode", 2, "Ratio", 2.0);
        // True ranges from bar 1: max(3, 2, 1) = 3, max(3, 3, 0) = 3, max(3, 0, 3) = 3.
        double atr = 3;
        double[] e = ema(c, 2);
        assertLine(new Double[] {null, null, e[2] + 2 * atr, e[3] + 2 * atr}, line(keltner, 0));
        assertLine(new Double[] {null, null, e[2], e[3]}, line(keltner, 1));
        assertLine(new Double[] {null, null, e[2] - 2 * atr, e[3] - 2 * atr}, line(keltner, 2));
    }

    @Test
    void parabolicSarFactorStopsAtMaxRatioSteps() {
        // A steady rise of 1 a bar, highs and lows 1 around the close. With the default step 0.02
        // and MaxRatio 10 the factor stops at 0.2, where the SAR trails the previous high by
        // (1 - 0.2) / 0.2 = 4, i.e. the close less 4.
        double[][] bars = new double[80][];
        for (int i = 0; i < bars.length; i++) {
            double c = 100 + i;
            bars[i] = new double[] {c, c + 1, c - 1, c, 1000};
        }
        // Bar 79 closes at 179, and the previous bar's high is also 179, so the expected SAR is
        // 175. Eighty bars give the factor time to climb to its 0.2 cap in 0.02 steps.
        IndicatorWrapper sar = compute("SAR", chart(bars));
        assertEquals(179 - 4, ((Number) line(sar, 2).get(79)).doubleValue(), 1e-3);
    }

    @Test
    void averageDirectionalIndexRecoversFromFlatOpeningBars() {
        // Three bars without any range, then a rise: the smoothed true range starts at 0.
        ChartPanel chart = chart(new double[] {10, 10, 10, 10, 0}, new double[] {10, 10, 10, 10, 0},
                new double[] {10, 10, 10, 10, 0}, new double[] {10, 12, 10, 12, 0}, new double[] {12, 14, 12, 14, 0},
                new double[] {14, 16, 14, 16, 0});
        // Each value halves the gap to the new DX: 50 = (0 + 100) / 2, 75 = (50 + 100) / 2 and
        // 87.5 = (75 + 100) / 2.
        List<?> adx = compute("ADX", chart, "Periode", 2).getIndicator().getValues();
        // No movement at bar 0; DX 0 on the flat bars, then +DI 100 and -DI 0: DX 100, averaged
        // over 2.
        assertLine(new Double[] {null, 0.0, 0.0, 50.0, 75.0, 87.5}, adx);
    }

    @Test
    void trixIsTheChangeOfATripleExponentialAverage() {
        double[] c = {10, 11, 13, 12, 15};
        // The triple average nests the same bar-by-bar exponential average three times, and bar 0
        // has no earlier value to change from.
        double[] e3 = ema(ema(ema(c, 2), 2), 2);
        Double[] expected = new Double[c.length];
        for (int i = 1; i < c.length; i++) {
            expected[i] = 100 * (e3[i] / e3[i - 1] - 1);
        }
        assertLine(expected, compute("TRIX", closes(c), "Periode", 2).getIndicator().getValues());
    }

    @Test
    void swingIndexIsPositiveForABarThatRisesWithinThePreviousRange() {
        ChartPanel chart = chart(new double[] {10, 11, 9, 10, 0}, new double[] {10, 10.8, 9.8, 10.5, 0});
        // K = max(|10.8 - 10|, |9.8 - 10|) = 0.8; 10.5 - 10 + 0.5 x (10.5 - 10) + 0.25 x (10 - 10) = 0.75;
        // the range 10.8 - 9.8 = 1 is the largest move, so R = 1: 50 x 0.8 / 300 x 0.75 / 1.
        assertLine(new Double[] {null, 0.1}, compute("SWI", chart).getIndicator().getValues());
        // The accumulative swing index adds the same 0.1 to the first bar's 0.
        assertLine(new Double[] {0.0, 0.1}, compute("ASI", chart).getIndicator().getValues());
    }

    @Test
    void tripleEmaOscillatorIsZeroOnAFlatPrice() {
        double[] c = new double[40];
        java.util.Arrays.fill(c, 10);
        List<?> osc = line(compute("MZLD", closes(c)), 0);
        // Seeded on bar 25 (26 bars for the long average), both averages equal the price.
        assertNull(osc.get(25));
        for (int i = 26; i < c.length; i++) {
            assertEquals(0.0, ((Number) osc.get(i)).doubleValue(), 1e-9, "bar " + i);
        }
    }

    @Test
    void vwapBandsUseTheMultipliersSetInTheirParameters() {
        // Six minute bars of one day.
        ChartPanel chart = closes(10, 11, 13, 12, 15, 14);
        // A schedule open the whole day in UTC puts all six minute bars in one session, so the
        // average runs over every bar.
        chart.getStock().setMarketSchedule(new MarketSchedule(TimeZone.getTimeZone("UTC"), 0, 24 * 60));
        IndicatorWrapper vwap = compute("VWP", chart, "Periode", 3, "StDev1", 0.5, "StDev2", 2.0, "StDev3", 4.0);
        double v = ((Number) line(vwap, 0).get(5)).doubleValue();
        // sigma is the distance of the multiplier-2 band, so the 0.5 bands lie sigma / 4 from the
        // average and the 4.0 band lies 2 x sigma away.
        double sigma = ((Number) line(vwap, 3).get(5)).doubleValue() - v;
        assertTrue(sigma > 0);
        // Half and twice the deviation band of multiplier 2.
        assertEquals(v + sigma / 4, ((Number) line(vwap, 1).get(5)).doubleValue(), 1e-9);
        assertEquals(v - sigma / 4, ((Number) line(vwap, 2).get(5)).doubleValue(), 1e-9);
        assertEquals(v + 2 * sigma, ((Number) line(vwap, 5).get(5)).doubleValue(), 1e-9);
    }

    @Test
    void pointAndFigureHighLowColumnsReachTheBarsExtremes() {
        // Boxes of 1 in price, a reversal of 1 box, highs and lows.
        ChartPanel chart = chart(new double[] {10, 10, 10, 10, 0}, new double[] {12, 12, 12, 12, 0},
                new double[] {12, 12.5, 7, 8, 0}, new double[] {8, 16, 8, 15, 0});
        // Three of the parameter names come from Messages, so the overrides use the localized
        // labels of those keys.
        IndicatorWrapper pf = compute("PETF", chart, "Unités", PriceUnit.DEVISE.ordinal(),
                Messages.getLocalizedString("lib.boxsize"), 1.0, Messages.getLocalizedString("lib.reversamount"), 1,
                Messages.getLocalizedString("word.method"), PointFigureIndicator.highLowMethod);
        List<?> columns = line(pf, 0);
        // Three columns are expected: the falling column must reach down to bar 2's low of 7 and
        // not be visible, and the rising one must reach bar 3's high of 16 and be visible.
        assertEquals(3, columns.size());
        PriceBar fall = (PriceBar) columns.get(1);
        PriceBar rise = (PriceBar) columns.get(2);
        assertFalse(fall.isVisible());
        assertTrue(fall.getLow() <= 7, "falling column down to the low of 7: " + fall.getLow());
        assertTrue(rise.isVisible());
        assertTrue(rise.getHigh() >= 16, "rising column up to the high of 16: " + rise.getHigh());
    }

    @Test
    void theThinCurvesOfTheRsiCrlAndStochasticIndicatorsStandOutFromTheChartBackground() {
        // The chart background chosen in the colour preferences, dark then light.
        Color before = GraphColorPalette.getColor(GraphColorPalette.BACKGROUND);
        try {
            for (Color background : new Color[] {Color.BLACK, Color.WHITE}) {
                GraphColorPalette.setColor(GraphColorPalette.BACKGROUND, background);
                for (String code : new String[] {"CRI", "CRK", "RSIM"}) {
                    LineStyle[] styles = new IndicatorWrapper(registry.create(code)).getLineStyles();
                    // Style 0 is skipped. Every later line's mono colour must differ from the
                    // background by more than 100 in weighted brightness (0.299 R + 0.587 G +
                    // 0.114 B); for example, pure yellow on white differs by only 0.114 x 255,
                    // about 29.
                    for (int i = 1; i < styles.length; i++) {
                        Color c = styles[i].getColorMono();
                        double contrast = Math.abs(0.299 * (c.getRed() - background.getRed()) + 0.587 * (c.getGreen() - background.getGreen())
                                + 0.114 * (c.getBlue() - background.getBlue()));
                        assertTrue(contrast > 100, code + " line " + i + " in " + c + " on " + background);
                    }
                }
            }
        } finally {
            GraphColorPalette.setColor(GraphColorPalette.BACKGROUND, before);
        }
    }

    @Test
    void theScaleLabelsOfASecondaryPaneAreDrawnInAColourOtherThanTheBackground() {
        double[] c = new double[30];
        for (int i = 0; i < c.length; i++) {
            c[i] = 100 + (i % 7) - (i % 3);
        }
        ChartPanel chart = closes(c);
        chart.setGraphWidth(300);
        chart.setGraphHeight(400);
        chart.getPanes().addIndicator(compute("RSI", chart));
        chart.setGraphCount(1);
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Filling the image with the chart's own background first means only painted labels can
        // differ from it.
        g.setColor(chart.getBackgroundColor());
        g.fillRect(0, 0, 300, 400);

        AxisLabels.drawAllLabels(g, chart);

        // text antialiasing may shade the background by a few levels; a label shows as a clear difference
        Color background = chart.getBackgroundColor();
        long painted = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                Color p = new Color(image.getRGB(x, y));
                // A pixel counts when its summed channel difference exceeds 60; for example, a
                // gray 30 levels off the background in each channel gives 90.
                painted += Math.abs(p.getRed() - background.getRed()) + Math.abs(p.getGreen() - background.getGreen())
                        + Math.abs(p.getBlue() - background.getBlue()) > 60 ? 1 : 0;
            }
        }
        assertTrue(painted > 0, "no label shows on the background");
    }

    @Test
    void risingCandlesOfAMonoCandleChartShowOnALightBackground() {
        Color before = GraphColorPalette.getColor(GraphColorPalette.BACKGROUND);
        // White is set before the chart is built, so the mono candles are drawn against a light
        // background.
        GraphColorPalette.setColor(GraphColorPalette.BACKGROUND, Color.WHITE);
        try {
            // Three rising bars drawn as mono candles.
            ChartPanel chart = chart(new double[] {10, 13, 9, 12, 0}, new double[] {12, 15, 11, 14, 0}, new double[] {14, 17, 13, 16, 0});
            chart.setGraphWidth(300);
            chart.setGraphHeight(200);
            // Auto-scaling runs after the graph size is set, so the three bars' prices fit the
            // 200-pixel height.
            chart.getRenderer().autoScale();
            CandleRenderer candles = new CandleRenderer();
            candles.setChart(chart);
            candles.setValues(chart.getTicks().getTicks(Periodicite.UNE_MINUTE));
            candles.setStyle(new LineStyle("", ChartType.CANDLE_UNI, Color.BLUE, 1f, LineStyle.DASH0));
            candles.setTimeScale(chart.getScale());
            // Indices 0 to 2 cover all three bars, matching the range passed to draw.
            candles.setIndexRange(0, 2);
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 300, 200);

            candles.draw(g, 300, 200, 0, 2);

            long painted = 0;
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 200; y++) {
                    // Any pixel left other than white counts as painted candle.
                    painted += image.getRGB(x, y) != Color.WHITE.getRGB() ? 1 : 0;
                }
            }
            assertTrue(painted > 0, "no candle shows on the white background");
        } finally {
            GraphColorPalette.setColor(GraphColorPalette.BACKGROUND, before);
        }
    }
}
