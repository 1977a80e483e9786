/*
 * Picks and configures the concrete renderers for an indicator's series. The choice depends on how
 * many styles and series there are, the style form, and the title code. draw paints in the price
 * pane, while drawOverlay paints in a separate pane with grid lines, level labels, an optional
 * label and a zero line. Each helper builds a fresh renderer and copies in the chart, scale, time
 * scale, index range and parameters before drawing. StyledSeries pairs a style with its values so
 * several series can be painted in style order.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GridLinePainter;
import com.garverel.axialfinance.graphiques.chart.PriceScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.drawing.LevelLabelPainter;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeriesPainter extends IndicatorBase {

	/**
	 * Fetched once from the component manager on the first drawOverlay call, then reused.
	 */
	private GridLinePainter quadSecond;
	
	@Override
	public void draw(Graphics2D graphics2D, int x, int y, int width, int height) {
		// With one style, a complete and linked association first gets its band painted under the
		// series by a CloudPainter sized to the whole graph. After that, one series goes to
		// paintSingle, or to paintBollinger when the title is "MII", and several series go to
		// paintMulti.
		if(styles.length == 1){
			if(( scale.getAssociation().isComplete()) && (scale.getAssociation().isLinked())){
				CloudPainter band = new CloudPainter();
				band.setScale(scale);
				band.setChart(chart);
				band.draw(graphics2D, 0, 0, chart.getGraphWidth(), chart.getAvailableHeight());
			}
			if(seriesArray.length == 1){
				if(!"MII".equals(title)){
					paintSingle(graphics2D, x, y, width, height, styles[0], seriesArray[0]);
				}else{
					paintBollinger(graphics2D, x, y, width, height, styles[0], seriesArray[0]);
				}
			}else if(seriesArray.length > 1)
				paintMulti(graphics2D, x, y, width, height, styles[0], seriesArray);
		}else if((styles.length > 1) && "BOL".equals(title)){
			paintStacked(graphics2D, x, y, width, height, styles, seriesArray);
		}else if((styles.length > 1) && ("DRL".equals(title) || "DRR".equals(title))){
			paintGrouped(graphics2D, x, y, width, height, styles, seriesArray);
		}else if((styles.length > 1) && "PIV".equals(title)){
			paintPivot(graphics2D, x, y, width, height, styles, seriesArray);
		}else if((styles.length > 1) && "FPF".equals(title)){
			paintMulti(graphics2D, x, y, width, height, styles[0], seriesArray);
		}else if(styles.length > 1){

			List[] series = seriesArray;

			// Style i is paired with series i, so styles must be at least as long as series. The
			// pairs are then sorted by style order, which fixes the painting order.
			List<StyledSeries> mapping = new ArrayList<StyledSeries>(series.length);
			for ( int i = 0; i < series.length; i++ ){
				mapping.add(new StyledSeries(styles[i], series[i]));
			}
			Collections.sort(mapping);
			if(!"ICH".equals(title)){
				for(StyledSeries styledSeries:mapping){
					List values = styledSeries.values;
					LineStyle style =styledSeries.style;
					// Reached only when there is a single series; it is then painted through
					// paintMulti with the first style.
					if(mapping.size() == 1)
						paintMulti(graphics2D, x, y, width, height, styles[0], seriesArray);
					else
						paintSingle(graphics2D, x, y, width, height, style, values);
				}
			}else{
				paintIchimoku(graphics2D, x, y, width, height, styles, seriesArray);
			}
		}
		
	}

	/**
	 * The first matching case wins, and the "TBT" title takes precedence over the form. Anything
	 * unmatched gets LineSeriesPlot, so a renderer always exists here.
	 */
	private void paintSingle(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle style,
			List values) {
		IndicatorBase renderer = null;
		if("TBT".equals(title)){
			renderer = new TradeLine();
		}else if(style.getForm().isCandle()){
			renderer = new CandleRenderer();
		}else if(style.getForm().isBar()){
			renderer = new BarPainter();
		}else if(style.getForm().isHistogram()){
			renderer = new HistogramRenderer();
		}else if(style.getForm().isDot()){
			renderer = new DotRenderer();
		}else if(style.getForm().isSignal()){
			renderer = new SignalRenderer();
		}else if(style.getForm().isPreOpen()){
			renderer = new PreOpenRenderer();
		}else if(style.getForm().isMarker()){
			renderer = new MarkerPlot();
		}else if(style.getForm().isPattern()){
			renderer = new PatternRenderer();
		}else if(style.getForm().isOhlc()){
			renderer = new OhlcBars();
		}else{
			renderer = new LineSeriesPlot();
		}
		if(renderer != null){
			renderer.setValues(values);
			renderer.setChart(chart);
			renderer.setStyle(style);
			renderer.setScale(scale);
			renderer.setTimeScale(chart.getScale());
			renderer.setIndexRange(startIndex , endIndex);
			renderer.setParameters(parameters);
			// A renderer with form OUT is fully configured but never drawn.
			if(style.getForm() != ChartType.OUT)
				renderer.draw(graphics2d, x, y, width, height);
		}
	}

	/**
	 * Only the dot, band-style, bid/ask and band forms are handled. Any other form leaves the
	 * renderer null, and nothing is painted.
	 */
	private void paintMulti(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle style,
			List[] series) {
		IndicatorBase renderer = null;
		if(style.getForm().isDot()){
			renderer = new DotRenderer();
		}else if (style.getForm().isBandStyle()){ 
			renderer = new BandStyleDispatcher();
		}else if (style.getForm().isBidAsk()){ 
			renderer = new BidAskRenderer();
		}else if (style.getForm().isBand()){ 
			renderer = new BandRenderer();
		}
		if(renderer != null){
			renderer.setChart(chart);
			renderer.setSeries(series);
			renderer.setSecondaryValues(secondaryValues);
			renderer.setStyles(styles);
			renderer.setStyle(style);
			renderer.setScale(scale);
			renderer.setTimeScale(chart.getScale());
			renderer.setIndexRange(startIndex , endIndex);
			renderer.setParameters(parameters);
			if(style.getForm() != ChartType.OUT)
				renderer.draw(graphics2d, x, y, width, height);
		}
	}
	
	private void paintBollinger(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle style,
			List value) {
		IndicatorBase renderer = null;
		// The style passed in is used, but the whole seriesArray is handed over, not the single
		// list given as value.
		renderer = new PriceRenderer();
		renderer.setChart(chart);
		renderer.setSeries(seriesArray);
		renderer.setStyle(style);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex , endIndex);
		renderer.setParameters(parameters);	
		renderer.draw(graphics2d, x, y, width, height);
	}
	
	private void paintIchimoku(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle[] styles,
			List[] series) {
		IndicatorBase renderer = null;
		renderer = new BandRenderer2();
		renderer.setChart(chart);
		renderer.setSeries(series);
		renderer.setStyles(styles);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex , endIndex);
		renderer.setParameters(parameters);	
		renderer.draw(graphics2d, x, y, width, height);
	}
	
	private void paintPivot(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle[] styles,
			List[] series) {
		IndicatorBase renderer = null;
		renderer = new PivotLevelRenderer();
		renderer.setChart(chart);
		renderer.setSeries(series);
		renderer.setStyles(styles);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex , endIndex);
		renderer.setParameters(parameters);	
		renderer.draw(graphics2d, x, y, width, height);
	}
	
	/**
	 * All series go to BandStyleDispatcher first. When the second style is visible, series 2 is
	 * drawn over the band as a line with that style, so at least three series are needed.
	 */
	private void paintStacked(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle[] styles,
			List[] series) {
		IndicatorBase renderer = null;
		renderer = new BandStyleDispatcher();
		renderer.setChart(chart);
		renderer.setSeries(series);
		renderer.setStyles(styles);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex , endIndex);
		renderer.setParameters(parameters);	
		renderer.draw(graphics2d, x, y, width, height);
		
		if(styles[1].isVisible()){
			renderer = new LineSeriesPlot();
			renderer.setChart(chart);
			renderer.setValues(series[2]);
			renderer.setStyle(styles[1]);
			renderer.setScale(scale);
			renderer.setTimeScale(chart.getScale());
			renderer.setIndexRange(startIndex , endIndex);
			renderer.setParameters(parameters);	
			renderer.draw(graphics2d, x, y, width, height);
		}
		
	}
	private void paintGrouped(Graphics2D graphics2d, int x, int y, int width, int height, LineStyle[] styles,
			List[] series) {
		IndicatorBase renderer = null;
		// Used for the "DRL" and "DRR" titles, with every series and style.
		renderer = new LevelLines();
		renderer.setChart(chart);
		renderer.setSeries(series);
		renderer.setStyles(styles);
		renderer.setScale(scale);
		renderer.setTimeScale(chart.getScale());
		renderer.setIndexRange(startIndex , endIndex);
		renderer.setParameters(parameters);	
		renderer.draw(graphics2d, x, y, width, height);
		
	}


	@Override
	public void drawOverlay(Graphics2D graphics2d, int x, int y, int width,int height,
			int period) {
		// The pane view for this period gives the pixel row of price 0 for the zero line at the
		// end.
		PriceScale pane = chart.newPaneView(period);
		if(quadSecond == null)
			 quadSecond = (GridLinePainter) ContexteBourse.getComponentManager().getComponent("quad.horiz.second");
		// The step count is set even when the pane is hidden; only drawing the grid lines depends
		// on visible.
		quadSecond.setStepCount(scale);
		if(visible)
			quadSecond.drawGridLines(graphics2d, chart, width, height, period) ;
		// "DST" overlays are painted by a single Candles renderer with this indicator's own style.
		// Every other title is painted per series, in sorted style order.
		if("DST".equals(title)){
			Candles candleRenderer = new Candles();
			candleRenderer.setSeries(seriesArray);
			candleRenderer.setChart(chart);
			candleRenderer.setStyle(style);
			candleRenderer.setScale(scale);
			candleRenderer.setTimeScale(chart.getScale());
			candleRenderer.setIndexRange(startIndex , endIndex);
			candleRenderer.setRange(lower, upper);
			candleRenderer.setParameters(parameters);
			candleRenderer.drawOverlay(graphics2d, x, y, width, height, period);
		}else{
			List[] series = seriesArray;
			List<StyledSeries> mapping = new ArrayList<StyledSeries>(series.length);
			for ( int i = 0; i < series.length; i++ ){
				mapping.add(new StyledSeries(styles[i], series[i]));
			}
			Collections.sort(mapping);
			//Paint suivant l'ordre des styles
			for(int i =0; i < mapping.size(); i++){
				List values = mapping.get(i).values;
				LineStyle localStyle = mapping.get(i).style;
				IndicatorBase renderer = null;
				// Candle and bar forms get no renderer in an overlay pane, so those series are
				// skipped.
				if(localStyle.getForm().isCandle() || localStyle.getForm().isBar()){
				}else if(localStyle.getForm().isHistogram()){
					renderer = new HistogramRenderer();
				}else{
					renderer = new SeriesFormRenderer();
				}
				if(renderer != null){
					renderer.setValues(values);
					renderer.setChart(chart);
					renderer.setStyle(localStyle);
					renderer.setScale(scale);
					renderer.setTimeScale(chart.getScale());
					renderer.setIndexRange(startIndex , endIndex);
					renderer.setRange(lower, upper);
					renderer.setParameters(parameters);
					// Only the first series in sorted order gets the label, and only its
					// renderer's bounds are copied to this.bounds.
					if(i == 0)
						renderer.setLabel(label);
					if(localStyle.getForm() != ChartType.OUT)
						renderer.drawOverlay(graphics2d, x, y, width, height, period);
					if(i == 0)
						bounds = renderer.bounds;
				}
			}
		}
		// paint niveaux
		LevelLabelPainter levels = new LevelLabelPainter(scale);
		levels.drawLevelLabels(graphics2d, chart, upper, lower, period);
		
		// When a non-empty label is drawn, drawLabel replaces the bounds copied above.
		if((label != null) && (!label.isEmpty()))
			drawLabel(graphics2d, y);
		
		graphics2d.setColor(chart.getTextColor());
		int yZero = pane.priceToY(0);
		// The zero line is drawn only when 0 lies within [lower, upper]. For example, with lower
		// -5 and upper 5 it is drawn, and with lower 2 it is not.
		if((0 >= lower) && (0 <= upper)){	//Attention ordonnées inversé !!
			graphics2d.drawLine(0, yZero, chart.getGraphWidth(), yZero);
		}
	}
	

	/**
	 * The label text is drawn at x 5, with its baseline at y plus the height of "Indic" minus 2.
	 * In multi-stock charts with a known stock, the text is prefixed with the stock name. bounds
	 * becomes a rectangle around the text, starting at x 3 and padded by a few pixels.
	 */
	private void drawLabel(Graphics2D graphics2d, int y) {
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		graphics2d.setColor(chart.getTextColor());
		graphics2d.setFont(chart.getFont());

		String name = label;
		if(chart.getTicks().isMultiStock()){
			Stock stock = chart.getStock();
			if(stock != null){
				name =stock.getName() +" : "+this.label;
			}
		}

		int heightGraph = (int) graphics2d.getFont().getStringBounds("Indic", graphics2d.getFontRenderContext()).getHeight();
		TextLayout layout = new TextLayout(name, graphics2d.getFont(), graphics2d.getFontRenderContext());
		layout.draw(graphics2d, 5, y+heightGraph-2);
		int	heightName= (int) layout.getBounds().getHeight();
		this.bounds = new Rectangle(3, y-heightName+heightGraph-2,(int)layout.getBounds().getWidth()+5, heightName+2);
	}
	
	private static class StyledSeries implements Comparable<StyledSeries>{
		public StyledSeries(LineStyle style, List values2) {
			this.style = style;
			this.values = values2;
		}

		public LineStyle style;
		public List values;

		@Override
		public int compareTo(StyledSeries o) {
			if(style.getForm() == o.style.getForm()){
				return 0;
			}
			// Series with the same form compare as equal. Otherwise the higher getOrder sorts
			// first: with orders 5 and 2, the 5 comes first and is painted first, and the 2 is
			// painted over it.
			return o.style.getOrder() - style.getOrder();
		}
		
	}
}
