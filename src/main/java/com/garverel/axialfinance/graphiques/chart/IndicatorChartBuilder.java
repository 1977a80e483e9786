/*
 * Turns indicators picked in the inherited panel into wrappers and adds them to the chart's graph
 * panel.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.IndicatorParams;

import java.util.List;

public class IndicatorChartBuilder extends IndicatorPanel {

   /**
    * Each wrapper gets default parameter values whether or not it is a script series. Its chart
    * gets its panels, then it is attached to the inherited chart context and given that context's
    * data before being added. Afterwards the selection is cleared and the mode goes back to
    * DividendDialog.DEFAULT_MODE.
    */
   @Override
   protected void onIndicatorsChanged(List<Indicator> indicateurs) {
      for (Indicator selectedIndicator : indicateurs) {
         IndicatorWrapper indicator = new IndicatorWrapper(selectedIndicator);
         if (selectedIndicator instanceof ScriptIndicatorSeries) {
            indicator.setParamValues(IndicatorParams.defaultValues(selectedIndicator.getParameters()));
         } else {
            indicator.setParamValues(IndicatorParams.defaultValues(selectedIndicator.getParameters()));
         }
         indicator.getChart().setPanels(indicator.getPanels());
         indicator.attachTo(chartContext);
         indicator.setData(chartContext.getData());
         graphPanel.addIndicator(indicator);
      }
      contentPanel.clearSelection();
      setMode(DividendDialog.DEFAULT_MODE);
   }
}
