/*
 * Draws a horizontal alert line at the price of the object's first point, and exits early when
 * that price maps outside the pane's height. A non-negative real-time alert value selects the
 * decorated form: a bell icon, the translated alert label, the line after them, and optionally the
 * change from the last close to the alert price at the right edge. A negative value draws a plain
 * line instead. Afterwards it may add a direction arrow for the chart's linked object, registers
 * one hit-test point, and draws a daily alert label when one is set.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Alert.AlertType;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.icons.BellIcon;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

import sun.awt.image.MultiResolutionCachedImage;

public class AlertLinePainter extends Drawing {
	
	/**
	 * Read at construction; supplies the "param.horiz.pc" flag passed to the price-change
	 * formatter.
	 */
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public AlertLinePainter(Graphics2D g, ObjetGraphique graphique, ChartPanel chart) {
		super(g, graphique, chart);
	}	

	@Override
	public void draw() {
		PointObjet p1 = graphique.getPoints().get(0);

		// Get the price scale
		int y1 = (int)Math.round(chart.getRenderer().valueToY(p1.getYValue()));
    
    // Verify visibility
    if (y1 < 0 || y1 > chart.getAvailableHeight()) {      
      // Returns before the style is applied or any hit-test point is registered by this call.
      hidePoints();
      return;
    }
    
		// Style de la ligne
		graphique.getStyle().apply(graphics);
		
	  // Aller jusqu'a la date de debut
	  double x1 = 0;	  
	  
	  // x1 stays 0 unless in day-by-day mode, so the plain line otherwise starts at the left edge.
	  if (PlatformInfo.isDayByDay()) {
		  x1 = PointMapper.toPixelX(chart, p1, graphique.getPeriodicite());
	  }

	  // Only the plain-line branch uses x1; the decorated branch always starts at the left.
	  if (graphique.getAlertRealTime() >= 0) {
	  	// && binds tighter than ||, so the test is: platform mode, or both periodicities daily, or
	  	// both intraday. If none holds, nothing at all is drawn for the line.
	  	if (PlatformInfo.isPlatform() || 
	  			graphique.getPeriodicite().isDaily() && chart.getPeriodicite().isDaily() ||
	  			graphique.getPeriodicite().isIntraday() && chart.getPeriodicite().isIntraday()) {
	  		// A 15x15 bell that is rendered at whatever resolution is requested, in the chart's
	  		// text colour.
	  		MultiResolutionCachedImage image = new MultiResolutionCachedImage(15, 15,
	  				(width, height) -> new BellIcon(width, height, chart.getTextColor()).getImage());

	  		// Drawn 2 px from the left edge, vertically centred on the line.
	  		graphics.drawImage(image, 2, y1 - image.getHeight(null) / 2, null);		

	  		// A missing label defaults to PRICE_REACH and is stored back on the object, so later
	  		// calls see it.
	  		if (graphique.getLibelle() == null)
	  			graphique.setLibelle(AlertType.PRICE_REACH.name());

	  		String label = translateLabel(graphique.getLibelle());

	  		graphics.setFont(FontFactory.createFont(chart.getFontRatio(), 0.8f));

	  		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());		

	  		TextLayout tl = new TextLayout(label, graphics.getFont(), graphics.getFontRenderContext());
	  		// The text starts 5 px after the icon, and its baseline is lowered by half its height
	  		// so it centres on the line.
	  		tl.draw(graphics, 5 + image.getWidth(null), y1 + (int)tl.getBounds().getHeight() / 2);

	  		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

	  		// The line starts past the icon, the label and a 10 px gap. For example, a 15 px icon
	  		// and a 40 px label start it at x=65.
	  		Line2D.Double ligne = new Line2D.Double(image.getWidth(null) + tl.getBounds().getWidth() + 10, y1, chart.getGraphWidth(), y1);
	  		
	  		graphics.draw(ligne);	  
	  		
	  		// Display actual price variation
	  		if (chart.getBooleanSetting("show.var.alert.horiz", true)) {
	  			graphics.setFont(chart.getFont());
	  		  graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());	
	  		  
	  		  // The change is measured from the last close to the alert price. With no tick the
	  		  // close is 0.
	  		  String value = PriceUtils.formatChange(chart.getStock(), getCloseValue(), p1.getYValue(), config.getBoolean("param.horiz.pc", true));	  
	  		  tl = new TextLayout(value, graphics.getFont(), graphics.getFontRenderContext());
	  		  // Right-aligned 3 px from the graph's right edge, with its baseline 2 px above the
	  		  // line.
	  		  tl.draw(graphics, (float)(chart.getGraphWidth() - 3 - tl.getBounds().getWidth()), y1 - 2);
	  		  
	  			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);	  		  
	  		}
	  	}
	  }
	  else {
		  Line2D.Double ligne = new Line2D.Double(x1, y1, chart.getGraphWidth(), y1);
				
			graphics.draw(ligne);		
		}

	  // Direction arrow
	  if (chart.getLinkedObject() != null && graphique.getId() == chart.getLinkedObject().getId()) {
	  	// Drawn only when this object is the chart's linked object, compared by id.
	  	drawDirectionArrow(graphics, graphique, y1, p1.getYValue());
	  }
	  
		// Points pour detecter si on clique dessus
		List<Point> points = new ArrayList<Point>();			
		// A single point at x=0 serves for click detection, whichever branch drew the line.
		points.add(new Point(0, y1));
		chart.getObjectPoints().put(graphique, points);		
	  
	  if (graphique.getAlertDaily() != 0) {
	  	// The alert label sits 15 px left of the right edge, on the line.
	  	int x = chart.getGraphWidth() - 15;		  
	  	drawAlertLabel(new Point(x, y1), graphique.getAlertDaily());
	  }
	}	
	
	/**
	 * Close of the last tick at the chart's periodicity, or 0 when there is none.
	 */
	private double getCloseValue() {
		Tick tick = chart.getTicks().getLastTick(chart.getPeriodicite());
		return tick != null ? tick.getClose() : 0;
	}
	
	/**
	 * Any exception, such as an unknown or null name, yields "?".
	 */
	private String translateLabel(String key) {
		try {
			return (AlertType.valueOf(key).label());
		}
		catch (Exception ex) {
			return "?";
		}
	}	
	
	private void drawDirectionArrow(Graphics2D g, ObjetGraphique al, int y, double price) {
		Recap r = RecapRepository.getInstance().getRecap(al.getStock());		
		// The apex sits 6 px above the line by default, and 6 px below it when the last trade is
		// under the alert price.
		int triangleHeight = -6;
		if (r.getLastTrade().getCours() < price)
			triangleHeight = 6;
		// A 10 px wide base ending 1 px before the right edge.
		int x = chart.getGraphWidth() - 11;
    
    GeneralPath path = new GeneralPath();
    path.moveTo(x, y);            
    path.lineTo(x + 5, y + triangleHeight);
    path.lineTo(x + 10, y);
    path.closePath();
    
    // Antialiasing is on only for this fill, then turned off again.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.fill(path); 
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}	

}
