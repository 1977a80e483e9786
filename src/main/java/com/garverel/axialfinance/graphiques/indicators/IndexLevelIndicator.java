/*
 * Fills one value per chart tick from a stochastic oscillator over the chart prices, leaving
 * non-finite results empty. The single period parameter defaults to 5 and must be at least 1.
 * calculate reads the period, rebuilds ticks through computeValues and appends the period to the
 * label.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.StochasticOscillator;
import com.garverel.commun.indicators.TickSeries;

import java.util.List;

/**
 * Valeur de la série stochastique diminuée de 100.
 */
public class IndexLevelIndicator extends BaseIndicator {

	public IndexLevelIndicator( ) {
		this.code = "PCRW";
		// ticks is shared with seriesData, so computeValues refills that list in place.
		seriesData = new List[] {ticks};
	}
	
	@Override
	public int getPrecision() {
		return 1;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter( "param1", ParamType.INT );
		param1.setKey( "Periode" );
		param1.setMinimum( 1.0 );
		param1.setNumber( 5.0 );

		return new Parameter[] {param1};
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
	public void calculate( ChartPanel chart, Parametres parametres ) {
		priceData = chart.getTicks();
		int period = parametres.getInt( "Periode" );
		computeValues( period );
		this.label = getLabel() + " " + period + " " + Messages.getLocalizedString( "word.periods" );
	}

	private void computeValues( int period ) {
		ticks.clear();

		// The method reference is cast to TickSeries so that it can serve as the oscillator's
		// price source.
		StochasticOscillator indicator = new StochasticOscillator( (TickSeries) getPriceData()::tickAt, period );
		// Each reading is shifted down by 100, so a reading of 80 becomes -20.
		Series series = i -> indicator.valueAt(i) - 100;

		for( int i = 0; i < priceData.size(); i++ ) {
			double value = series.valueAt( i );
			// NaN or infinite results are stored as null to keep one entry per tick; unlike
			// ChandeMomentumOscillator, exceptions are not caught here.
			ticks.add( Double.isFinite( value ) ? value : null );
		}
	}
}
