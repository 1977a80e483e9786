/*
 * Finds swing pivots where price has reversed by at least a percentage threshold, joins them with
 * line segments, and projects retracement and extension levels from the last two pivots. calculate
 * fills ticks with one null per bar and stores the pivot list. paint reads that list, so calculate
 * must run first for anything to be drawn. The period parameter plays no part in pivot detection;
 * paint uses it only to set how far right the level lines reach.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.FibonacciLevels;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

public class ZigZagRetracement extends BaseIndicator {

	/**
	 * Confirmed pivots in ascending bar order, replaced on every calculate.
	 */
	private List<Pivot> pivots= new ArrayList <>();
	
	
	public ZigZagRetracement() {
		code= "SWG";
		seriesData= new List[] {ticks};
		lineStyles= getLineStyles();
	}

	
 	@Override
	public int getPrecision() {
		return 5;
	}

	@Override
	public Parameter[] getParameters() {
		
		// The keys "Seuil (%)" and "Periode" are the names calculate and paint read back; the
		// threshold is in percent and divided by 100.
		Parameter param4= new Parameter("param4", ParamType.DOUBLE);
		param4.setKey("Seuil (%)");
		param4.setVisible(true);
		param4.setStep(0.1);
		param4.setNumber(5D);
		
		Parameter param1= new Parameter("param1", ParamType.INT);
		param1.setKey("Periode");
		param1.setMinimum(3);
		param1.setNumber(5);
		
		return new Parameter[] {param4, param1};
	}
	

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
		};
	}
	
	
	@Override
	public ChartType[] getLineTypes(int courbe) {
		return new ChartType[]{ ChartType.LINE_UNI};
	}
	
	@Override
	public boolean isAvailableFor(Periodicite periodicite) {
		return periodicite != Periodicite.UN_TICK;
	}
	
	
	@Override
	public void calculate(ChartPanel graphe, Parametres params) {

		priceData= graphe.getTicks();

		int period= params.getInt("Periode");
		double threshold= params.getDouble("Seuil (%)") / 100;

		// ticks holds only nulls, so the series itself plots no values and all drawing comes from
		// pivots in paint.
		ticks.clear();
		for (int i=0; i<priceData.size(); i++)
			ticks.add(null);

		pivots= computePivots(period, threshold);
	}
	
	
	@Override
	public void paint(ChartPanel chart, Graphics2D surfaceGraphique, Parametres parametres,
			GraphIndicatorFormat mss) {

		// déterminer l'échelle pour la conversion des prix en pixels.
		priceScale= chart.getRenderer();
		
		int zero= 0;   // y-coordinate of zero level is always zero. 

		
		// With no pivot there is no starting point for the segments or the levels.
		if (pivots.isEmpty())
			return;
		
		
		
		Pivot first= pivots .get(0);
		int x= PointMapper.indexToX(chart, first.getIndex());
		int y= zero + toPixel(first.getPrice());
		
		// ls is created from the graphics before the pivot style is applied. It is applied again
		// after the segments, followed by a default stroke, so the level lines do not take on the
		// pivot line style.
		LineStyle ls= new LineStyle(surfaceGraphique);
		mss.getLineStyle().apply(surfaceGraphique);
		
		surfaceGraphique.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		
		// Each pass draws from the previous pivot to this one and carries this pivot's point
		// forward.
		for (int i=1; i<pivots.size(); i++){
			Pivot pivot= pivots.get(i);
			final int x1 = PointMapper.indexToX(chart, pivot.getIndex() );
			final int y1 = zero + toPixel(pivot.getPrice());
			surfaceGraphique.drawLine(x, y, x1, y1);
			
			x= x1;
			y= y1;
		}

		
		surfaceGraphique.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF);


		ls.apply(surfaceGraphique);
		surfaceGraphique.setStroke(new BasicStroke());
		
		// Levels need two pivots and are measured from the second-to-last to the last.
		if (pivots.size() > 1) {
			drawFibonacciLevels(surfaceGraphique, chart, zero, parametres.getInt("Periode"), pivots.get(pivots.size()-2), pivots.get(pivots.size()-1));
		}
	}

	
	private void drawFibonacciLevels(Graphics2D surfaceGraphique, ChartPanel chart, int y0, int project, Pivot pivot1, Pivot pivot2) {
		
		// Example: a bar spacing of 8 and a period of 5 put x1 8 pixels right of the last pivot
		// and x2 8*3*5 = 120 pixels beyond x1.
		int x1= PointMapper.indexToX(chart, pivot2.getIndex())+(int)chart.getScale().getBarSpacing();
		int x2= x1+(int)chart.getScale().getBarSpacing()*3*project;

			
		for (int i=0; i<FibonacciLevels.ratiosA.length; i++){
			
			// Retracement from the last pivot back toward the previous one. Example: pivots at 100
			// then 120 with ratio 0.5 give 120 - 0.5*20 = 110.
			double price= pivot2.getPrice() - FibonacciLevels.ratiosA[i] * (pivot2.getPrice()- pivot1.getPrice());
			int y= y0+ toPixel(price);
			
			// The first and last ratios are drawn in black and the others in pink.
			if (i==0 || i== FibonacciLevels.ratiosA.length-1)
				surfaceGraphique.setColor(Color.BLACK);
			else
				surfaceGraphique.setColor(Color.PINK);
			
			surfaceGraphique.drawLine(x1, y, x2, y);
    		surfaceGraphique.setRenderingHint(
    				RenderingHints.KEY_TEXT_ANTIALIASING,
    				WindowPlacement.getTextAntialiasingHint());
			// The label shows the ratio and the price, placed 40 pixels left of x2 and 2 pixels
			// above the line; text antialiasing is on only while the string is drawn.
			surfaceGraphique.drawString(PriceFormats.getThreeDecimals().format(FibonacciLevels.ratiosA[i]) + " ("+ 
					PriceFormats.getPercentOneDecimal().format(price) + ")", x2-40, y-2);  
    		surfaceGraphique.setRenderingHint(
    				RenderingHints.KEY_TEXT_ANTIALIASING,
    				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		
		// Starts at 1, so no extension line is drawn for the first ratio.
		for (int i=1; i<FibonacciLevels.ratiosA.length; i++){
			
			// Extension past the previous pivot. Example: pivots at 100 then 120 with ratio 0.5
			// give 120 - 1.5*20 = 90.
			double price= pivot2.getPrice() - (1 + FibonacciLevels.ratiosA[i]) * (pivot2.getPrice()- pivot1.getPrice());
			int y= y0+ toPixel(price);
			
			if (i==0)
				surfaceGraphique.setColor(Color.BLACK);
			else
				surfaceGraphique.setColor(Color.ORANGE);

			surfaceGraphique.drawLine(x1, y, x2, y);
    		surfaceGraphique.setRenderingHint(
    				RenderingHints.KEY_TEXT_ANTIALIASING,
    				WindowPlacement.getTextAntialiasingHint());
    		
			surfaceGraphique.drawString(PriceFormats.getThreeDecimals().format(1+FibonacciLevels.ratiosA[i]) + " ("+ 
					PriceFormats.getPercentOneDecimal().format(price) + ")", x2-40, y-2);  
    		surfaceGraphique.setRenderingHint(
    				RenderingHints.KEY_TEXT_ANTIALIASING,
    				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		
	}

	


	/**
	 * Walks the bars once, tracking the extreme of the current swing in value and index. A pivot
	 * is recorded only when price reverses from that extreme by the threshold, so the swing still
	 * in progress at the end is not in the results.
	 */
	private List <Pivot> computePivots(int period, double threshold) {
		
		List <Pivot> results= new ArrayList<>();
		
		// il faut au moins trois barres.
		if (priceData.size() < 3)
			return results;

		// 0 for downward trending.
		// 1 for upward trending.
		int trend= 0;   // par défaut.
		// The first pivot is stored with index 1 and bar 0's close. The starting trend compares
		// bar 1's close with that value, and equal closes count as rising.
		int index=1;
		double value= priceData.getTick(0).getPrix(PriceField.CLOSE.getIndex());
		
		// définir la tendance sur la première barre.
		if (priceData.getTick(1).getPrix(PriceField.CLOSE.getIndex()) >= value)
			trend= 1;

		
        results .add( new Pivot(index, value));
   
        for (int i= 2; i<priceData.size(); i++) {
        	
    		Tick tick= priceData.getTick(i);
    		
    		double hi= tick.getPrix(PriceField.HIGH.getIndex());
    		double lo= tick.getPrix(PriceField.LOW.getIndex());
    		
    		
    		// Example with a 5% threshold: rising from an extreme of 100, a high of 101 moves the
    		// extreme to 101, while a low at or below 95 records the pivot at 100 and starts a
    		// falling swing from that low.
    		if (trend ==1) {
    			
    			// tendance montante.
    			if (hi >= value) {
    				// poursuite de la tendance montante.
    				value= hi;
    				index=i;
    			} else if (lo <= value * (1-threshold)) {
    				
    				// ajouter un pivot
    				results.add(new Pivot(index, value));
    				
    				// changement de sens de la tendance
    				trend= 0;
    				
    				// on redémarre à partir du nouveau sommet ou creux.
    				value= lo;
    				index=i;
    				
    			}
    			
    		} else {
    			// tendance descendante.
    			if (lo <= value) {
    				// poursuite de la tendance descendante.
    				value= lo;
    				index=i;
    			} else if (hi>=value*(1+threshold)) {
    				// changement de sens de la tendace
    				
    				// ajouter un pivot
    				results.add(new Pivot(index, value));

    				
    				// Example with a 5% threshold: falling to an extreme of 80, a high of 84 or
    				// more records the pivot at 80 and starts a rising swing from that high.
    				trend= 1;
    				value= hi;
    				index=i;
    			}
    			
    		}
        }

		
		
		return results;
	}



	/**
	 * Immutable pair of a bar index and the price of the swing extreme at that bar.
	 */
	private static class Pivot {
		
		private final int index;
		private final double price;
		
		public Pivot(int index, double valeur) {
			this.index= index;
			this.price= valeur;
		}
		
		
		public int getIndex() {
			return index;
		}
		 
		
		public double getPrice() {
			return price;
		}
		
	}
	
}
