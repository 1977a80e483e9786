/*
 * Draws a range selector strip under the equity chart and lets the user drag its two handles, or
 * the band between them, to pick a start and end index in the shared ChartScale model. paint draws
 * either a month grid with year labels (daily periodicity) or day, hour or month marks (intraday),
 * then shades the area outside minX..maxX and the selection between leftX and rightX. updateBounds
 * must run first to set those pixel bounds. mouseMoved records which part is hovered, mouseDragged
 * moves the handles and turns pixels into model indexes through pixelToIndex, and mouseReleased
 * refreshes the model and has the chart rebuild its image.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ColorSettingsPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.MarketSchedule;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class EquityCursorPanel extends JPanel implements MouseListener, MouseMotionListener
{
	private Logger logger = Logger.getLogger(getClass().getName());
	private EquityPanel screen;
	private ChartScale model;
	private EquityChartPanel chart;
	/**
	 * Set by mouseMoved and read by mouseDragged and mouseReleased; hoverLeft and hoverRight can
	 * both be true when the handles are closer than 12 px, and mouseDragged tests the left handle
	 * first so it wins.
	 */
	private boolean hoverLeft, hoverRight, hoverMiddle;
	/**
	 * The first middle drag event only records dragStartX; later events move the band by the
	 * distance since the previous event, and mouseReleased clears the flag.
	 */
	private boolean dragStarted;
	private int dragStartX;
	/**
	 * Handle positions in pixels, kept by mouseDragged within minX..maxX and at least 12 px apart.
	 */
	private int leftX, rightX;
	/**
	 * Pixel bounds of the selectable range, set by updateBounds; pixelToIndex maps minX to
	 * fraction 0 and maxX to fraction 1.
	 */
	private int minX, maxX;
	
	/**
	 * Right margin subtracted, with EquityChartPanel.leftMargin, from the width when computing the
	 * intraday unit width, so day columns line up with the chart.
	 */
	public static int margin = 10;

	private Color gridColor = new Color(128,128,128);

    // Formats des dates de l'echelle intraday.
    DateFormat df1 = new SimpleDateFormat("d/MM/yyyy");
    /**
     * Intraday day label formats, from longest to shortest: df1 is used at 60 to 100 px per day,
     * df2 at 30 to 60 px, and df3 below 30 px, where the month goes on a second line.
     */
    DateFormat df2 = new SimpleDateFormat("d/MM");
    DateFormat df3 = new SimpleDateFormat("d");

	/**
	 * The chart panel is taken from the screen once here; drawScale, updateBounds and
	 * mouseReleased all use that same instance.
	 */
	public EquityCursorPanel(EquityPanel screen, ChartScale model)
	{
		this.screen = screen;
		this.model = model;
		chart = screen.getChartPanel();
		setBorder(BorderFactory.createLoweredBevelBorder());
		setBackground(Color.white);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
        // When the screen's horizontal flag is set, only a message is drawn; otherwise any
        // exception from drawScale is swallowed, leaving just the background and border drawn by
        // super.paint.
        if(!screen.isEchHorizontal())
        {
	        try
	    	{
	        	drawScale(g2d);
				}
	        catch (Exception e) {}
        }
        else
        	drawEmptyMessage(g2d);
    }
    
    // Dessin de l'echelle du curseur.
    private void drawScale(Graphics2D g2d)
    {
        int totalUnits = model.getTotalUnits();
        // With no units nothing is drawn, not even the shading or handles, and the unit widths
        // below never divide by zero.
        if (totalUnits == 0) return;
        
        g2d.setFont(FontFactory.getDefaultFont());
        g2d.setColor(gridColor);
        if (screen.getPeriodicity().isDaily())
    	{
            if (model.getFirstDate() == null) return;
            
            // Dessin de la grille des mois.
            double unitLength = (getWidth()-4)/(double) totalUnits;
            int currentMonthNum = model.getStartMonth();
            Date date = new Date();
            date.setTime(model.getFirstDate().getTime());
            DateFormat df = PriceFormats.getMonthName();
            // Below 30 px per month the label becomes the month number instead of its name.
            if (unitLength < 30) df = new SimpleDateFormat("M");
            
            // The loop runs totalUnits + 1 times so a closing tick is drawn at the right end; each
            // step is one month.
            for (int i = 0; i <= model.getTotalUnits(); i++)
            {
                int x = 2 + (int) Math.round(i * unitLength);     
                g2d.setColor(gridColor);
                // Months other than January get a short tick from y 3 to 6; January (counter 1)
                // gets a full-height line from y 2 to 23 marking the year change.
                if (currentMonthNum != 1)
                {
                    g2d.drawLine(x, 3, x, 6);
	            	g2d.setColor(Color.black);
	                String dateString = df.format(date);
	                // Si le nom du mois est vide, on sort de la boucle.
	                if (dateString.isEmpty()) break;
	                   TextLayout txt = new TextLayout(dateString, g2d.getFont(), g2d.getFontRenderContext());
	                   try
	                   {
		                   // Labels are only drawn above 12 px per month, centred in the month
		                   // cell: with x 50, unitLength 40 and a 20 px wide label, the text
		                   // starts at 50 + (40 - 20) / 2 = 60.
		                   if (unitLength > 12)
		                   {
			                   txt.draw(g2d, (float)(x+(unitLength-txt.getBounds().getWidth())/2), 13);
		                   }
		                }
	                  catch (Exception ex)
	                  {
	                	  logger.warning("Incident draw echelle curseur equity");
	                  }
                }
                else
                {
                	g2d.drawLine(x, 2, x, 23);
	            	g2d.setColor(Color.black);
	                String dateString = df.format(date);
	                // Si le nom du mois est vide, on sort de la boucle.
	                if (dateString.isEmpty()) break;
	                TextLayout txt = new TextLayout(dateString, g2d.getFont(), g2d.getFontRenderContext());
	                try
	                {
		                if (unitLength > 12) txt.draw(g2d, (float)(x+(unitLength-txt.getBounds().getWidth())/2), 13);
	                }
	                catch (Exception ex)
	                {
	              	  logger.warning("Incident draw echelle curseur equity");
	                }
                }
                // The counter wraps from 12 back to 1 and must stay in step with the date advanced
                // by firstOfNextMonth.
                if (++currentMonthNum == 13) currentMonthNum = 1;
                date = firstOfNextMonth(date);
            }
            drawYearLabels(g2d);
        }
    	else if (screen.getPeriodicity().isIntraday())
    	{
    		// More than 22 intraday days switches to the coarser month scale drawn by
    		// drawMonthScale.
    		if (totalUnits > 22)
    		{
    			drawMonthScale(g2d);
    		}
    		else
    		{
    			double unitLength = (getWidth()-EquityChartPanel.leftMargin-margin)/(double) totalUnits;
    			for (int i = 0; i < totalUnits; i++)
    			{
    				// Columns run from left to right, but the day start taken for column i is
    				// totalUnits-1-i, so column 0 shows the last entry of the day start list.
    				int x = 2 + EquityChartPanel.leftMargin + (int) Math.round(i * unitLength);
    				g2d.setColor(gridColor);
    				g2d.drawLine(x, 2, x, getHeight());
    				String txt = " ";
    				g2d.setFont(FontFactory.getDefaultFont());
    				// The day label shrinks as the column narrows; hour ticks are drawn only from
    				// 60 px per day upward.
    				if (unitLength >= 200)
    				{
    					txt = PriceFormats.getFullDate().format(model.getDayStarts().get(totalUnits-1-i));
    					drawHourTicks(g2d, x, unitLength);
    					drawCenteredText(g2d, x, getHeight()-5, unitLength, txt);
    				}
    				else if (unitLength >= 100)
    				{
    					txt = PriceFormats.getDotDate().format(model.getDayStarts().get(totalUnits-1-i));
    					drawHourTicks(g2d, x, unitLength);
    					drawCenteredText(g2d, x, getHeight()-5, unitLength, txt);
    				}
    				else if (unitLength >= 60)
    				{
    					txt = df1.format(model.getDayStarts().get(totalUnits-1-i));
    					drawHourTicks(g2d, x, unitLength);
    					drawCenteredText(g2d, x, getHeight()-5, unitLength, txt);
    				}
    				else if (unitLength >= 30)
    				{
    					txt = df2.format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-8, unitLength, txt);
    				}
    				else if (unitLength >= 20)
    				{
    					txt = df3.format(model.getDayStarts().get(totalUnits-1-i));
    					// Below 30 px per day the label is split onto two lines: day number at
    					// height - 13 and month at height - 4.
    					drawCenteredText(g2d, x, getHeight()-13, unitLength, txt);
    					txt = PriceFormats.getMonth().format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-4, unitLength, txt);
    				}
    				else if (unitLength >= 15)
    				{
    					// From 15 to 20 px the small font is used, and below 15 px the tiny font.
    					g2d.setFont(FontFactory.getSmallFont());
    					txt = df3.format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-13, unitLength, txt);
    					txt = PriceFormats.getMonth().format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-4, unitLength, txt);
    				}
    				else
    				{
    					g2d.setFont(FontFactory.getTinyFont());
    					txt = df3.format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-13, unitLength, txt);
    					txt = PriceFormats.getMonth().format(model.getDayStarts().get(totalUnits-1-i));
    					drawCenteredText(g2d, x, getHeight()-4, unitLength, txt);
    				}
    			}
    		}
    	}
	        
        // Dessin des parties du curseur mises en valeur.
        g2d.setColor(Color.black);
        // Outside the min..max bounds is darkened at 50 % opacity and the selection at 20 %; the
        // right area's width is based on the chart's width, not this panel's.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.fillRect(0,1,minX,23);
        g2d.fillRect(maxX,1,chart.getWidth()-maxX+2,23);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        g2d.fillRect(leftX,1,rightX - leftX,23);
	        
        // Dessin des poignees.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));

        g2d.setColor(Color.red);
        GeneralPath polygon = new GeneralPath();
        polygon.moveTo(leftX-6, 24);
        polygon.lineTo(leftX, 1);
        polygon.lineTo(leftX+6, 24);
        polygon.closePath();
        g2d.fill(polygon);
        
        polygon = new GeneralPath();
        polygon.moveTo(rightX-6, 24);
        polygon.lineTo(rightX, 1);
        polygon.lineTo(rightX+6, 24);
        polygon.closePath();
        g2d.fill(polygon);
	        
        // Opacity and antialiasing are reset so later drawing with this Graphics does not inherit
        // them.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    private void drawEmptyMessage(Graphics2D g2d)
    {
    	// Takes the chart's background colour, then draws the localized message centred
    	// horizontally on baseline 16.
    	setBackground(screen.getChartPanel().getBackground());
        g2d.setFont(FontFactory.getDefaultFont());
        int totalWidth = getWidth();
        g2d.setColor(Color.black);
        TextLayout txt = new TextLayout(Messages.getLocalizedString("lib.nbpositions"), g2d.getFont(), g2d.getFontRenderContext());
        txt.draw(g2d, (float)(totalWidth-txt.getBounds().getWidth())/2+0, 16);
    }
    
    private void drawMonthScale(Graphics2D g2d)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("MMM yy");
    	Calendar cal = Calendar.getInstance();
    	int nbStocks = model.getTotalUnits();
    	// Taille de l'intervalle entre deux points.
    	double unitLength = (getWidth()-EquityChartPanel.leftMargin-margin)/(double) nbStocks;

    	// On repere les changements de mois en balayant les donnees par la fin.
    	cal.setTime(model.getDayStarts().get(nbStocks-1));
    	// A month is stored as MONTH + 12 * YEAR so that comparisons work across years: January
    	// 2021 gives 0 + 24252 = 24252, more than December 2020 at 11 + 24240 = 24251. Seeding it
    	// from the last day start means the first column never counts as a month change.
    	int prevMonth = cal.get(Calendar.MONTH) + 12*cal.get(Calendar.YEAR);
    	// Les donnees intraday sont donnees vers la gauche.
    	double shift = Math.round(11*unitLength);
    	for (int i = 0; i < nbStocks; i++)
    	{
    		cal.setTime(model.getDayStarts().get(nbStocks-1-i));
    		// On memorise le mois des donnees comme un entier.
    		int month = cal.get(Calendar.MONTH) + 12*cal.get(Calendar.YEAR); 
    		boolean mondaySession = cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
    		boolean newMonth = false;
    		// Si le mois courant est plus grand que le mois precedent, il y a eu changement de mois.
    		if (prevMonth < month)
    		{
    			newMonth = true;
    			prevMonth = month;
    		}
    		// Mondays inside a month get a short line from y 20 down; a month change gets a
    		// full-height line and an "MMM yy" label, even if it falls on a Monday.
    		if (mondaySession && !newMonth)
    		{
		        int x = 2 + EquityChartPanel.leftMargin + (int) Math.round(i * unitLength);
    	        g2d.setColor(gridColor);
    	        g2d.drawLine(x, 20, x, getHeight());
    		}
    		// Il y a eu changement de mois.
    		else if (newMonth)
    		{
    	        int x = 2 + EquityChartPanel.leftMargin + (int) Math.round(i * unitLength);
    	        g2d.setColor(gridColor);
    	        g2d.drawLine(x, 2, x, getHeight());
            	g2d.setColor(Color.black);
            	TextLayout txt = new TextLayout(sdf.format(cal.getTime()), g2d.getFont(), g2d.getFontRenderContext());
            	txt.draw(g2d, (float)(x+shift-txt.getBounds().getWidth()/2), getHeight()-8);
    		}
    	}	
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Each handle's zone is within 5 px either side of it (strict bounds); the middle zone
        // starts 8 px inside each handle, so a pixel exactly 6 or 7 px from a handle is in no zone
        // and gets the default cursor.
        if (e.getX() > leftX-6 && e.getX() < leftX+6)
        {
        	// A moins de 6 pixels du bord gauche.
            hoverLeft = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
        else 
            hoverLeft = false;
        if (e.getX() > rightX-6 && e.getX() < rightX+6)
        {
        	// A moins de 6 pixels du bord droit.
            hoverRight = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
        else 
            hoverRight = false;
        if (e.getX() > leftX+7 && e.getX() < rightX-7)
        {
            hoverMiddle = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else
            hoverMiddle = false;
        
        if (!hoverLeft && !hoverRight && !hoverMiddle)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        int startIndex = model.getStartIndex();
        int lastIndex = model.getLastIndex();

        // The modifiers must equal BUTTON1_MASK exactly, so drags with another button or a
        // modifier key held are ignored.
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK && hoverLeft)
        {
        	// On deplace le bord gauche et donc le debut des donnees de reference.
            leftX = e.getX();
            // Si le bord depasse le bord minimum, on le ramene a ce bord.
            if (e.getX() <= minX) leftX = minX;
            // S'il approche trop pres du bord droit, on l'empeche de s'y coller.
            if (e.getX() > rightX-12) leftX = rightX-12;
            if (screen.getPeriodicity().isDaily())
        	{
            }
            else if (screen.getPeriodicity().isIntraday())
            {
            }
            int index = pixelToIndex(leftX);
        	model.setStartIndex(index);
            repaint();
        }
        else if (e.getModifiers() == MouseEvent.BUTTON1_MASK && hoverRight)
        {
        	// On deplace le bord droit et donc la fin des donnees de reference.
            rightX = e.getX();
            // Si le bord depasse le bord maximum, on le ramene a ce bord.
            if (e.getX() >= maxX) rightX = maxX;
            // S'il approche trop pres du bord gauche, on l'empeche de s'y coller.
            if (e.getX() < leftX+12) rightX = leftX+12;
        	if (screen.getPeriodicity().isDaily())
        	{
            }
            else if (screen.getPeriodicity().isIntraday())
            {
            }
            int index = pixelToIndex(rightX);
            model.setLastIndex(index);
            repaint();
        }
        else if(e.getModifiers() == MouseEvent.BUTTON1_MASK && hoverMiddle)
        {
        	if (!dragStarted)
        	{
            	dragStarted = true;
            	dragStartX = e.getX();
            }
        	else
        	{
                // on deplace le curseur en deplacant les 2 indices
        		int shift = e.getX()-dragStartX;
        		// On deplace les bords tant que le curseur ne depasse pas les bornes minimum ou maximum.
	            if (rightX + shift <= maxX && leftX + shift >= minX)
	            {
	                rightX += shift;
	                leftX += shift;
	                if (screen.getPeriodicity().isDaily())
	            	{
	                }
	                else if (screen.getPeriodicity().isIntraday())
	                {
	                }
	            	// Modifier les index du modele.
	            	int index = pixelToIndex(leftX);
	            	model.setStartIndex(index);
	            	index = pixelToIndex(rightX);
	            	model.setLastIndex(index);
	                repaint();
	            }
	            dragStartX = e.getX();
        	}
        }
    }

    // Au relachement du bouton de la souris, on met a jour le modele du curseur et du 
    // graphique.
    @Override
    public void mouseReleased(MouseEvent e)
    {
        // Refreshes the model and redraws the chart only if the pointer was over a handle or the
        // band.
        if (hoverLeft || hoverRight || hoverMiddle)
        {
            model.refresh();
            chart.updateImage();
        }
        dragStarted = false;
    }
    
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseExited(MouseEvent e) {}
	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
    
    public void updateBounds()
    {
    	if (screen.getPeriodicity().isDaily())
    	{
    		// Daily bounds come from the start fraction and the chart width: with a 600 px chart,
    		// 12 units and fraction 0.5, minX = round(0.5 * 600 / 12) = 25 and maxX = round(11.5 *
    		// 50) = 575. Both handles are reset to the full range, so any earlier selection is
    		// lost.
    		minX = (int) Math.round(model.getStartFraction()*chart.getWidth()/model.getTotalUnits());
            maxX = (int) Math.round((model.getTotalUnits()-1+model.getStartFraction())*chart.getWidth()/model.getTotalUnits());
    		leftX = minX;
            rightX = maxX;
    	}
    	else if (screen.getPeriodicity().isIntraday())
    	{
    		double unitLength = (getWidth()-EquityChartPanel.leftMargin-margin)/(double) model.getTotalUnits();
    		int totalPeriods = model.getIntradayCount();
    		minX = 2 + EquityChartPanel.leftMargin;
    		// Intraday bounds start after the chart's left margin plus 2 px and span
    		// getIntradayCount day columns of the current unit width.
    		maxX = 2 + EquityChartPanel.leftMargin + (int) Math.round(totalPeriods*unitLength);
    		leftX = minX;
    		rightX = maxX;
    	}
    }
    
    public double selectedDuration()
    {
    	// Selected fraction times the day count times getDureeOuverture(2), divided by the minutes
    	// of the periodicity held by the "EcranEquity" screen: half the span over 4 days, with 510
    	// and a 5-minute periodicity, gives 0.5 * 4 * 510 / 5 = 204.
    	return ((rightX - leftX)/(double)(maxX - minX))*model.getIntradayCount() * screen.getMarketSchedule().getDureeOuverture(2) / ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity().getMinutes();
    }
    
    private void drawYearLabels(Graphics2D g2d)
    {
    	int startMonthNum = model.getStartMonth(), finalMonthNum = model.getEndMonth();
    	int totalUnits = model.getTotalUnits();
        double unitLength = (getWidth()-4)/(double) model.getTotalUnits();
        // Counts the year boundaries crossed: starting in month 10 with 15 months gives (10 + 15 -
        // 1) / 12 = 2.
        int nbannees = (int) Math.floor((startMonthNum+totalUnits-1) / 12);
        int currentYearNum = model.getStartYear();
        // pos is the pixel end of the first, partial year, (13 - startMonth) months wide; its
        // label is centred between 0 and pos, each middle year's label sits 6 months past the
        // year's start, and the last label is centred over finalMonthNum months.
        double pos = (int) Math.round((13-startMonthNum)*unitLength);
        TextLayout txt = new TextLayout(String.valueOf(currentYearNum), g2d.getFont(), g2d.getFontRenderContext());
        try
        {
        	txt.draw(g2d, (float)(pos-txt.getBounds().getWidth())/2, 22);
        }
        catch (Exception ex)
        {
        	logger.warning("Incident writeAnnees curseur equity");
        }
        for (int i = 1; i < nbannees; i++)
        {
        	currentYearNum++;
        	txt = new TextLayout(String.valueOf(currentYearNum), g2d.getFont(), g2d.getFontRenderContext());
        	try
        	{
        		txt.draw(g2d, (float)(pos + 6 * unitLength - txt.getBounds().getWidth()/2), 22);
        	}
        	catch (Exception ex)
        	{
        		logger.warning("Incident writeAnnees curseur equity");
        	}
            pos += 12 * unitLength;
        }
        if (nbannees > 0)
        {
            currentYearNum++;
            double marginMonths = (int) Math.round(finalMonthNum * unitLength);
            txt = new TextLayout(String.valueOf(currentYearNum), g2d.getFont(), g2d.getFontRenderContext());
            try
            {
            	txt.draw(g2d, (float) (pos + (marginMonths - txt.getBounds().getWidth()) / 2), 22);
            }
            catch (Exception ex)
            {
            	logger.warning("Incident writeAnnees curseur equity");
            }
        }
    }
    
    private Date firstOfNextMonth(Date dt) 
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Java months start at 0
        int intMonth = cal.get(Calendar.MONTH)+1;
        intMonth++;
        if (intMonth == 13) intMonth = 1;
        try
        {
           // Only the day and month of the parsed date matter to the caller, which formats just
           // the month; if parsing fails the input date is returned unchanged.
           dt = PriceFormats.getSlashDate().parse("01/"+intMonth+"/2000");
        }
        catch (Exception ex) {}
        return dt;
    }
    
    private int pixelToIndex(int x)
    {
    	// pos is the handle's fraction of the min..max range, 0 at minX and 1 at maxX.
    	double pos = (x-minX)/(double)(maxX-minX);
    	if (screen.getPeriodicity().isDaily())
    	{
    		int nbPeriodes = model.getDates().size();
    		// floor(pos * n), capped at n - 1 so maxX maps to the last index instead of n: with
    		// 250 dates, pos 0.5 gives index 125.
    		return Math.min((int) Math.floor(pos*nbPeriodes),nbPeriodes-1);
    	}
    	else if (screen.getPeriodicity().isIntraday())
    	{
    		MarketSchedule schedule = screen.getMarketSchedule();
    		int nbPeriodesJour = schedule.getDureeOuverture(2);
    		// nbPeriodesJour : nombre de periodes par jour du flux intraday.
    		int time = schedule.getOpen(2);
    		time -= 0;
    		double posJour = model.getIntradayCount()*pos;
    		// posJour : temps depuis le dernier debut de journees intraday.
    		// Le rang de la journee intraday est obtenu en retranchant ce temps exprime
    		// en jour au nombre de jours compte.
    		int nbJours = (int) Math.floor(posJour);
    		// The whole part of posJour counts days and the fractional part, times the daily open
    		// duration, is added to the opening time: with 5 days and pos 0.5, posJour is 2.5, the
    		// day offset is 2 and val is open plus half the duration.
    		int val = time + (int) Math.round((posJour - (int) Math.floor(posJour))*nbPeriodesJour);
    		// Days are counted from the right, so the leftmost position maps to the most recent
    		// start date in the day starts list, and refIndex decreases as x grows.
    		int refIndex = model.getIntradayCount()-nbJours-1;
    		// At pos 1 the day offset equals the count, refIndex becomes -1, and the first day
    		// start is used with the time set to the end of the session.
    		if (refIndex < 0)
    		{
    			refIndex = 0;
    			// On ne devrait pas entrer dans cette situation.
    			val = time + nbPeriodesJour;
    		}
    		int index = indexAtTime(model.getDayStarts().get(refIndex), val);
    		if (index < 0) index = 0;
    		return index;
    	}
    	return 0;
    }
    
	public int indexAtTime(Date marketOpen, int startTime)
	{
		// An empty date list gives 0; otherwise the time is rounded up to the periodicity, added
		// in minutes to marketOpen, and the list is scanned in order.
		if (model.getDates().isEmpty()) return 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(marketOpen);
		cal.add(Calendar.MINUTE, roundToPeriod(startTime));
		// Premier index dont la date n'est pas anterieure a l'heure cherchee, la taille du modele sinon.
		int i = 0;
		for (; i < model.getDates().size(); i++)
		{
			if (!model.getDates().get(i).before(cal.getTime()))
			{
				return i;
			}
		}
		return i;
	}

	public int indexForHandle(String handle)
	{
    	double pos = 0;
    	// "G" reads the left handle and "D" the right; any other string uses fraction 0. The day
    	// rank is counted from the right as in pixelToIndex but without clamping, so fraction 1
    	// gives -1.
    	if (handle.equals("G"))
    	{
    		pos = (leftX-minX)/(double)(maxX-minX);
    	}
    	else if (handle.equals("D"))
    	{
    		pos = (rightX-minX)/(double)(maxX-minX);
    	}
		double posJour = model.getIntradayCount()*pos;
		// Le rang de la journee intraday est obtenu en retranchant ce temps exprime
		// en jour au nombre de jours compte.
    	return model.getIntradayCount() - (int) Math.floor(posJour) - 1;		
	}
	
	// Obtention du plus petit multiple de periodicite superieur ou egal
	private int roundToPeriod(int val)
	{
		Periodicite periodicite = ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity();
		// With a 5-minute periodicity, 541 gives floor 108 and a remainder, so 545 is returned;
		// 540 is returned as is. The periodicity comes from the "EcranEquity" screen, not from
		// this panel's screen.
		int res = (int) Math.floor(1.0*val/periodicite.getMinutes());
		if (1.0*val/periodicite.getMinutes() - res > 0)
			return (res+1)*periodicite.getMinutes();
		else
			return res*periodicite.getMinutes();
	}
    
	public int timeForHandle(String handle)
	{
		MarketSchedule schedule = screen.getMarketSchedule();
    	// nbPeriodesJour : nombre de periodes par jour du flux intraday.
    	double nbPeriodesJour = schedule.getDureeOuverture(2);
		int time = schedule.getOpen(2);
	    double pos = 0;
	    if (handle.equals("G"))
    	{
    		pos = (leftX-minX)/(double)(maxX-minX);
    	}
    	else if (handle.equals("D"))
    	{
    		pos = (rightX-minX)/(double)(maxX-minX);
    	}
		// For fractions in 0..1 this keeps pos itself, except that pos 1 becomes 0 and so returns
		// the opening time; the fractional day part is then scaled by the daily duration, e.g. 4
		// days and pos 0.3 give 1.2, so 0.2 of the duration past the open.
		double posJour = pos - (int) Math.floor(pos);
		// posJour : temps depuis le debut de la journees actuelle.
		posJour = model.getIntradayCount()*posJour;
		return time + (int) Math.round((posJour - (int) Math.floor(posJour))*nbPeriodesJour);
	}

	private void drawHourTicks(Graphics g, int startX, double xIncrement)
	{
		int lengthInMinutes = screen.getMarketSchedule().getDureeOuverture(2);
		// Pixels per minute of the session; one tick per full hour, placed (i + 1) * 60 minutes
		// minus the open offset after the day start so ticks fall on round clock hours: with a
		// 9:30 open the first tick is 30 minutes in, at 10:00.
		double mipInc = xIncrement/lengthInMinutes;
		double shift = 0;
		int nbhrs = (int) Math.floor(lengthInMinutes / 60d);
		for (int i = 0; i < nbhrs; i++)
		{
			g.setColor(gridColor);
			int xpos = (int)(shift + startX + (int)(Math.round((i+1)*60-openMinuteOffset())*mipInc));
			// Position en abscisse, position en ordonnee haut, position en abscisse, position en ordonnee bas.
			g.drawLine(xpos, 2, xpos, 6);
		}
	}
	
	private void drawCenteredText(Graphics2D g2d, int startX, float y, double xIncrement, String txt)
	{
		try
		{
			g2d.setColor(Color.black);
            // TextLayout rejects an empty string with an exception, which is swallowed here along
            // with any other drawing error.
            TextLayout neg = new TextLayout(txt, g2d.getFont(), g2d.getFontRenderContext());
            neg.draw(g2d, (float)(startX+(xIncrement-neg.getBounds().getWidth())/2), y);
		}
		catch (Exception ex) {}
	}
	
	// Decalage de l'ouverture par rapport a l'heure ronde, en minutes.
	private int openMinuteOffset()
	{
		int startOfDay = screen.getMarketSchedule().getOpen(2);
		// An open at 570 minutes gives 9.5 - 9 = 0.5 hours, so 30 minutes.
		double hours = startOfDay/60d-(int) Math.floor(startOfDay/60);
		return (int) Math.round(60.0*hours);
	}
}
