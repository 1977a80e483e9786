/*
 * Plots, for each chart tick, 100 times an up/down ratio computed from the chart prices over a
 * user-set period, shown as an oscillator in a mountain style. calculate reads the period, refills
 * ticks through computeValues and appends the period to the label. ticks is the single series
 * exposed through seriesData.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.UpDownRatio;

import java.util.List;

public class ChandeMomentumOscillator extends BaseIndicator {

    public ChandeMomentumOscillator() {
        this.code = "CMO";
        // seriesData wraps this same ticks list object, so clearing and refilling ticks in
        // computeValues is seen through seriesData without replacing the array.
        seriesData = new List[] { ticks };
    }

    @Override
    public int getPrecision() {
        return 1;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter( "param1", ParamType.INT );
        param1.setKey( "Periode" );
        param1.setMinimum( 1.0 );
        // The period defaults to 10 and has a minimum of 1.
        param1.setNumber( 10.0 );

        return new Parameter[] { param1 };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness( GraphIndicatorFormat.ALIGN_RIGHT );
        plotSettings.setTitle( "entier" );
        plotSettings.setDecimals( 5 );
        plotSettings.setVisible( false );
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
            new LineStyle( Messages.getLocalizedString( "word.style" ), ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(),
                           LineStyle.DASH0 ),
        };
    }

    @Override
    public void calculate( ChartPanel chart, Parametres parametres ) {
        priceData = chart.getTicks();
        int period = parametres.getInt( "Periode" );
        computeValues( period );
        // For example, a period of 10 gives the base label followed by "10" and the localized word
        // for periods.
        this.label = getLabel() + " " + period + " " + Messages.getLocalizedString( "word.periods" );
    }

    private void computeValues( int period ) {
        ticks.clear();

        Series series = new UpDownRatio( new TickPriceSeries( priceData::tickAt ), period );

        for( int i = 0; i < priceData.size(); i++ ) {
            try {
                // A value whose computation throws is stored as null, so the list keeps exactly
                // one entry per chart tick.
                ticks.add( 100 * series.valueAt( i ) );
            } catch( Exception e ) {
                ticks.add( null );
            }
        }
    }
}
