package com.garverel.axialfinance.fundamentals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.fundamentals2.ChartLayout;
import com.garverel.axialfinance.fundamentals2.CurbType;
import com.garverel.axialfinance.fundamentals2.StockValues;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The comparison graph of the financial ratios: the axis scales computed from the companies'
 * values, the scales typed in the axis dialog, and where the graph panel draws them.
 */
class FundamentalGraphScaleTest {

    private static final double EPS = 1e-9;

    @Test
    void theAxesAreRoundedOutToWholeStepsOnBothSidesOfZero() {
        ScaleCalculator scale = new ScaleCalculator();
        // Values 13, -7.5 and 4 give a step of 2, rounded out to 14 and -8. That is 22 / 2 = 11
        // steps: 4 below zero and 7 above.
        scale.load(values(13, -7.5, 4), CurbType.CURB1);
        assertEquals(14, scale.getPrimaryTop(), EPS);
        assertEquals(-8, scale.getPrimaryBottom(), EPS);
        assertEquals(2, scale.getPrimaryStep(), EPS);
        assertEquals(11, scale.getPrimaryTotalCount());
        assertEquals(4, scale.getPrimaryCountB());
        assertEquals(7, scale.getPrimaryCount());

        // the second curve's values give the horizontal axis of the scatter graph
        List<StockValues> points = values(150, 20);
        points.get(0).setPreviousValue(137);
        points.get(1).setPreviousValue(-3);
        // The range covers both current and previous values, 150, 137, 20 and -3. That gives a
        // step of 20 from -20 to 160, 180 / 20 = 9 steps.
        scale.load(points, CurbType.CURB2);
        assertEquals(160, scale.getTertiaryTop(), EPS);
        assertEquals(-20, scale.getTertiaryBottom(), EPS);
        assertEquals(20, scale.getTertiaryStep(), EPS);
        assertEquals(9, scale.getTertiaryTotalCount());
    }

    @Test
    void aScaleTypedInTheAxisDialogReplacesTheComputedOne() {
        ScaleCalculator scale = new ScaleCalculator();
        scale.load(values(13, -7.5), CurbType.CURB1);
        // While inactive, the typed range applies: 0 to 100 in 4 steps gives a step of 25.
        scale.setPrimaryActive(false);
        scale.setPrimaryStart(0);
        scale.setPrimaryEnd(100);
        scale.setPrimaryTotalCount(4);
        assertEquals(100, scale.getPrimaryTop(), EPS);
        assertEquals(0, scale.getPrimaryBottom(), EPS);
        assertEquals(25, scale.getPrimaryStep(), EPS);
        // Switching back restores the computed scale without reloading.
        scale.setPrimaryActive(true);
        assertEquals(14, scale.getPrimaryTop(), EPS);
    }

    @Test
    void gridLinesBarsAndTheZeroLineShareOneVerticalScale() {
        ScaleCalculator scale = new ScaleCalculator();
        List<StockValues> points = values(13, -7.5);
        scale.load(points, CurbType.CURB1);
        ChartLayout layout = new ChartLayout();
        layout.setData(new Dimension(400, 300), scale);
        ChartGeometry geometry = new ChartGeometry(scale, layout);
        geometry.setPeriods(points);
        // plot from y = 60 to y = 270, 11 steps
        assertEquals(270, geometry.yOfValue(0));
        assertEquals(60, geometry.yOfValue(11));
        // the zero line is the gridline above the 4 steps below zero
        assertEquals(geometry.yOfValue(4), geometry.xOfZero());
        // a bar of 13 rises from the zero line by 13/22 of the plot
        assertEquals(Math.round(13.0 / 22 * 210), geometry.barHeight(0), EPS);
        // Tolerance 1 absorbs the rounding of the bar height.
        assertEquals(geometry.xOfZero() - geometry.barHeight(0), geometry.barTopY(0), 1);
        // the trend line of step 1 ends on the gridline one step above zero, 4 steps below zero
        // making it gridline 5 from the bottom
        assertEquals(geometry.yOfValue(5), geometry.barTopYByEntry(1));
        // Entry 3 ends three steps above zero, gridline 4 + 3 = 7.
        assertEquals(geometry.yOfValue(7), geometry.barTopYByEntry(3));
    }

    private static List<StockValues> values(double... v) {
        List<StockValues> list = new ArrayList<>();
        for (double d : v) {
            StockValues p = new StockValues();
            p.setValue(d);
            list.add(p);
        }
        return list;
    }
}
