package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

/**
 * Base class for alerts that trigger when a value computed from
 * the streaming events reaches a configurable threshold.
 * <p>
 * Subclasses just provide:
 * <ul>
 * <li>the param key used to store the threshold in the alert's parameter
 * map, and</li>
 * <li>how to compute the "current" value to compare against the threshold,
 * from a streaming event.</li>
 * </ul>
 */
public abstract class AbstractThresholdAlert extends Alert {

	/** Flag indicating whether the threshold has been reached. */
	protected boolean triggered = false;

	/** Returns the parameter key used to store the threshold value. */
	protected abstract String getKey();

	/**
	 * Computes the current value to compare against the threshold, based on
	 * the latest received event.
	 */
	protected abstract double currentValue(StreamingEvent event);

	/**
	 * Computes the relative variation between two values.
	 * 
	 * @param firstVal reference value
	 * @param lastVal last value
	 * @return the variation ratio, or 0 if the reference value is not positive
	 */
	protected double changeRatio(double firstVal, double lastVal){
		double result = 0d;
		// Guards against division by zero or a negative base; for example, 100 then 105 gives
		// 0.05.
		if( firstVal > 0){
			result = (lastVal - firstVal) / firstVal;
		}
		return result;
	}

	@Override
	public boolean accepts(StreamingEvent event) {
		if (!"LastTick!".equals(event.getTopic()))
			return false;
		// The last trade is stored before the checks, so it is updated even when the alert does
		// not fire.
		this.lastTrade = event.getTrade();
		try {
			double threshold = getPrice();
			// Fires at most once: a non-positive threshold, a set trigger flag or a trigger date
			// all refuse the event.
			if (!(threshold > 0) || triggered || date != null)
				return false;

			double current = currentValue(event);
			// Compared by absolute value, so a negative value fires on a positive threshold; for
			// example, a threshold of 0.05 fires on -0.06.
			if( !(Math.abs(current) >= Math.abs(threshold)))
				return false;  

			triggered = true;			
			date = new Date();
			SeriesContext time = newEvent(null, null);
			events.add(time);
			return true;
		} catch (Exception ex) {
			// ignore
		}
		return false;
	}

	/** Sets the threshold value. */
	public void setThreshold(double seuil){
		// The threshold is kept as text in params under the subclass key and read back by
		// getPrice.
		params.put(getKey(), String.valueOf(seuil));
	}
	
	/** Returns the current threshold value (0 if unset or invalid). */
	@Override
	public double getPrice(){
		String v = params.get(getKey());
		if (v != null) {
			try {
				return Double.parseDouble(v);
			} catch (NumberFormatException ex) {
				// ignore
			}
		}
		return 0d;
	}

	@Override
	public AlertSettings buildNotification() {
		AlertSettings result = super.buildNotification();
		result.setSymbol(Messages.getLocalizedString("word.alert")+" "+Messages.getLocalizedString("word.level")+" -> "+stock.getName());
		try{
			result.setDescription( formatValue(getPrice()) );
		} catch(Exception e){
			result.setDescription("?");
		}	
		result.setTriggerTime( date );
		return result;
	}

	/**
	 * Formats the threshold value for display in the notification.
	 * Default implementation returns null.
	 */
	protected String formatValue(double price){
		return null;
	}

	@Override
	public boolean isAggregated() {
		try{
			// Valid only with a threshold above 0, which is also what accepts requires.
			return getPrice() > 0;
		}catch(Exception e){}
		return false;
	}

}
