/*
 * Displays the equity curves of a set of strategy runs in a Swing panel and lets the user inspect
 * them with the mouse. setData can append a synthetic run holding the per-date average of all
 * curves and its largest drawdown. It then has EquityChartRenderer paint everything into a cached
 * image, which paint copies on each repaint and which is re-rendered on resize. Mouse moves
 * hit-test curves first and legend rows second, storing the result in hoverIndex, which paint, the
 * double-click report and the delete popup all read. Dragging with the left button replaces the
 * hover overlay with a crosshair that shows the percentage under the pointer.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyReportDialog;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.TradeRecord;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.GraphicsUtils;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;

public class EquityChartPanel extends JPanel implements MouseListener, MouseMotionListener
{
	/**
	 * Built anew by every setData call; until then it is null and both updateImage and
	 * regenerateImage do nothing.
	 */
	private EquityChartRenderer chartModel;
	/**
	 * Cached rendering of all curves; paint only copies it and draws the mouse overlays on top, so
	 * a hover change never re-renders the curves.
	 */
	private BufferedImage image;
	private ChartScale owner;
	private AxisScale scale;
	/**
	 * Reused by findHoveredIndex, which re-anchors it on the first date before converting mouse x
	 * into an index into dates.
	 */
	private BarPositioner calendar;
	/**
	 * Dates shared by all curves; computeAverage builds one averaged point per entry, and
	 * findHoveredIndex maps mouse x into this list.
	 */
	private List<Date> dates;
	/**
	 * Held by reference, so setData and removeItem change the caller's list; when averaging is
	 * enabled, its last element is the synthetic average run.
	 */
	private List<StrategyRun> results;  
	/**
	 * Index into results of the curve under the pointer, or -1 for none; set by mouseMoved and,
	 * from a hovered legend row, by paint.
	 */
	private int hoverIndex;
	/**
	 * Index of the legend row under the pointer, or -1; paint consults it only when no curve is
	 * hovered.
	 */
	private int legendIndex;
	private int mouseX, mouseY;
	/**
	 * True while the left button drags; paint then draws the crosshair instead of the hover
	 * markers, and mouseReleased clears it.
	 */
	private boolean dragging;
	/**
	 * Pixels at the bottom that are excluded from the value axis; priceAtMouse and the marker y
	 * mapping both scale over getHeight() - bottomMargin.
	 */
	public static int bottomMargin = 25;
	/**
	 * x origin of the horizontal layout, in which position i sits at leftMargin + offset * (i +
	 * 1).
	 */
	public static int leftMargin = 10;
	public static int labelSpacing = 15;

	public EquityChartPanel(ChartScale chartScale, AxisScale axisScale)
	{
	    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED)); 
	    owner = chartScale;
	    scale = axisScale;
	    calendar = new BarPositioner(owner, new Date());	
	    
	    // Re-rendering on resize keeps the cached image at the panel's current size instead of
	    // stretching it.
	    addComponentListener(new ComponentResizeListener((ComponentEvent e) -> updateImage()));
	}

	/**
	 * Added and removed as a pair, so the owner can switch hover and drag handling on and off
	 * without rebuilding the panel.
	 */
	public void addListeners()
	{  
	    addMouseListener(this);
	    addMouseMotionListener(this);
	}

	public void removeListeners()
	{
	    removeMouseMotionListener(this);
	    removeMouseListener(this);
	}

	public void setData(List<StrategyRun> results, List<Date> dates)
	{
	    this.results = results;
	    this.dates = dates;
	    // The last element is read at once, so results must hold at least one run.
	    StrategyRun global = results.get(results.size()-1);
	    Stock stock = global.getStock();
	    
	    // A trailing run on exchange 0 whose name is the localized average word is taken to be an
	    // earlier synthetic average and dropped, so repeated calls such as removeItem's never
	    // stack averages.
	    if(stock.getExchangeId() == 0 && stock.getName().equals(Messages.getLocalizedString("word.average")))
	    	results.remove(global);

	    boolean computeAverage = PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.equit.average", true);
	    
	    // computeAverage runs before the new run is appended, so the results.size() it divides by
	    // counts only real runs.
	    if(computeAverage)
	    {
		    StrategyRun strategyResult = new StrategyRun();
		    strategyResult.setIndicators(computeAverage());			
		    
		    // The average run's stats are its largest peak-to-trough fall, computed over the
		    // averaged points.
		    strategyResult.setStats(computeDrawdown(strategyResult.getIndicators()));
		    Stock globalStock = new Stock();
		    globalStock.setExchangeId(0);
		    globalStock.setName(Messages.getLocalizedString("word.average"));
		    strategyResult.setStock(globalStock);
		    results.add(strategyResult);
	    }
	    
	    // A new renderer is built over the updated list, which from here on includes the average
	    // run as the last curve.
	    chartModel = new EquityChartRenderer(results, owner, scale, dates);
	    image = chartModel.render(getSize(), getGraphicsConfiguration().getDefaultTransform());
	    repaint();
	}

	public void paint(Graphics graphique)
	{
		super.paint(graphique);
	    
	    // Nothing is drawn before the first setData.
	    if(image == null)
	      return;
	    
	    GraphicsUtils.drawImage((Graphics2D)graphique, 0, 0, image);
	  
	    if(dragging)
	    	drawCrosshair(graphique);
	    else
	    {
		    // Any exception from the overlays is swallowed, and the base image stays drawn.
		    try{
			    if (hoverIndex >= 0) {
			    	drawMarkers(graphique);
			    	drawLegendBox(graphique);
			    }
			    else if(legendIndex >= 0) {
			    	hoverIndex = legendIndex;
			    	drawMarkers(graphique);
			    	drawLegendBox(graphique);
			    }
		    }catch(Exception e){}
	    }
	}

	/**
	 * Re-renders at the current size; skipped when no data is set or the panel has zero width or
	 * height.
	 */
	public void updateImage()
	{
	    Dimension size = getSize();
	    if((chartModel != null) && (size.getHeight() > 0.0D) && (size.getWidth() > 0.0D))
	    {
	      image = chartModel.render(size, getGraphicsConfiguration().getDefaultTransform());
	      repaint();
	    }
	}
	
	/**
	 * Uses the same guards as updateImage, but replaces the cached image with a blank one from the
	 * renderer, which clears the curves until the next render.
	 */
	public void regenerateImage()
	{
	    Dimension size = getSize();
	    if((chartModel != null) && (size.getHeight() > 0.0D) && (size.getWidth() > 0.0D))
	    {
	      image = chartModel.createBlankImage(size);
	      repaint();
	    }
	}
	
	public void mouseMoved(MouseEvent e)
	{
	    mouseX = e.getX();
	    mouseY = e.getY();
	    
	    if (!dragging)
	    {
	    	// Curves take priority over legend rows: a curve hit returns before findLegendIndex
	    	// runs, and paint ignores legendIndex while hoverIndex is set.
	    	hoverIndex = findHoveredIndex();
	    	if (hoverIndex >= 0)
	    	{
	    		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    		repaint();
	    		return;
	    	}
	    	
	    	legendIndex = findLegendIndex(); 
		    if (legendIndex < 0) {
		    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		    else {
		    	setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		    }
		    
		    repaint();	    	
	    }
	    else {   
	    	// While dragging, no curve stays selected and the cursor is reset to the default.
	    	hoverIndex = -1;
	    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }	
	}

	public void mouseDragged(MouseEvent e)
	{
	    mouseX = e.getX();
	    mouseY = e.getY();
	    // getModifiers must equal BUTTON1_MASK exactly, so a drag with Shift, Ctrl or another
	    // button also held does not start the crosshair.
	    if (e.getModifiers() == InputEvent.BUTTON1_MASK)
	    {
	      dragging = true;
	      repaint();
	    }
	}

	public void mousePressed(MouseEvent e)
	{
	    // Swing reports the popup trigger on press on some platforms and on release on others, so
	    // both handlers test it; the menu is offered only while a curve is hovered.
	    if ((hoverIndex >= 0) && (e.isPopupTrigger()))
	    {
	    	new DeletePopupMenu().show(e.getComponent(), e.getX(), e.getY() - 10);
	    	return;
	    }  	    
	}

	public void mouseExited(MouseEvent e)
	{  
	
	}

	public void mouseClicked(MouseEvent e)
	{
	    requestFocus();
	    // A left double-click opens the report of the hovered run, which may be the synthetic
	    // average because it is part of results.
	    if ((e.getModifiers() == InputEvent.BUTTON1_MASK) && (e.getClickCount() >= 2))
	    { 
	    	if(hoverIndex >= 0)
	    	{
		    	StrategyRun data = results.get(hoverIndex);
		        
		    	new StrategyReportDialog(data).show();
	    	}
	    }
	   
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	    if ((hoverIndex >= 0) && (e.isPopupTrigger()))
	    {
	    	new DeletePopupMenu().show(e.getComponent(), e.getX(), e.getY() - 10);
	    }
	    
	    // Any release ends a drag, and the repaint swaps the crosshair back for the hover overlay.
	    dragging = false;
	    repaint();
	}   

	/**
	 * The lines cross at the pointer, and the vertical one stops at the bottom margin; the label
	 * shows priceAtMouse as a percentage, right-aligned 5 px from the edge and 2 px above the
	 * horizontal line.
	 */
	private void drawCrosshair(Graphics graphique)
	{
	    Graphics2D g2d = (Graphics2D)graphique; 

	    g2d.setColor(new Color(102, 102, 153));
	    g2d.setFont(FontFactory.getLabelFont());
	    graphique.drawLine(0, mouseY, getWidth(), mouseY);
	    graphique.drawLine(mouseX, 10, mouseX, getHeight()-bottomMargin);
	    
	    double profit = priceAtMouse();
	    String profitString;
	    
        // Negatives are printed as a minus sign plus the formatted absolute value; values between
        // -0.000001 and 0 lose the sign, so that a value formatted as zero does not read as
        // negative.
        if(profit < 0.0)
        {
      	  if(profit < -0.000001)
      		  profitString = "-" + PriceFormats.getPercentUpToTwoDecimalsAlt().format(-profit);
      	  else
      		  profitString = PriceFormats.getPercentUpToTwoDecimalsAlt().format(-profit);
      	  
        }
        else
        {
        	profitString = PriceFormats.getPercentUpToTwoDecimalsAlt().format(profit);
        }
        
        try{
        // The TextLayout only measures the label width needed for the right alignment.
        TextLayout layout = new TextLayout(profitString, g2d.getFont(), g2d.getFontRenderContext());
        g2d.drawString(profitString, getWidth() - (int)layout.getBounds().getWidth() - 5, mouseY-2);
        }catch(Exception e){}	    
	}

	/**
	 * Highlights the hovered run with 6-by-6 px squares: every 10th bar in the time layout, or
	 * every 5th position from index 1 in the horizontal layout. The layout is read from the
	 * EquityPanel registered in ContexteBourse as "EcranEquity".
	 */
	private void drawMarkers(Graphics graphique)
	{
	    Graphics2D g2d = (Graphics2D)graphique;
	    g2d.setColor(Color.BLACK);
	    g2d.setFont(FontFactory.getLabelFont());
	    StrategyRun run = results.get(hoverIndex);
	    Calendar cal = Calendar.getInstance();
	    List<PositionSummary> quotes = run.getIndicators();
	    
	    if(quotes.isEmpty())
	    	return;

	    	if(!((EquityPanel) ContexteBourse.get("EcranEquity")).isEchHorizontal())
	    	{
	    	    // The positioner is anchored on the date of the run's first bar.
	    	    BarPositioner positionner = new BarPositioner(owner, quotes.get(0).getDate());

	    	    for(int i = 0; i < quotes.size(); i += 10)
	    	    {
	    	    	double price = quotes.get(i).getExitPrice();
	    	    	   
	    	    	int x = 0;
	    	    			    	    
	    	      	// Daily bars are placed by their index and intraday bars by their timestamp;
	    	      	// for any other periodicity, x stays 0.
	    	      	if(((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity().isDaily())
	    	      	{
	    	    		x = positionner.indexToX(i);
	    	      	}
	    	    	else if(((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity().isIntraday())
	    	    	{
	    	    		cal.setTime(quotes.get(i).getDate());
	    	    		x = positionner.calendarToX(cal);
	    	    	}
	    	      		      			
	    			// Maps the value linearly onto the plot height above the bottom margin; with
	    			// height 325, max 20, min -10 and value 5, y = 300 * 15 / 30 = 150.
	    			int y = (int)Math.round((getHeight()-bottomMargin) * ((scale.getMax() - price) / (scale.getMax() - scale.getMin())));
	    			
	    			GeneralPath cross = new GeneralPath(); 
	    			cross.moveTo(x-3, y-3);
	    			cross.lineTo(x-3, y+3);
	    			cross.lineTo(x+3, y+3);
	    			cross.lineTo(x+3, y-3);
	    			cross.closePath();
	    			
	    			g2d.draw(cross);
	    	    }
	    	}
	    	else
	    	{
	    		List<Position2> orders = run.getPositions();
	    		
	    		// Pixel step per position of the active painter; position i is drawn at leftMargin
	    		// + interval * (i + 1), the layout that dateIndexAtMouse inverts.
	    		double interval = chartModel.getActivePainter().getOffset();
	
	    	    for(int i = 1; i < orders.size(); i += 5)
	    	    {
	    	    	Date date = orders.get(i).getCloseDate();
	    	    	
	    	    	// A position without a close date, or whose close date has no matching bar,
	    	    	// gets no marker.
	    	    	if(date != null)
	    	    	{
	    	    	    PositionSummary quote = StrategyGraphics.findBarByDate(quotes, date);
	    	    	    
	    	    	    if(quote != null)
	    	    	    {
	    	    	    	double price = quote.getExitPrice();
	    	  	    		int x = (int)(EquityChartPanel.leftMargin + interval * (i+1));
	    	    	      	    	    		      			
	    	  				int y = (int)Math.round((getHeight()-bottomMargin) * ((scale.getMax() - price) / (scale.getMax() - scale.getMin())));
	    	  			
	    	  				GeneralPath cross = new GeneralPath(); 
	    	  				cross.moveTo(x-3, y-3);
	    	  				cross.lineTo(x-3, y+3);
	    	  				cross.lineTo(x+3, y+3);
	    	  				cross.lineTo(x+3, y-3);
	    	  				cross.closePath();
	    	  			
	    	  				g2d.draw(cross);
	    	    	    }
	    	    	}
	    	    }	    		
	    	}	
	}

	private void drawLegendBox(Graphics graphique)
	{		
		// With the strategy.equit.boxLegende preference off (it defaults to on), the label is
		// drawn by drawLegend at a fixed spot. Otherwise only a rectangle is drawn, around the
		// hovered run's row in the legend columns.
		boolean boxed = PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.equit.boxLegende", true);
		
		if(!boxed)
			drawLegend(graphique);
		else
		{
		    Graphics2D g2d = (Graphics2D)graphique;
		    g2d.setColor(Color.BLACK);
		    g2d.setFont(FontFactory.getLegendFont());
		    
		    StrategyRun array = results.get(hoverIndex);
		    TextLayout legendLayout = null;
		    
		    // The row text depends on getNbBars: 0 gives the stock name, 1 the strategy label and
		    // 2 the variator description; any other value leaves the layout null, and the
		    // resulting exception is swallowed below.
		    if(array.getNbBars() == 0)
		    {
			    String desc = array.getStock().getName();
				legendLayout = new TextLayout(desc, g2d.getFont(), g2d.getFontRenderContext());   
		    }
		    else if(array.getNbBars() == 1)
		    {
			    Strategy strategy = array.getStrategy();	    	
				legendLayout = new TextLayout(strategy.getLibelle(), g2d.getFont(), g2d.getFontRenderContext());   
		    }
		    else if(array.getNbBars() == 2)
		    {
			    String desc = array.describeVariators();
								
			    legendLayout = new TextLayout(desc, g2d.getFont(), g2d.getFontRenderContext());
		    }
		    
		    try{
		    int maxHeight = ((EquityPanel)ContexteBourse.get("EcranEquity")).getChartPanel().getHeight();
		    int legendHeight = 12;
		    int heightPerLegend = legendHeight;
		    
			// Rows are 12 px high, and a column holds as many rows as fit in the chart panel
			// height minus 40; run i goes in column i / graphsPerColumn, with columns 150 px
			// apart. With height 400 there are 30 rows per column, so index 32 sits in column 1 at
			// top 10 + (33 - 30) * 12 = 46 and left 160.
			int graphsPerColumn = (int) Math.floor((maxHeight - (40)) / ((double) heightPerLegend));
			
		    int side = (int) Math.floor(((double) hoverIndex / graphsPerColumn));
		    int top = 10 + (hoverIndex + 1 - side * graphsPerColumn) * heightPerLegend; 
		    int left = 10 + side * 150;
		    
		    int width = (int)legendLayout.getBounds().getWidth() ;
		    int height = (int)legendLayout.getBounds().getHeight() ;
		    g2d.draw(new Rectangle(left+13, top-height-2+5, width + 4, height + 4));  
		    }catch(Exception e){}
		}

	}

	/**
	 * Draws the hovered run's label near the top-left with a box around it, choosing the text by
	 * getNbBars in the same way as drawLegendBox.
	 */
	private void drawLegend(Graphics graphique)
	{	
	    Graphics2D g2d = (Graphics2D)graphique; 
	    g2d.setColor(Color.BLACK);
	    g2d.setFont(FontFactory.getLegendFont());
	    StrategyRun array = results.get(hoverIndex);
	    TextLayout legendLayout = null;
	    
	    if(array.getNbBars() == 0)
	    {
		    String desc = array.getStock().getName();
			legendLayout = new TextLayout(desc, g2d.getFont(), g2d.getFontRenderContext());   
	    }
	    else if(array.getNbBars() == 1)
	    {
		    Strategy strategy = array.getStrategy();	    	
			legendLayout = new TextLayout(strategy.getLibelle(), g2d.getFont(), g2d.getFontRenderContext());   
	    }
	    else if(array.getNbBars() == 2)
	    {
		    String desc = array.describeVariators();
							
		    legendLayout = new TextLayout(desc, g2d.getFont(), g2d.getFontRenderContext());
	    }
	    
	    try{
	    int top = 22; 
	    int left = 10;
	    
	    legendLayout.draw(g2d, left+15, top+5);
		int width = (int)legendLayout.getBounds().getWidth();
		int height = (int)legendLayout.getBounds().getHeight();
		g2d.draw(new Rectangle(left+13, top-height-2+5, width + 4, height + 4));  
	    }catch(Exception e){}
	}

	/**
	 * A curve is hit when its value at the pointer's bar lies within 1% of the axis range of
	 * priceAtMouse. Runs are tested in order, so the lowest index wins where curves overlap. Any
	 * exception, such as a bar index outside dates, yields -1.
	 */
	private int findHoveredIndex()
	{
		try{
		    double dY = (scale.getMax() - scale.getMin()) / 100;
		    double price = priceAtMouse();
		    		
		    if(!((EquityPanel) ContexteBourse.get("EcranEquity")).isEchHorizontal())
		    {
			    // Time layout: the positioner is re-anchored on the first date, then mouse x
			    // becomes an index into the shared dates.
			    calendar.update(owner, dates.get(0));
			    int index = calendar.xToIndex(mouseX);
			    
			    Date date = dates.get(index);
			    
			    for(int i=0; i<results.size(); i++)
			    {
			    	StrategyRun array = results.get(i);
			    	PositionSummary quote = StrategyGraphics.findBarByDate(array.getIndicators(), date);
			    	
			    	if(quote != null)
			    	{
					    double indProfit = quote.getExitPrice();
					    
					    if(indProfit > price-dY && indProfit < price+dY)
					    	return i;
			    	}
			    }
		    }
		    else
		    {
			    // Horizontal layout: the index is taken as a position number; runs with fewer
			    // positions are skipped, and the others are compared at the bar of that position's
			    // close date.
			    int index = dateIndexAtMouse();
			    
			    for(int i=0; i<results.size(); i++)
			    {
			    	StrategyRun array = results.get(i);
			    			    		
			    	List<Position2> positions = array.getPositions();
			    	
			    	List<PositionSummary> quotes = array.getIndicators();
			    	
			    	if(positions.size() <= index)
			    	{
			    		continue;
			    	}
			    	
			    	
			    	Date date = positions.get(index).getCloseDate();
			    	
			    	if(date != null)
			    	{
			    		PositionSummary quote = StrategyGraphics.findBarByDate(quotes, date);
				    	
				    	if(quote != null)
				    	{
						    double indProfit = quote.getExitPrice();
						    
						    if(indProfit > price-dY && indProfit < price+dY)
						    	return i;
				    	}	
			    	}
			    		
		    }
	 
	    }
		    return -1;
		}catch(Exception e){}
		
		return -1;
	}

	/**
	 * Hit-tests the legend rows by replaying the column layout that drawLegendBox draws; it
	 * returns -1 when boxed legends are off.
	 */
	private int findLegendIndex()
	{
		boolean boxed = PreferencesStore.getInstance().getDataConfiguration().getBoolean("strategy.equit.boxLegende", true);
		
		if(!boxed)
			return -1;
		
		try{
	    int requiredHeight = ((EquityPanel)ContexteBourse.get("EcranEquity")).getChartPanel().getHeight();
	    int legendHeight = 12;
	    int requiredWidth = 100;
		
		int column = 0;
		int blockIndex = 0;
		int top = 10;
		int left = 10;
		
	    for(int i=0; i<results.size(); i++)
	    {	    
		    // Each run moves 12 px down; past the chart height minus 30, a column starts 150 px to
		    // the right. The first wrap records its run index as the rows per column, and every
		    // wrap moves top back by that many rows. With height 400, run 30 reaches 382 > 370, so
		    // top becomes 22 and left 160, as in drawLegendBox.
		    top += legendHeight;
		    
		    // start a new legend column once the chart height is exceeded
			if(top > requiredHeight - 30)
			{			
				if(column == 0)
					blockIndex = i;
				
				column++;
				top -= blockIndex * legendHeight;
				left += 150;
			}
			
		    int rowHeight = 5;
		    
		    // Each row's target is a fixed 104-by-9 px rectangle starting at top - 2, whatever the
		    // width of the label.
		    Rectangle rect = new Rectangle(left+13, top-rowHeight-2+5, requiredWidth + 4, rowHeight + 4);
		    if(rect.contains(mouseX, mouseY))
		    	return i;
	    }
	    return -1;
		}catch(Exception e){}
		
		return -1;
	}

	/**
	 * Inverts the marker y mapping; with a plot height of 300, max 20, min -10 and mouseY 150, the
	 * result is 20 - 150 * 30 / 300 = 5.
	 */
	private double priceAtMouse()
	{
	    return scale.getMax() - mouseY * (scale.getMax() - scale.getMin()) / (getHeight() - bottomMargin);
	}
	
	private int dateIndexAtMouse()
	{
		
		double interval = chartModel.getActivePainter().getOffset();
		
		// Inverts x = leftMargin + offset * (i + 1), rounding to the nearest slot; with offset 8
		// and mouseX 50, the index is round(40 / 8) - 1 = 4.
		return (int)Math.round((mouseX - leftMargin) / interval)-1;
	}
	
	/**
	 * Calling setData again drops the old trailing average and recomputes it without the deleted
	 * run; the info panel is then repainted and errors are swallowed.
	 */
	private void removeItem(int index) {   	  
		try{
	   	  results.remove(index);
	   	  setData(results, dates);
	   	  ((EquityPanel)ContexteBourse.get("EcranEquity")).getInfoPanel().repaint();
		}catch(Exception e){}
   }


	private class DeletePopupMenu extends JPopupMenu
	{	
	    public DeletePopupMenu()
	    {
	      JMenuItem menu = new JMenuItem(Messages.getLocalizedString("verb.delete")); //$NON-NLS-1$
	      add(menu);
	      // hoverIndex is read when the item is chosen, not when the menu was opened.
	      menu.addActionListener((ActionEvent e) -> removeItem(hoverIndex));
	    }
	}

   /**
    * Builds one point per date holding the mean exit price of all runs. Each run is forward-filled
    * with its last known value and counts as 0 before its first bar. Run 0 seeds the points, later
    * runs add to them, and the last run's pass divides by results.size(). If run 0 is at 5 and run
    * 1 has no bar but last stood at 3, the point is (5 + 3) / 2 = 4. An empty results list gives
    * an empty list.
    */
   private List<PositionSummary> computeAverage()
   {
	    List<PositionSummary> quotes = new ArrayList<PositionSummary>();
	    
	    if(results.isEmpty())
	    	return quotes;
	    	    
	    StrategyRun run1 = results.get(0);	    
	    List<PositionSummary> quotes1 = run1.getIndicators();
	    
	    double lastValue = 0.0;
	    
	    for(Date date : dates)
	    {
	    	PositionSummary quote = StrategyGraphics.findBarByDate(quotes1, date);
	    	
	    	PositionSummary avgQuote = new PositionSummary();
	    	avgQuote.setDate(date);
	    	if(quote != null)
	    		lastValue = quote.getExitPrice();
	    	avgQuote.setExitPrice(lastValue);
	    	avgQuote.setOpen(true);
	    	quotes.add(avgQuote);
	    }
	  
	    for(int i=1; i<results.size(); i++)
	    {	    
	    	StrategyRun run = results.get(i);
	    	List<PositionSummary> quotes2 = run.getIndicators();

		    // Reset for each run, so one run's last value never carries into the next.
		    lastValue = 0.0;
	    	
	    	for(int j=0; j< dates.size(); j++)
	    	{
	    	    Date date = dates.get(j);
	    	    
		    	PositionSummary quote = StrategyGraphics.findBarByDate(quotes2, date);
		    	PositionSummary avgQuote = quotes.get(j);

		    	if(quote != null)
		    		lastValue = quote.getExitPrice();	    		
		    	avgQuote.setExitPrice(avgQuote.getExitPrice()+lastValue);
		    	
		    	if(i == results.size()-1)
		    	{
		    		avgQuote.setExitPrice(avgQuote.getExitPrice() / results.size());
		    	}
	    	}
	    }
    	
	    return quotes;
   }
   
   
   /**
    * Finds the largest peak-to-trough fall in one pass. A new high commits the pending fall if it
    * is bigger than the best so far, then restarts the peak and trough there; a lower value
    * deepens the trough. For 10, 15, 8, 12, 20, 17, the value 20 commits 15 to 8 (a fall of 7),
    * and the later 3 is smaller. With an empty list, or one that never falls, the dates stay at
    * the creation time and the prices at 0.
    */
   private TradeRecord computeDrawdown(List<PositionSummary> quotes)
   {
	   double maxClose = -Double.MAX_VALUE;
	   double minClose = Double.MAX_VALUE;
	   
	   Date maxDate  = new Date();
	   Date minDate = new Date();
	   
	   double globalDrawdown = 0.0;
	   
	   Date globalMaxDate = new Date();
	   Date globalMinDate = new Date();
	   
	   double maxDrawdown = 0.0;
	   
	   double globalClose = 0.0;
	   double globalOpen = 0.0;
	   
	  for(PositionSummary quote : quotes)
  	  {
		  double close = quote.getExitPrice();
		  
		  if(maxClose < close)
		  {
			  if(globalDrawdown > maxDrawdown)
			  {
				  maxDrawdown = globalDrawdown;
				  globalMaxDate.setTime(maxDate.getTime());
				  globalMinDate.setTime(minDate.getTime());
				  globalClose = maxClose;
				  globalOpen = minClose;
			  }

			  maxClose = close;
			  minClose = close;
			  maxDate.setTime(quote.getDate().getTime());
			  minDate.setTime(quote.getDate().getTime());
			  
			  globalDrawdown = 0.0;
		  }
		  
		  if(minClose > close)
		  {
			  minClose = close;
			  minDate.setTime(quote.getDate().getTime());
			  globalDrawdown = maxClose - minClose;
		  }
	  }
	  
	  // The last fall is still pending when the loop ends, so it is checked here.
	  if(globalDrawdown > maxDrawdown)
	  {
		  globalMaxDate.setTime(maxDate.getTime());
		  globalMinDate.setTime(minDate.getTime());
		  globalClose = maxClose;
		  globalOpen = minClose;
	  }
		  
	  
       // The record stores the peak date as start, the trough date as end, the peak as exit price
       // and the trough as entry price.
       TradeRecord stats = new TradeRecord();
       stats.setStartDate(globalMaxDate);
       stats.setEndDate(globalMinDate);
       stats.setExitPrice(globalClose);
       stats.setEntryPrice(globalOpen); 
	   
	   return stats;
   }   

}
