/*
 * Builds a cumulative range series on a daily chart: from the first date of another market's ticks
 * onward, each chart bar adds that market tick's high minus low to a running total, and earlier
 * bars get zero. calculate chooses between this path and an all-zero series according to the chart
 * periodicity. fillAdl loads the market named by the "Marché" parameter into sourceTicks through
 * the base class, then walks priceData and sourceTicks side by side.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.Date;
import java.util.List;

public class AdlIndicator extends AccumulatorBase {

    public AdlIndicator() {
        this.code = "ADL";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param3", ParamType.MARKET);
        param1.setKey("Marché");
        param1.setValue("I1");
        return new Parameter[]{param1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        // super.getDrawingStyle() runs first, so the settings below override whatever it left in
        // the shared plotSettings object, and that same object is returned.
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        super.calculate(chart, param);

        // Both branches below append to ticks, so without this clear the values from the previous
        // run would pile up in front of the new ones.
        ticks.clear();

        // libellé
        this.label =  getTargetName();

        if (chart.getPeriodicite().isDaily())
            fillAdl(param);
        else {
            ticks.addAll(getZeroValues());
        }
    }

    private void fillAdl(Parametres parametres) {
        String market = parametres.getString("Marché");
        loadTicks(market);

        if (sourceTicks.size() == 0) {
            ticks.addAll(getZeroValues());
            return;
        }

        Date dateDebut = sourceTicks.get(0).getDate();
        int indexPrevious = -1;
        double toDate = 0;
        Tick tick;
        for (int i = 0; i < priceData.size(); i++) {
            if (priceData.getTick(i).getDate().before(dateDebut)) {
                ticks.add(0.0);
                indexPrevious = i;
                continue;
            }
            // Any exception thrown while reading or summing appends nothing for this bar.
            try {
                // With pre-start bars, market index 0 lines up with bar indexPrevious+1. With
                // none, indexPrevious stays -1 and bar i reads market index i.
                tick = sourceTicks.get(i - indexPrevious - 1);
                if (tick != null) {
                    // Running total: ranges of 2 then 3 give 2 then 5. A null market tick writes
                    // 0.0 but leaves the total unchanged for later bars.
                    toDate = toDate + (tick.getHigh() - tick.getLow());
                    ticks.add(toDate);
                } else
                    ticks.add(0.0);
            } catch (Exception ex) {
                // valeur ignorée
            }
        }
    }
}
