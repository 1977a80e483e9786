/*
 * Extends the parent's ADX calculation, which is stored in ticks, with DI+ and DI- lists that hold
 * one entry per chart bar. prepareBuffers clears those lists on a full recalculation and pads them
 * with nulls up to the bar count. After the parent has run, computeAll can then overwrite entries
 * by index with set.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

public class DirectionalMovementIndicator extends AverageDirectionalIndex {
	private List<Double> diPlusValues = new ArrayList<Double>();
	private List<Double> diMinusValues = new ArrayList<Double>();

	public DirectionalMovementIndicator() {
		this.code = "DMI";
		// The order matches getLineStyles: ADX, DI+, DI-.
		this.seriesData = new List[]{
				this.ticks,
				this.diPlusValues,
				this.diMinusValues };

        this.color = GraphColorPalette.getDefaultContrastColor();
		this.lineStyles = getLineStyles();
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle("ADX", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(),
				LineStyle.DASH0, true),
				new LineStyle("DI+", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColor(), getLineWidth(),
						LineStyle.DASH0, true),
				new LineStyle("DI-", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), getLineWidth(),
						LineStyle.DASH0, true) };
	}

	@Override
	protected void computeAll(int from, int to) {
		super.computeAll(from, to);
		// Both lists are filled from index to through the last bar.
		fillDiPlus(to);
		fillDiMinus(to);
	}

	@Override
	protected void prepareBuffers(int from) {
		super.prepareBuffers(from);
		// from 0 means a full recalculation, so old values are dropped; otherwise existing entries
		// are kept and only new bars are appended as nulls.
		if (from == 0) {
			diPlusValues.clear();
			diMinusValues.clear();
		}

		for (int i = diPlusValues.size(); i < chart.getTicks().size(); i++) {
			diPlusValues.add(null);
		}

		for (int i = diMinusValues.size(); i < chart.getTicks().size(); i++) {
			diMinusValues.add(null);
		}
	}

	@Override
	protected void setLabel(Parametres parametres) {
		int period = parametres.getInt("Periode");
		// The long label with the colour legend is used only when the visible bar count equals
		// ChartPanel.initialIndex; any other zoom shows just the code and period.
		if (chart.getVisibleBars() == ChartPanel.initialIndex) {
			label = "DMI " + period + " " + Messages.getLocalizedString("word.periods") + " : ADX, DMI+ ("
					+ Messages.getLocalizedString("word.green") + "), DMI- ("
					+ Messages.getLocalizedString("word.red") + ")";
		} else {
			label = "DMI " + period;
		}
	}

	private void fillDiPlus(int from) {

		for (int i = from; i < priceData.size(); i++) {
			try {
				diPlusValues.set(i, computePlusDi(i));
			} catch (Exception e) {
				// A failing bar keeps its slot and is reset to null only when its index is below
				// the ADX list's size; otherwise the entry already there stays.
				if (i < ticks.size())
					diPlusValues.set(i, null);
			}
		}
	}

	private void fillDiMinus(int from) {

		for (int i = from; i < priceData.size(); i++) {
			try {
				diMinusValues.set(i, computeMinusDi(i));
			} catch (Exception e) {
				if (i < ticks.size())
					diMinusValues.set(i, null);
			}
		}
	}
}
