package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.commons.Tick;

import java.util.Calendar;
import java.util.List;

/**
 * Raises an alert when the close crosses a support or resistance level at the row's date.
 */
public class CrossingDetector extends AbstractTickSearcher {

    @Override
    public void fillRows(Object indicators, StockRow stockRow) {
        List<ResSup> pivots;
        pivots = (List<ResSup>) indicators;
        for (ResSup pivot : pivots) {
            // Levels with a value of zero or below are ignored.
            if (pivot.getValue() > 0.0) {
                detectCrossing(pivot, stockRow);
            }
        }
    }

    private void detectCrossing(ResSup pivot, StockRow stockRow) {
        Tick t1, t2;
        if (stockRow.getDate() == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(stockRow.getDate());
        int period = stockRow.getPeriodicity().getBaseTicksCount();
        // Goes back twice the periodicity's base tick count in days, so there are usually enough
        // ticks to include the one before the row date.
        cal.add(Calendar.DAY_OF_YEAR, -2 * period);
        List<Tick> ticks = loadTicks(stockRow.getStock(), cal.getTime(), stockRow.getPeriodicity());
        if (ticks.size() < 2) {
            return;
        }
        int idx1 = indexOfDate(ticks, stockRow.getDate());
        // Index 0 has no earlier tick, and a negative index means the date was not found. Either
        // way no crossing can be judged.
        if (idx1 <= 0) return;
        double pivotPrice = pivot.getValue();
        t2 = ticks.get(idx1);
        t1 = ticks.get(idx1 -1);
        // Compare the close of the tick at the row date with the one before it
        if (t1.getClose() < pivotPrice && t2.getClose() >= pivotPrice) {
            // Only an upward cross of a resistance raises an alert, a CROSS_UP one.
            if (pivot.getType() == ResSup.RESISTANCE) {
                Alert alert = new Alert(pivot, Alert.CROSS_UP);
                alert.setValue(pivotPrice);
                stockRow.getIndicators().add(alert);
            }
        } else if (t1.getClose() > pivotPrice && t2.getClose() <= pivotPrice) {
            // Only a downward cross of a support raises an alert, a CROSS_DOWN one.
            if (pivot.getType() == ResSup.SUPPORT) {
                Alert alert = new Alert(pivot, Alert.CROSS_DOWN);
                alert.setValue(pivotPrice);
                stockRow.getIndicators().add(alert);
            }
        }
    }


}
