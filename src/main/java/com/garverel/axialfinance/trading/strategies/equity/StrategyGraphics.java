package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartRenderer;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.List;

/**
 * Static helpers that draw strategy signals, trade labels and the draw-down gauge, and search
 * date-sorted lists. Helpers that change anti-aliasing switch it off when done instead of
 * restoring the caller's setting.
 */
public class StrategyGraphics {
	private static Color greenColor = new Color( 33, 161, 17 );
	private static Color redColor = Color.RED;
	private static Color blueColor = Color.BLUE;
	private static Color orangeColor = new Color( 228, 150, 0 );
	
	public StrategyGraphics() {
		super();
	}
	
	/**
	 * Draw the label of an executed trade, coloured after its action code, with the integer bid shown under the label
	 * @param signal
	 * @param g2
	 * @param xWindow
	 * @param topOfWindow - y used for the closing labels
	 * @param yZero - y used for the opening labels
	 * @param fullOrder - draws the arrow
	 * @param signalFromArrow - draws the text
	 */
	public static void drawTradeLabel( StrategySignal signal, Graphics2D g2, int xWindow, int topOfWindow, int yZero, boolean fullOrder, boolean signalFromArrow ) {
		// Only the execution's code and bid are read here, so a signal without an execution is not
		// handled.
		int signalCode = signal.getExecution().getCode();
		// The bid is cast to int so the label helpers receive an Integer; they print the number
		// only for an Integer, so a bid of 12.7 is shown as 12.
		int zOrderAtTime = (int) signal.getExecution().getBid();
		// Label and arrow take the colour orderColor gives the same code. An unknown code would
		// get black, but it draws nothing anyway.
		Color traceColor = orderColor( signalCode );
		// Trade labels always draw a filled arrow outline style, unlike order and position labels
		// which pass false.
		boolean eligibility = true;
		boolean solid = false;
		// Codes 0 and 1 are the only openings and are anchored on yZero; every other known code is
		// a closing anchored on topOfWindow. Unknown codes draw nothing.
		switch ( signalCode ) {
		// Paired codes such as 14 and 15 share a label and differ only in colour: orderColor gives
		// the first of each pair red and the second orange.
		case 14:  
		case 15:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-I", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 10:  
		case 11:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-L", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 20:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-E", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 21:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-M", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 16:
		case 17:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-O", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 12:
		case 13:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-T", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 18:
		case 19:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "Stop-B", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 2:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "C.L", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 0:
			drawLabelAbove( g2, traceColor, xWindow, yZero, "O.L", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 1:
			drawLabelAbove( g2, traceColor, xWindow, yZero, "O.S", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;
		case 3:
			drawLabelBelow( g2, traceColor, xWindow, topOfWindow, "C.S", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
			break;

			default:
				// Nothing
		}
	}
	
	/**
	 * Draw an order label, using the mire colour of the chart panel
	 * @param signal
	 * @param g2
	 * @param chartPanel
	 * @param xWindow
	 * @param yBelow
	 * @param yAbove
	 * @param fullOrder
	 * @param signalFromArrow
	 */
	public static void drawOrderLabel( StrategySignal signal, Graphics2D g2, ChartPanel chartPanel, int xWindow, int yBelow,
			 int yAbove , boolean fullOrder, boolean signalFromArrow ) {
		// Orders have no executed price yet, so no number is printed under the label.
		Number zOrderAtTime = null;
		boolean eligibility = false;
		boolean solid = false;
		// Orders and positions take the panel's mire colour rather than orderColor, as no
		// execution code is read for them.
		Color traceColor = GraphColorPalette.getMireColor( chartPanel );
		// Actions other than the four open/close values draw nothing.
		if ( signal.getOrder().getAction() == OrderAction.OPEN_LONG ) {
			drawLabelAbove( g2, traceColor, xWindow, yAbove, "O.L", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.CLOSE_LONG ) {
			drawLabelBelow( g2, traceColor, xWindow, yBelow, "C.L", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.OPEN_SHORT ) {
			drawLabelAbove( g2, traceColor, xWindow, yAbove, "O.S", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.CLOSE_SHORT ) {
			drawLabelBelow( g2, traceColor, xWindow, yBelow, "C.S", zOrderAtTime, eligibility, solid, fullOrder, signalFromArrow );
		}
	}
	
	/**
	 * Draw a position label, using the mire colour of the chart panel and the letters of the trade action
	 * @param signal
	 * @param g2
	 * @param chartPanel
	 * @param xWindow
	 * @param yBelow
	 * @param yAbove
	 * @param fullOrder
	 * @param signalFromArrow
	 */
	public static void drawPositionLabel( StrategySignal signal, Graphics2D g2, ChartPanel chartPanel, int xWindow, int yBelow, int yAbove, boolean fullOrder, boolean signalFromArrow ) {
		Number price = null;
		boolean fill = false;
		// Positions differ from orders only by the solid flag passed to the arrow renderer.
		boolean solid = true;
		Color traceColor = GraphColorPalette.getMireColor( chartPanel );
		if ( signal.getOrder().getAction() == OrderAction.OPEN_LONG ) {
			drawLabelAbove( g2, traceColor, xWindow, yAbove, "O.L", price, fill, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.CLOSE_LONG ) {
			drawLabelBelow( g2, traceColor, xWindow, yBelow, "C.L", price, fill, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.OPEN_SHORT ) {
			drawLabelAbove( g2, traceColor, xWindow, yAbove, "O.S", price, fill, solid, fullOrder, signalFromArrow );
		} else if ( signal.getOrder().getAction() == OrderAction.CLOSE_SHORT ) {
			drawLabelBelow( g2, traceColor, xWindow, yBelow, "C.S", price, fill, solid, fullOrder, signalFromArrow );
		}
	}

	/**
	 * Draw an opening order or closing order marker, using a generic x
	 * @param signal
	 * @param g2
	 * @param chartPanel
	 * @param xWindow
	 * @param yBelow
	 * @param yAbove
	 * @param fullOrder
	 * @param signalFromArrow
	 */
	public static void drawStatusMarker( StrategySignal signal, Graphics2D g2, ChartPanel chartPanel, int xWindow, int yBelow, int yAbove, boolean fullOrder, boolean signalFromArrow ) {
		Number price = null;
		boolean fill = false;
		boolean solid = false;
		Color traceColor = GraphColorPalette.getMireColor( chartPanel );
		// A blank label keeps the arrow drawing path while showing no text, and the cross marks
		// the status on top of it.
		if ( signal.getOrder().getAction().isOpening() ) {
			drawLabelAbove( g2, traceColor, xWindow, yAbove, " ", price, fill, solid, fullOrder, signalFromArrow );
			drawCrossAbove( g2, traceColor, xWindow, yAbove, fullOrder );
		} else {
			drawLabelBelow( g2, traceColor, xWindow, yBelow, " ", price, fill, solid, fullOrder, signalFromArrow );
			drawCrossBelow( g2, traceColor, xWindow, yBelow, fullOrder );
		}
	}

	/**
	 * The cross is drawn only when the arrow is drawn, placed over the arrow that drawLabelAbove
	 * puts at yAbove + 4.
	 */
	private static void drawCrossAbove( Graphics2D g2, Color colour, int xWindow, int yAbove, boolean fullOrder ) {
		if ( fullOrder ) {
			// The cross spans width/3 = 5 pixels either side, so it is about 10 by 10 pixels
			// centred 16 pixels past h.
			int h = yAbove + 4;
			int height = 16;
			int width = 16;
			g2.setColor( colour );
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON );
			// With yAbove 100, h is 104. The strokes run from (x-5, 115) to (x+5, 125) and from
			// (x+5, 115) to (x-5, 125).
			g2.drawLine( xWindow - width/3, h - width/3 + height, xWindow + width/3, h + height + width/3 );
			g2.drawLine( xWindow + width/3, h - width/3 + height, xWindow - width/3, h + height + width/3 );
			// Anti-aliasing is switched off afterwards rather than restored, so callers always get
			// it off.
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
		}
	}

	/**
	 * Mirror of drawCrossAbove: the cross sits 16 pixels above yBelow - 4, over the up arrow.
	 */
	private static void drawCrossBelow( Graphics2D g2, Color colour, int xWindow, int yBelow, boolean fullOrder ) {
		if ( fullOrder ) {
			int h = yBelow - 4;
			int height = 16;
			int width = 16;
			g2.setColor( colour );
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			// With yBelow 100, h is 96, and the strokes run between y 75 and 85, 5 pixels either
			// side of xWindow.
			g2.drawLine( xWindow - width/3, h - width/3 - height, xWindow + width/3, h - height + width/3 );
			g2.drawLine( xWindow + width/3, h - width/3 - height, xWindow - width/3, h - height + width/3 );
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
		}
	}

	/**
	 * Draw an arrow at the order location and/or a label, with an optional number, above the given y
	 * @param g2
	 * @param traceColor
	 * @param xWindow
	 * @param h
	 * @param label
	 * @param zOrderAtTime
	 * @param eligibility
	 * @param solid
	 * @param fullOrder - draws the arrow
	 * @param signalFromArrow - draws the label
	 */
	public static void drawLabelBelow( Graphics2D g2, Color traceColor, int xWindow, int h, String label, Number zOrderAtTime, boolean eligibility, boolean solid, boolean fullOrder, boolean signalFromArrow ) {
		// Each part is optional: fullOrder alone draws just the arrow, signalFromArrow alone just
		// the text, and with neither set nothing is drawn.
		if ( fullOrder ) {
			// Arrow tip is 4 pixels above h, pointing up towards the price from below.
			ChartRenderer.drawUpArrow( g2, traceColor, xWindow, h - 4, eligibility, solid );
		}
		
		if ( signalFromArrow ) {
			// Always false, so the text anti-aliasing hint from WindowPlacement is always applied
			// and then forced off.
			boolean antiAliased = false;
			if ( !antiAliased ) {
				g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint() );
			}
			g2.setFont( FontFactory.getLabelFont() );
			// Label centred on xWindow, the number drawn above it
			TextLayout layout = new TextLayout( label, g2.getFont(), g2.getFontRenderContext() );
			try {
				// Label baseline at h - 34 and the number 10 pixels higher at h - 44, so both stay
				// clear of the arrow.
				layout.draw( g2, (float)( xWindow  - layout.getBounds().getWidth() / 2), h - 34);
				// Only an Integer is printed; null or other Number types skip the number.
				if ( zOrderAtTime instanceof Integer ) {
					TextLayout layoutNumber = new TextLayout( String.valueOf( zOrderAtTime ), g2.getFont(), g2.getFontRenderContext() );
					layoutNumber.draw( g2, (float)( xWindow  - layoutNumber.getBounds().getWidth() / 2), h - 44);				
				}
			} catch (Exception e) {}
			if ( !antiAliased ) {
				// Text anti-aliasing is forced off rather than restored to what the caller had.
				g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );
			}
		}
	}

	
	/**
	 * Draw an arrow at the order location and/or a label, with an optional number, below the given y
	 * @param g2
	 * @param traceColor
	 * @param xWindow
	 * @param h
	 * @param label
	 * @param zOrderAtTime
	 * @param eligibility
	 * @param solid
	 * @param fullOrder - draws the arrow
	 * @param signalFromArrow - draws the label
	 */
	public static void drawLabelAbove( Graphics2D g2, Color traceColor, int xWindow, int h, String label, Number zOrderAtTime, boolean eligibility, boolean solid, boolean fullOrder, boolean signalFromArrow ) {
		if ( fullOrder ) {
			// Arrow tip is 4 pixels below h, pointing down.
			ChartRenderer.drawDownArrow( g2, traceColor, xWindow, h + 4, eligibility, solid );
		}
		
		if ( signalFromArrow ) {
			boolean antiAliased = false;
			if ( !antiAliased ) {
				g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint() );
			}
			g2.setFont( FontFactory.getLabelFont() );
			// Label centred on xWindow, the number drawn below it
			TextLayout layout = new TextLayout( label, g2.getFont(), g2.getFontRenderContext() );
			try {
				// Label baseline at h + 43 and the number 10 pixels lower at h + 53.
				layout.draw( g2, (float)( xWindow  - layout.getBounds().getWidth() / 2), h + 43);
				if ( zOrderAtTime instanceof Integer ) {
					TextLayout layoutNumber = new TextLayout( String.valueOf( zOrderAtTime ), g2.getFont(), g2.getFontRenderContext() );
					layoutNumber.draw( g2, (float)( xWindow  - layoutNumber.getBounds().getWidth() / 2), h + 53);				
				}
			} catch (Exception e) {}
			if ( !antiAliased ) {
				g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );
			}
		}
	}

	/**
	 * Draw a quarter arc gauging the maximum drawdown on the screen
	 * @param g2
	 * @param centre
	 * @param top
	 * @param left
	 * @param zeroHeight
	 * @param ddm
	 * @throws Exception
	 */
	public static void drawDdmGauge( Graphics2D g2, int centre, int top, int left
			, int zeroHeight, double ddm ) throws Exception {
		// The ellipse bounds are twice the span from centre to left and from top to zeroHeight, so
		// the 270° start and -90° extent trace the quarter from (centre, top) round to (left,
		// zeroHeight).
		Arc2D.Double arc = new Arc2D.Double( centre, top - (zeroHeight-top), 2 * (left-centre )
				, 2 * (zeroHeight-top), 270, -90, Arc2D.OPEN);
		// No colour or stroke is set here: the arc, the text and both squares use the caller's
		// current colour.
		g2.draw( arc );
		
		
		// Switched off only after the arc, so the arc keeps the caller's anti-aliasing while the
		// text and squares are drawn without it. The hint is left off on return.
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		// Add some text
		g2.setFont( FontFactory.getAnnotationFont() );
		TextLayout layout = new TextLayout( "DDM = " + PriceFormats.getPercentOneDecimal().format( ddm )
				, g2.getFont(), g2.getFontRenderContext() );

		// With centre 100, left 200, top 50 and zeroHeight 150, the frame is (100, -50, 200, 200),
		// an ellipse centred on (200, 50). Java puts 270° at the bottom, so getStartPoint gives
		// (200, 150), the point (left, zeroHeight), and the arc ends at (100, 50).
		Point2D start = arc.getStartPoint();
		// Text is centred horizontally on the arc start and 12 pixels below it.
		layout.draw( g2, (float)( start.getX() - layout.getBounds().getWidth() / 2 ), (float)( start.getY() + 12 ));
		
		// A 4 by 4 pixel square marks the arc start at (centre, top).
		GeneralPath start1 = new GeneralPath();
		start1.moveTo( centre - 2, top - 2 );
		start1.lineTo( centre + 2, top - 2);
		start1.lineTo( centre + 2, top + 2);
		start1.lineTo( centre -2, top + 2);
		start1.closePath();

		g2.fill( start1 );
		

		// A second 4 by 4 square marks the arc end at (left, zeroHeight).
		GeneralPath start2 = new GeneralPath();
		start2.moveTo( left - 2, zeroHeight - 2 );
		start2.lineTo( left + 2, zeroHeight - 2 );
		start2.lineTo( left +2, zeroHeight + 2 );
		start2.lineTo( left - 2, zeroHeight + 2 );
		start2.closePath();
		g2.fill( start2 );
		
		
	}

	/**
	 * Requires an execution on the signal. Anti-aliasing is switched on for the diamond and left
	 * off afterwards.
	 */
	public static void drawDiamondMarker( StrategySignal signal, Graphics2D g2, int  xWindow, int h, int yZero ) {
		OrderState2 execution = signal.getExecution();
		// An ask of zero means nothing to mark, so no diamond is drawn.
		if ( execution.getAsk() == 0 ) {
			return;
		}
		int signalCode = execution.getCode();
		
		int width = 10;
		int height = 6;
		
		// Anti-aliasing
		boolean antiAliased = true;
		if ( antiAliased ) {
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		}
		GeneralPath general = new GeneralPath();
		// The diamond is 10 wide and 6 high, centred on xWindow at yZero; h is not used.
		general.moveTo( xWindow - width / 2, yZero );
		general.lineTo( xWindow, yZero - height / 2);
		general.lineTo( xWindow + width / 2, yZero );
		general.lineTo( xWindow, yZero + height / 2 );
		general.closePath();
		// Filled with the action colour, then outlined in the contrast colour so it stays visible
		// on any background.
		g2.setColor( orderColor( signalCode ) );
		g2.fill( general );
		g2.setColor( GraphColorPalette.getContrastColor() );
		g2.draw( general );		


		if ( antiAliased ) {
			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
		}
	}

	/**
	 * Retrieve the colour corresponding to the multiple action available 
	 * @param signalCode
	 * @return
	 */
	public static Color orderColor( int signalCode ) {
		// Codes must stay in step with drawTradeLabel. Code 2 and the first code of each stop pair
		// are red, code 3 and the second are orange, 20 and 21 are black, 0 is green and 1 is
		// blue. Any other code falls back to black.
		Color traceColor;
		switch ( signalCode ) {
		case 14:  
		case 10:  
		case 16:
		case 12:
		case 18:
		case 2:
			traceColor = redColor;
			break;
		case 20:
		case 21:
			traceColor = Color.BLACK;
			break;
		case 15:
		case 11:
		case 17:
		case 13:
		case 19:
		case 3:
			traceColor = orangeColor;
			break;
		case 0:
			traceColor = greenColor;
			break;
		case 1:
			traceColor = blueColor;
			break;
			default:
				traceColor = Color.BLACK;
		}
		return traceColor;
	}
	
	/**
	 * Dichotomic search of the position having the date in parameter
	 * @param dailies
	 * @param date
	 * @return the position, or null if none
	 */ 
	public static PositionSummary findBarByDate( List<PositionSummary> dailies, Date date ) {
		// Expects dailies sorted by ascending date with no null dates, and a non-null date. Only
		// an entry whose date equals the given one is returned; otherwise the result is null.
		double step =0;
		double step1 = 0;
		int low = 0;
		int high = dailies.size() - 1;
		int index = 0;
				
		if ( !dailies.isEmpty()) {
			//Check if the date is the last one, as it is done to often not to be optimized at beginning
			if ( dailies.get( high ).getDate().equals( date )) {
				return dailies.get( high );
			} else if ( dailies.get( high ).getDate().before( date )) {
				// If the date is one after the last one, return null
				return null;
			}
			Date firstDate = dailies.get( 0 ).getDate();
			
			
			// Moves index forward by floor(half) while before the date and back by ceil(half)
			// while after; for 9 entries a search starts with index 0 to 4.
			while ( !firstDate.equals( date )) {
				// For 9 entries and a date held at index 3, the index goes 0, 4, 2, 3. It moves
				// forward by 4, back by ceil((4-0)/2) = 2, then forward by floor((4-2)/2) = 1.
				if ( firstDate.before( date) ) {
					low = index;
					step = ( high - low ) / 2.0;
					// We terminate on an accepted date
					if ( step >= 1) {
						index = index + (int) Math.floor( step );
						firstDate = dailies.get( index ).getDate();
					} else {
						// When the step drops below 1 while still before the date, no entry
						// matches and null is returned.
						return null;
					}
				} else if ( firstDate.after( date )) {
					high = index;
					step1 = (double) ( high - low ) / 2.0;
					if ( step1 >= 1) {
						index = index - (int) Math.ceil( step1 );
						firstDate = dailies.get( index ).getDate();
					} else {
						// When the step drops below 1 while past the date, no entry matches and
						// null is returned.
						return null;
					}
				} 
			}
		} else {
			return null;
		}
		return dailies.get( index );
	}
	
	
	/**
	 * Dichotomic search of the index of the position having a date
	 * @param dailies
	 * @param date
	 * @return
	 */ 
	public static int indexOfDate( List<PositionSummary> dailies, Date date ) {
		// Same search as findBarByDate, but it returns an index. An empty list or a date before
		// the first gives -1.
		double step =0;
		double step1 = 0;
		int low = 0;
		int high = dailies.size() - 1;
		int index = 0;
		
		
		if ( !dailies.isEmpty()) {
			//Check if the date is the last one, as it is done to often not to be optimized at beginning
			if ( !date.before( dailies.get( high ).getDate() )) {
				return high;
			}
						
			Date firstDate = dailies.get( 0 ).getDate();
			
			while ( !firstDate.equals( date )) {
				if ( firstDate.before( date) ) {
					low = index;
					step = ( high - low ) / 2.0;
					// We terminate on an accepted date
					if ( step >= 1) {
						index = index + (int) Math.floor( step );
						firstDate = dailies.get( index ).getDate();
					} else {
						// Leaving here returns the index last stepped onto, whose date is before
						// the given one.
						break;
					}
				} else if ( firstDate.after( date )) {
					high = index;
					step1 = (double) ( high - low ) / 2.0;
					if ( step1 >= 1) {
						index = index - (int) Math.ceil( step1 );
						firstDate = dailies.get( index ).getDate();
					} else {
						return -1;
					}
				}
			}
		} else {
			return -1;
		}
		return index;
	}
	
	/**
	 * Dichotomic search of the index of the position of Tick having a date
	 * @param ticks
	 * @param date
	 * @return
	 */ 
	public static int indexOfTickDate( List<Tick> ticks, Date date ) {
		// Same search as indexOfDate over tick dates, so the ticks must be sorted by ascending
		// date.
		double step =0;
		double step1 = 0;
		int low = 0;
		int high = ticks.size() - 1;
		int index = 0;
		
		
		if ( !ticks.isEmpty()) {
			//Check if the date is the last one, as it is done to often not to be optimized at beginning
			if ( !date.before( ticks.get( high ).getDate() )) {
				return high;
			}
						
			Date firstDate = ticks.get( 0 ).getDate();
			
			while ( !firstDate.equals( date )) {
				if ( firstDate.before( date) ) {
					low = index;
					step = ( high - low ) / 2.0;
					// We terminate on an accepted date
					if ( step >= 1) {
						index = index + (int) Math.floor( step );
						firstDate = ticks.get( index ).getDate();
					} else {
						break;
					}
				} else if ( firstDate.after( date )) {
					high = index;
					step1 = (double) ( high - low ) / 2.0;
					if ( step1 >= 1) {
						index = index - (int) Math.ceil( step1 );
						firstDate = ticks.get( index ).getDate();
					} else {
						return -1;
					}
				}
			}
		} else {
			return -1;
		}
		return index;
	}
}
