/*
 * Declares a pre-open chart series with a single PRE_OPEN line style and no user parameters.
 * calculateFrom is empty, so this class never fills ticks itself.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

public class PreOpenIndicator extends BaseIndicator {

  public PreOpenIndicator() {
    code = "POI";
    seriesData = new List[]{ticks};
  }

  @Override
  public int getPrecision() {
    return 0;
  }

  @Override
  public Parameter[] getParameters() {
    Parameter p1 = new Parameter("param1", ParamType.INT);
    p1.setKey("n");
    p1.setMinimum(0.0);
    p1.setNumber(0.0);
    // The returned array is empty, so no parameter is offered for editing.
    return new Parameter[]{};
  }

  @Override
  public LineStyle[] getLineStyles() {
    return new LineStyle[]{new LineStyle("PreOpen",
                                         ChartType.PRE_OPEN,
                                         GraphColorPalette.getDefaultContrastColor(),
                                         1,
                                         LineStyle.DASH0)};
  }

  @Override
  public ChartType[] getLineTypes(int indice) {
    // The same single type is returned whatever index is asked for.
    return new ChartType[]{ChartType.PRE_OPEN};
  }

  /**
   * Left empty: nothing is recalculated here when the chart or the parameters change.
   */
  @Override
  public void calculateFrom(ChartPanel chart, Parametres parametres, int from) {
  }
}
