/*
 * Sets up a chart panel for Forex performance. The constructor fills the inherited state: the
 * FOREX_PERFO type, one pane ratio, a 200-bar daily view, the tick source, panes, axis controller,
 * time scale and drawing-object map. It then restores the last window size saved for this chart
 * type. setMetaIndex stores the currency index chosen in the selector panel.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorModel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Panneau graphique pour les performances Forex.
 * 
 */
public class ForexPerformanceChart extends ChartPanel {

	private MetaIndex metaIndex;
    
	public ForexPerformanceChart() {

		setType(FrameType.FOREX_PERFO);
		ratios = new ArrayList<>();
		ratios.add(1.0); 		// toujours 100%.
		duration = Duration.TWO_HUNDRED_BARS;
    	periodicite = Periodicite.DAILY;
    	
    	// Each of these components receives this panel as its context.
    	ticks = new TickDataProvider(this);
        panes = new IndicatorModel(this); 
        renderer = new AxisDragController(this); 
        scale = new TimeScale(this);        
		objectPoints = new HashMap<>(); 
		
		// The keys are built from type.getCode(), so setType must run before this. When nothing
		// was saved, the size defaults to 700x400.
		int width = config.getInt("last.dim.w." + type.getCode(), 700);
        int height = config.getInt("last.dim.h." + type.getCode(), 400);
        size = new Dimension(width, height);

		viewRange = getDefaultRange();
		previewRange = getDefaultRange();
		dataRange = getDefaultRange();
	}

	/** L'indice de devise choisi dans le panneau des paramètres. */
	public void setMetaIndex(MetaIndex metaIndex) {
		this.metaIndex = metaIndex;
	}
}
