/*
 * Describes how ask and bid lines are styled and typed without computing anything: it exposes
 * ticks as its single data series, offers an empty parameter list, gives every line index the
 * ASK_BID type and leaves the data unchanged when asked to calculate.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

/**
 * Lignes des cours vendeur (ask) et acheteur (bid).
 * 
 */
public class AskBidLines extends BaseIndicator {

	public AskBidLines() {
		super();
		code = "ABI";
		seriesData = new List[] { this.ticks };
	}

	@Override
	public int getPrecision() {
		// Values are shown with no decimals.
		return 0;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey("n");
		param1.setMinimum(0d);
		param1.setNumber(0d);
		return new Parameter[] {};
	}

	@Override
	public LineStyle[] getLineStyles() {
		// Ask is drawn in the palette's danger color and Bid in the adaptive text color, both
		// dashed with width 1.
		LineStyle llStyle0 = new LineStyle("Ask", ChartType.ASK_BID, GraphColorPalette.getDangerColor(),1f,LineStyle.DASH0);
		LineStyle llStyle1 = new LineStyle("Bid", ChartType.ASK_BID, GraphColorPalette.getAdaptiveTextColor(),1f,LineStyle.DASH0);
		return new LineStyle[] { llStyle0,llStyle1 };
	}

	@Override
	public ChartType[] getLineTypes(int i) {
		// The requested index is ignored, so every line gets the same ASK_BID type.
		return new ChartType[] { ChartType.ASK_BID};
	}
	
	@Override
	public void calculateFrom(ChartPanel chartPane, Parametres paramPane, int start) {
		// The panel, parameters and start index are all ignored, so ticks keeps whatever it
		// already held.
		return;
	}
	
}
