/*
 * Derives the bounds and tick step of a percent axis from the exit prices of the PositionSummary
 * items held in each StrategyRun's indicators. setSeries triggers computeBounds, which scales the
 * finite extremes by 10000. It then hands them either to linearTicks, which picks a 1-2-5 step
 * giving at most ten ticks, or to logTicks, which rounds both ends to one leading digit.
 * setLogScale must therefore be called before setSeries to take effect. layoutTicks can later
 * re-space the linear result, and the getters return the computed values when auto is true and the
 * manually set raw ones otherwise.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.trading.strategies.StrategyRun;

import java.util.List;

public class AxisScale
{
	/**
	 * Natural log of 10, used to turn Math.log into a base-10 logarithm in logTicks.
	 */
	private double	ln10		= Math.log( 10.d );
	private boolean	logScale;
	private double	max;
	private double	min;
	private int		tickCount;
	private double	step;
	private boolean	auto;

	// when not auto

	private double			rawMax;
	private double			rawMin;
	/**
	 * Number of intervals between rawMin and rawMax; getStep divides the raw range by it.
	 */
	private int				count;
	private List<StrategyRun>	series;

	public AxisScale()
	{
		auto = true;
		logScale = false;
	}

	/**
	 * Recomputes min, max, step and tickCount at once, choosing linear or log layout from the
	 * current logScale flag.
	 */
	public void setSeries( List<StrategyRun> series )
	{
		this.series = series;
		computeBounds();
	}

	public void setAuto( boolean auto )
	{
		this.auto = auto;
	}

	public boolean isAuto()
	{
		return auto;
	}

	public void setLogScale( boolean logScale )
	{
		this.logScale = logScale;
	}

	public boolean isLogScale()
	{
		return logScale;
	}

	public void setRawMax( double rawMax )
	{
		this.rawMax = rawMax;
	}

	public double getRawMax()
	{
		return rawMax;
	}

	public void setRawMin( double rawMin )
	{
		this.rawMin = rawMin;
	}

	public void setMin( double min )
	{
		this.min = min;
	}

	public double getRawMin()
	{
		return rawMin;
	}

	/**
	 * calcule les bornes
	 */

	private void computeBounds()
	{
		// Starting inverted lets the first finite price become both min and max.
		double max = - Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		double val;

		for( StrategyRun sr : series ){
			List<PositionSummary> list = sr.getIndicators();

			if( ! list.isEmpty() ){

				// The loop starts at index 0, so every element of each list is counted.
				for( int i = 0; i < list.size(); i++ ){

					try{
						val = list.get( i ).getExitPrice();

						if( Double.isNaN( val ) || Double.isInfinite( val ) ){
							continue;
						}

						if( max < val )
						{
							max = val;
						}

						if( min > val )
						{
							min = val;
						}
					}
					catch( Exception ex )
					{
					}
				}
			}
		}

		if( Double.isNaN( max ) || Double.isInfinite( max ) ||
				Double.isNaN( min ) || Double.isInfinite( min ) )
		{
			// With no finite exit price (empty series or lists), the bounds stay
			// at ±Double.MAX_VALUE and fall back to 0.
			min = max = 0;
		}

		// Moves the bounds to units of 1/10000 with a margin of two units above and one below, so
		// prices 0.05 to 0.12 become 499 to 1202.
		max =  10000.d * max + 2.d;
		min =  10000.d * min - 1.d;

		if( ! logScale )
		{
			linearTicks( min, max );
		}
		else
		{
			logTicks( min, max );
		}
	}

	/**
	 * Widens the step through 1, 2, 5, 10, 20 and so on until the outward-rounded range spans at
	 * most ten steps, stopping after 25 passes. For 499 to 1202, step 100 is the first to fit: 400
	 * to 1300 gives 9 ticks, stored as min 0.04, max 0.13 and step 0.01.
	 */
	private void linearTicks( double min, double max )
	{
		int maxTickCount = 10;
		// Starting above maxTickCount forces at least one pass of the loop.
		tickCount = 11;
		step = 1.d;

		double maxi = 0.d;
		double mini = 0.d;

		int loopCount = 0;

		while( tickCount > maxTickCount )
		{
			if( loopCount++ >= 25 )
			{
				break;
			}

			// Rounds the range outward to whole steps so both ends land on a tick.
			maxi = step * Math.ceil( max / step );
			mini = step * Math.floor( min / step );
			tickCount = (int)( ( maxi - mini ) / step );

			if( tickCount > maxTickCount )
			{
				if( step == 1.d )
				{
					step = 2.d;
				}
				else if( step == 2.d )
				{
					step = 5.d;
				}
				else if( step == 5.d )
				{
					step = 10.d;
				}
				else if( step == 10.d )
				{
					step = 20.d;
				}
				else if( step == 20.d )
				{
					step = 50.d;
				}
				else if( step == 50.d )
				{
					step = 100.d;
				}
				else if( step == 100.d )
				{
					step = 200.d;
				}
				else if( step == 200.d )
				{
					step = 500.d;
				}
				else if( step == 500.d )
				{
					step = 1000.d;
				}
				else if( step == 1000.d )
				{
					step = 2000.d;
				}
				else if( step == 2000.d )
				{
					step = 5000.d;
				}
				else if( step == 5000.d )
				{
					step = 10000.d;
				}
				else if( step == 10000.d )
				{
					step = 20000.d;
				}
				else if( step == 20000.d )
				{
					step = 50000.d;
				}
				else if( step == 50000.d )
				{
					step = 100000.d;
				}
				else if( step == 100000.d )
				{
					step = 200000.d;
				}
				else if( step == 200000.d )
				{
					step = 500000.d;
				}
				else if( step == 500000.d )
				{
					step = 1000000.d;
				}
				else if( step == 1000000.d )
				{
					step = 2000000.d;
				}
				else if( step == 2000000.d )
				{
					step = 5000000.d;
				}
				else if( step == 5000000.d )
				{
					step = 10000000.d;
				}
				else if( step == 10000000.d )
				{
					step = 20000000.d;
				}
				else if( step == 20000000.d )
				{
					step = 50000000.d;
				}
				else if( step == 50000000.d )
				{
					step = 100000000.d;
				}
				else
				{
					step = 1000000000.d;
				}
			}
		}

		tickCount = (int)( ( maxi - mini ) / step );
		this.min = mini / 10000;
		this.max = maxi / 10000;
		this.step = step / 10000;
	}

	/**
	 * Raises min to at least 1 and uses 1 to 2 when max is below 1. It then rounds min down to a
	 * single leading digit times its power of ten and rounds max up to the next such value. For
	 * 499 and 1202 this gives 400 and 2000, stored as 4 and 20 after the division by 100. Only min
	 * and max are set here; step and tickCount keep their earlier values.
	 */
	private void logTicks( double min, double max )
	{
		if( min < 1.d )
		{
			min = 1.d;
		}

		if( max < 1.d )
		{
			min = 1.d;
			max = 2.d;
		}

		double p, d;
		// p is the power of ten at or below min, and d is min's leading part, from 1 up to below
		// 10.
		p = Math.pow( 10.d, (int)Math.floor( Math.log( min ) / ln10 ) );
		d = min / p;

		if( d >= 9.d )
		{
			this.min = 9.d * p;
		}
		else if( d >= 8.d )
		{
			this.min = 8.d * p;
		}
		else if( d >= 7.d )
		{
			this.min = 7.d * p;
		}
		else if( d >= 6.d )
		{
			this.min = 6.d * p;
		}
		else if( d >= 5.d )
		{
			this.min = 5.d * p;
		}
		else if( d >= 4.d )
		{
			this.min = 4.d * p;
		}
		else if( d >= 3.d )
		{
			this.min = 3.d * p;
		}
		else if( d >= 2.d )
		{
			this.min = 2.d * p;
		}
		else
		{
			this.min = p;
		}

		p = Math.pow( 10.d, (int)Math.floor( Math.log( max ) / ln10 ) );
		d = max / p;

		// Strict comparisons keep an exact multiple from 2 to 9 unchanged: d of 3.0 gives 3p,
		// while 3.01 gives 4p.
		if( d > 9.d )
		{
			this.max = 10.d * p;
		}
		else if( d > 8.d )
		{
			this.max = 9.d * p;
		}
		else if( d > 7.d )
		{
			this.max = 8.d * p;
		}
		else if( d > 6.d )
		{
			this.max = 7.d * p;
		}
		else if( d > 5.d )
		{
			this.max = 6.d * p;
		}
		else if( d > 4.d )
		{
			this.max = 5.d * p;
		}
		else if( d > 3.d )
		{
			this.max = 4.d * p;
		}
		else if( d > 2.d )
		{
			this.max = 3.d * p;
		}
		else
		{
			this.max = 2.d * p;
		}

		// pour passer en pourcentage
		this.max /= 100.d;
		this.min /= 100.d;
	}

	/**
	 * ajuste max, step et quadrillage
	 * 
	 * @param extra
	 *            ticks
	 */

	public void layoutTicks( int extra )
	{
		max = min + ( tickCount + extra ) * step;
		double nti = ( max - min ) / 10;

		step = 0.d;

		if( nti <= 0.02d )
		{
			step = 0.02d;
		}
		else if( nti <= 0.05d )
		{
			step = 0.05d;
		}
		else if( nti <= 0.1d )
		{
			step = 0.1d;
		}
		else if( nti <= 0.2d )
		{
			step = 0.2d;
		}
		else if( nti <= 0.5d )
		{
			step = 0.5d;
		}
		else if( nti <= 1.d )
		{
			step = 1.d;
		}
		else if( nti <= 2.d )
		{
			step = 2.d;
		}
		else if( nti <= 4.d )
		{
			// From here the thresholds grow more slowly than the steps: a tenth up to 4 gets step
			// 5, up to 8 gets 10, and so on.
			step = 5.d;
		}
		else if( nti <= 8.d )
		{
			step = 10.d;
		}
		else if( nti <= 16.d )
		{
			step = 20.d;
		}
		else if( nti <= 32.d )
		{
			step = 50.d;
		}
		else if( nti <= 64.d )
		{
			step = 100.d;
		}
		else if( nti <= 128.d )
		{
			step = 200.d;
		}
		else
		{
			step = 500.d;
		}

		// recalculer le max a partir du min et du step
		tickCount = 0;

		// The table never yields a zero step, so this count of steps from min to max always ends.
		while( min + tickCount * step < max )
		{
			tickCount++;
		}

		// Snaps max onto the last tick, which can lift it above the extended value.
		max = min + ( tickCount * step );
	}

	public int getTickCount()
	{
		return auto ? tickCount : count;
	}

	public double getMax()
	{
		return auto ? max : rawMax;
	}

	public double getMin()
	{
		return auto ? min : rawMin;
	}

	public double getStep()
	{
		// Manual mode splits the raw range into count equal intervals; raw 0 to 0.2 with count 4
		// gives 0.05.
		return auto ? step : ( rawMax - rawMin ) / count;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}
}
