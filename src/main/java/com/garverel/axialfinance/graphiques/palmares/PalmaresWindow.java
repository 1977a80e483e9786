package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Duration;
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

	/**
	 * Same random placement as the screener, default size 300x600 unless preferences hold a saved
	 * size.
	 */
	public PalmaresWindow() {
		setFrameType( FrameType.PALMARES );
		int offset = (int) Math.floor( ( Math.random() - 0.5 ) * 50 );
		location = new Point( 200 + offset, 200 + offset );
		int width = preferences.getInt( "last.dim.w." + frameKey.getKey(), 300 );
		int height = preferences.getInt( "last.dim.h." + frameKey.getKey(), 600 );
		size = new Dimension( width, height );
	}

	/**
	 * Returns a Duration or an InstantPeriod, duration winning if both keys exist; one week when
	 * neither is set.
	 */
	public Object getPeriodType() {
		String duration = (String) values.get( DURATION_KEY );
		String instant = (String) values.get( INSTANT_KEY );
		if( duration != null )
			return Duration.parse( duration );
		else if( instant != null )
			return InstantPeriod.valueOf( instant );
		return Duration.ONE_WEEK;
	}

	/**
	 * Keeps the two keys exclusive; any other type leaves values unchanged.
	 */
	public void setPeriodType( Object value ) {
		if( value instanceof Duration ) {
			values.put( DURATION_KEY, ( (Duration) value ).toCode() );
			values.remove( INSTANT_KEY );
		} else if( value instanceof InstantPeriod ) {
			values.put( INSTANT_KEY, ( (InstantPeriod) value ).name() );
			values.remove( DURATION_KEY );
		}
	}

	/**
	 * Missing or non-numeric stored text yields 1; zero or negative numbers pass through
	 * unchanged.
	 */
	public int getIntervalCount() {
		String res = (String) values.get( INTERVAL_KEY );
		if( res == null )
			return 1;
		try {
			return Integer.parseInt( res );
		} catch( NumberFormatException ex ) {
		}
		return 1;
	}

	public void setIntervalCount( int i ) {
		values.put( INTERVAL_KEY, String.valueOf( i ) );
	}

	/**
	 * Live map, not a copy; callers share its contents.
	 */
	public Map<Long, Double> getValuesByDate() {
		return valuesByDate;
	}

	public double getCachedValue() {
		return cachedValue;
	}

	/**
	 * NaN marks that no value has been cached yet.
	 */
	public void setCachedValue( double cachedValue ) {
		this.cachedValue = cachedValue;
	}
}
