/*
 * Paints the value labels and small tick marks of a vertical percent axis, reading the tick count,
 * top value and step from the AxisScale given at construction. paint sets the text antialiasing
 * hint and then calls drawLabels. For each tick, drawLabels draws the label and calls drawTicks to
 * mark the interval above it. Nothing is drawn when the scale is logarithmic.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

import javax.swing.JPanel;

public class AxisPanel extends JPanel
{
	private AxisScale	axis;

	public static int	labelX		= 6;
	public static int	axisWidth	= 60;

	public AxisPanel( AxisScale axis )
	{
		this.axis = axis;
	}

	@Override
	public void paint( Graphics g0 )
	{
		super.paint( g0 );

		Graphics2D g = (Graphics2D)g0;

		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint() );

		drawLabels( g );
	}

	private void drawLabels( Graphics2D d )
	{
		Dimension d0 = getSize();

		double pc0;

		int nt = axis.getTickCount();
		double max = axis.getMax() + 1;

		double gridy;
		TextLayout layout;
		String s;

		int bht;

		double y0;

		d.setColor( Color.BLACK );
		d.setFont( FontFactory.getLabelFont() );
		bht = (int)d0.getHeight();

		try
		{
			if( ! axis.isLogScale() )
			{
				// Pixel height of one tick interval: the panel height less the chart's bottom
				// margin, split into nt parts; tick i sits i intervals below the top.
				y0 = ( bht - EquityChartPanel.bottomMargin ) / (double)( nt );

				for( int i = 1; i <= nt; i++ )
				{
					gridy = i * y0;
					// The +1 added to max above cancels here, so the label is max - i*step; with
					// max 0.13, step 0.01 and i 3 it reads 0.10.
					pc0 = max - i * axis.getStep() - 1;

					if( pc0 >= 0 )
					{
						s = PriceFormats.getPercentUpToTwoDecimalsAlt().format( pc0 );
					}
					else if( pc0 < - 0.000001d )
					{
						s = "-" + PriceFormats.getPercentUpToTwoDecimalsAlt().format( - pc0 );
					}
					else
					{
						// tiny negative values from rounding are shown without the sign
						pc0 = - pc0;
						s = PriceFormats.getPercentUpToTwoDecimalsAlt().format( pc0 );
					}

					layout = new TextLayout( s, d.getFont(), d.getFontRenderContext() );

					// Moving the baseline down by half the text height centers the label on its
					// grid line.
					layout.draw( d, labelX, (float)( gridy + 0 + layout.getBounds().getHeight() / 2 ) );

					drawTicks( d, gridy, y0 );
				}
			}
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Draws five 3-pixel marks a fifth of dplano apart, ending at fplano; with fplano 100 and
	 * dplano 50 they fall at y 60, 70, 80, 90 and 100.
	 */
	private void drawTicks( Graphics2D d, double fplano, double dplano )
	{
		double dp = dplano / 5;
		int y;

		for( int i = 1; i <= 5; i++ )
		{
			y = (int)Math.round( fplano + i * dp - dplano );

			d.drawLine( 0, y, 3, y );
		}
	}
}
