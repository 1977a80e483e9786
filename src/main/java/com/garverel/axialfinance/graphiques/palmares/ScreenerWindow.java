/*
 * Models a SCREENER window: at construction it takes position, size, period, source list and sound
 * alert from config defaults. Boolean options are stored in the values map under a "screener."
 * prefix as "1" or "0". When an option is unset, the unprefixed config key is read instead.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.FrameType;

import java.awt.Dimension;
import java.awt.Point;

public class ScreenerWindow extends ChartDataModel {
	private int listType;
	private Periodicite period;

	public ScreenerWindow() {
		period = Periodicite.DAILY;
		setType( FrameType.SCREENER );
		int offset = (int) Math.floor( ( Math.random() - 0.5 ) * 50 );
		location = new Point( 200 + offset, 200 + offset );
		int width = config.getInt( "last.dim.w." + type.getCode(), 375 );
		int height = config.getInt( "last.dim.h." + type.getCode(), 600 );
		size = new Dimension( width, height );
		// Overwrites the DAILY default set above with the configured period signature, which
		// itself defaults to daily.
		setPeriod( Periodicite.parse( config.getString( "screener.tr.period", Periodicite.DAILY.getSignature() ) ) );
		setSourceType( config.getInt( "screener.tr.typeliste", 1 ) );
		setSourceId( config.getLong( "screener.tr.idliste", 1 ) );
		setSoundAlert( config.getBoolean( "screener.sound.alert", Boolean.FALSE ) );
	}

	@Override
	public void setBoolean( String key, boolean v ) {
		// For example, setBoolean("sound.alert", true) stores "1" under "screener.sound.alert".
		getValues().put( "screener." + key, v ? "1" : "0" );
	}

	@Override
	public boolean getBoolean( String key ) {
		Object obj = getValues().get( "screener." + key );
		// The config fallback uses the bare key, while the stored value uses the prefixed one;
		// after construction sound.alert is always stored, so it never falls back.
		if( obj == null )
			return config.getBoolean( key, false );
		return "1".equals( obj );
	}

	public int getListType() {
		return listType;
	}

	public void setListType( int listType ) {
		this.listType = listType;
	}

	public Periodicite getPeriod() {
		return period;
	}

	public void setPeriod( Periodicite period ) {
		this.period = period;
	}

	public boolean isSoundAlert() {
		return getBoolean( "sound.alert" );
	}

	public void setSoundAlert( boolean soundAlert ) {
		setBoolean( "sound.alert", soundAlert );
	}
}
