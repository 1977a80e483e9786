/*
 * Models a PALMARES chart window: it places the window near (200, 200) with a small random shift,
 * takes its size from config per window type, and stores its period settings as strings in the
 * inherited settings map. The period is either a Duration or an InstantPeriod, kept under two keys
 * that exclude each other, and getPeriodicity is derived from it. It also holds a per-date value
 * map and a single cached value that stays NaN until set.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.FrameType;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

public class PalmaresWindow extends ChartDataModel {

	private double cachedValue = Double.NaN;

	private final Map<Long, Double> valuesByDate = new HashMap<>();

	private static final String INTERVAL_KEY = "int.duree";
	private static final String DURATION_KEY = "type.duree";
	private static final String INSTANT_KEY = "type.instant";

	public PalmaresWindow() {
		setType( FrameType.PALMARES );
		// (random - 0.5) * 50 lies in [-25, 25), so floor gives -25..24; the same offset on both
		// axes shifts the window diagonally.
		int offset = (int) Math.floor( ( Math.random() - 0.5 ) * 50 );
		location = new Point( 200 + offset, 200 + offset );
		int width = config.getInt( "last.dim.w." + type.getCode(), 300 );
		int height = config.getInt( "last.dim.h." + type.getCode(), 600 );
		size = new Dimension( width, height );
	}

	public Object getPeriodType() {
		String duration = (String) settings.get( DURATION_KEY );
		String instant = (String) settings.get( INSTANT_KEY );
		// If both keys are present the duration wins; if neither is present the default is one
		// week.
		if( duration != null )
			return Duration.parse( duration );
		else if( instant != null )
			return InstantPeriod.valueOf( instant );
		return Duration.ONE_WEEK;
	}

	public void setPeriodType( Object value ) {
		if( value instanceof Duration ) {
			settings.put( DURATION_KEY, ( (Duration) value ).toCode() );
			// Removing the other key keeps exactly one period kind stored; values of any other
			// type leave the settings unchanged.
			settings.remove( INSTANT_KEY );
		} else if( value instanceof InstantPeriod ) {
			settings.put( INSTANT_KEY, ( (InstantPeriod) value ).name() );
			settings.remove( DURATION_KEY );
		}
	}

	/** La périodicité des cours qui servent de référence à la période du palmarès. */
	public Periodicite getPeriodicity() {
		return PalmaresFrame.getPeriodicity( getPeriodType() );
	}

	public int getIntervalCount() {
		String res = (String) settings.get( INTERVAL_KEY );
		// A missing or non-numeric value falls back to 1, so "abc" yields 1.
		if( res == null )
			return 1;
		try {
			return Integer.parseInt( res );
		} catch( NumberFormatException ex ) {
		}
		return 1;
	}

	public void setIntervalCount( int i ) {
		settings.put( INTERVAL_KEY, String.valueOf( i ) );
	}

	public Map<Long, Double> getValuesByDate() {
		// Returns the live map, so callers fill and read it directly.
		return valuesByDate;
	}

	public double getCachedValue() {
		return cachedValue;
	}

	public void setCachedValue( double cachedValue ) {
		this.cachedValue = cachedValue;
	}
}
