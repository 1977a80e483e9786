/*
 * Lays out the indicator area of the Forex performance chart: a list panel, a fixed-size button
 * that adds the indicator currently selected in frameType, and a graph panel that receives this
 * panel both in its constructor and through setIndicatorPanel. initialize only passes its
 * arguments to IndicatorPanel.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorPanel;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.util.List;

import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

/**
 * Panneau d'affichage des indicateurs.
 */
public class ChartControlPanel extends IndicatorPanel  {

	public ChartControlPanel() {		
		super();
	}
	
	@Override
    public void initialize(BaseChartPanel genChart, List<Indicator> indicators, List<IndicatorWrapper> indicatorWrappers) {
		super.initialize(genChart, indicators, indicatorWrappers);
    }
	
	protected void buildLayout() {
        listPanel = new IndicatorListPanel();
        graphPanel = new IndicatorGraphPanel(this);
        graphPanel.setIndicatorPanel(this);
        
        JButton moreIndicatorsButton = new JButton(Icons.largeIconA.getIcon());
        // The listener reads frameType.getSelectedIndicator() at click time, so it follows later
        // changes of the selection rather than the one at build time.
        moreIndicatorsButton.addActionListener(e -> addIndicator(frameType.getSelectedIndicator()));
        
        setLayout(new MigLayout("fill, ins 1r"));
        // The list is 300 wide and stretches vertically; the button is fixed at 28x28 ("!" pins
        // the size) and placed 80 below the top edge.
        add(listPanel, "growy, width 300");
        add(moreIndicatorsButton, "top, gaptop 80, width 28!, height 28!");
        add(graphPanel, "growy");
	}

}
