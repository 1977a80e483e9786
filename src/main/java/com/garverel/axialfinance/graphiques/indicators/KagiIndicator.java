/*
 * Turns the closing prices of the visible chart range into Kagi lines, stored as PriceBar entries
 * in the inherited ticks list and drawn with the KAGI chart type. calculate walks the ticks from
 * the scale's start to its end, keeps one current bar, and starts a new bar whenever the close
 * moves back past a reversal threshold. The bar's visible flag records its direction: true for a
 * rising line, false for a falling one. reversalAmount turns the unit and amount parameters into
 * that threshold, and getTitle shows the same two parameters.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

public class KagiIndicator extends BaseIndicator {
	
	public KagiIndicator() {
		code = "KAGI";
		seriesData = new List[] { ticks };
	}
	
	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {new LineStyle(Messages.getLocalizedString("word.style"), ChartType.KAGI, getDefaultColor(), 1.0f, LineStyle.DASH0)};
	}
	
	@Override
	public ChartType[] getLineTypes(int i) {
		return new ChartType[] { ChartType.KAGI };
	}
	
	@Override
	public int getPrecision() {
		return 0;
	}
	
	@Override
	public Parameter[] getParameters() {
		// The unit defaults to percent and the reversal amount to 0.5, in steps of 0.01. The
		// amount's key is a localized string, and calculate and getTitle look it up through that
		// same string.
		Parameter p2 = new Parameter("param2", ParamType.UNITE);
		p2.setKey("Unités");
		p2.setValue(PriceUnit.PCENT);
		Parameter p1 = new Parameter("param4", ParamType.DOUBLE);
		p1.setKey(Messages.getLocalizedString("lib.reversamount"));
		p1.setStep(0.01);
		p1.setNumber(0.5);
		return new Parameter[] { p2, p1 };
	}
	
	@Override
	public void calculate(ChartPanel chartPanel, Parametres p) {
		chart = chartPanel;
		priceData = chartPanel.getTicks();
		// With no data, nothing is cleared, so the previous lines stay as they were.
		if (priceData.size() == 0)
			return;
		ticks.clear();
		
		PriceBar currentTick = null; // current bar
		// Stays false until a close differs from the first one. Equal closes only stretch the
		// first bar's end date.
		boolean sens = false; // whether the initial direction has been set
		
		// We handle only visible part of the chart
		int start = chartPanel.getScale().getStart();
		int end = chartPanel.getScale().getEnd();
		
		for (int t = start; t <= end; t++) {
			Tick ref = priceData.tickAt(t);
			// The first visible tick seeds a flat bar whose high, low and close all equal its
			// close.
			if (currentTick == null) { // first bar
				currentTick = new PriceBar();
				currentTick.setStartDate(ref.getDate());
				currentTick.setEndDate(ref.getDate());
				currentTick.setHigh(ref.getClose());
				currentTick.setLow(ref.getClose());
				currentTick.setClose(ref.getClose());
				ticks.add(currentTick);
			} else if (!sens) { // initialize increasing/decreasing direction
				if (ref.getClose() > currentTick.getClose()) {
					sens = true;
					currentTick.setVisible(true);
					currentTick.setClose(ref.getClose());
					currentTick.setHigh(ref.getClose());
				} else if (ref.getClose() < currentTick.getClose()) {
					sens = true;
					currentTick.setVisible(false);
					currentTick.setClose(ref.getClose());
					currentTick.setLow(ref.getClose());
				}
				currentTick.setEndDate(ref.getDate());
			} else if (currentTick.isVisible()) { // increasing phase
				currentTick.setEndDate(ref.getDate());
				// There are three cases. A close above the bar's open extends the rising line. A
				// close that stays above the open minus the threshold only moves the close.
				// Anything lower starts a falling bar whose high is the old bar's open and whose
				// low is the new close.
				if (ref.getClose() > currentTick.getOpen()) {
					// new high, extend the current Kagi
					currentTick.setHigh(ref.getClose());
					currentTick.setClose(ref.getClose());
				} else if (ref.getClose() > currentTick.getOpen() - reversalAmount(p, currentTick)) {
					// Price went down but it's ok
					currentTick.setClose(ref.getClose());
				} else {
					// Reversal! Create new tick
					double val = currentTick.getOpen();
					currentTick = new PriceBar();
					currentTick.setStartDate(ref.getDate());
					currentTick.setEndDate(ref.getDate());
					currentTick.setHigh(val);
					currentTick.setLow(ref.getClose());
					currentTick.setClose(ref.getClose());
					currentTick.setVisible(false);
					ticks.add(currentTick);
				}
			} else { // decreasing phase
				currentTick.setEndDate(ref.getDate());
				// Mirrors the rising case but measures from the low. With a low of 100 and a
				// threshold of 0.5, a close of 99 extends the line, 100.3 only moves the close,
				// and 100.5 or more starts a rising bar from the old low to that close.
				if (ref.getClose() < currentTick.getLow()){
					// new low, extend the current Kagi
					currentTick.setLow(ref.getClose());
					currentTick.setClose(ref.getClose());
				} else if (ref.getClose() < currentTick.getLow() + reversalAmount(p, currentTick)) {
					// Price went up but it's ok
					currentTick.setClose(ref.getClose());
				} else {
					// Reversal! Create new tick
					double val = currentTick.getLow();
					currentTick = new PriceBar();
					currentTick.setStartDate(ref.getDate());
					currentTick.setEndDate(ref.getDate());
					currentTick.setHigh(ref.getClose());
					currentTick.setLow(val);
					currentTick.setClose(ref.getClose());
					currentTick.setVisible(true);
					ticks.add(currentTick);
				}
			}
		}
	}
	
	private double reversalAmount(Parametres p, PriceBar current) {
		// The unit parameter is stored as an index into PriceUnit.values(), so that enum's order
		// must not change.
		PriceUnit unit = PriceUnit.values()[(p.getInt("Unités"))];
		// Currency mode, and any unit other than percent, uses the amount as is. In percent mode
		// the threshold scales with price: a rising bar uses its low and a falling bar its open,
		// so 0.5 percent of 200 gives 1.0.
		if (PriceUnit.DEVISE == unit)
			return p.getDouble(Messages.getLocalizedString("lib.reversamount"));
		else if (PriceUnit.PCENT == unit) {
			if (current.isVisible()){
				return current.getLow() * p.getDouble(Messages.getLocalizedString("lib.reversamount")) / 100.;
			} else {
				return current.getOpen() * p.getDouble(Messages.getLocalizedString("lib.reversamount")) / 100.;
			}
		}
		// Cas par défaut
		return p.getDouble(Messages.getLocalizedString("lib.reversamount"));
	}
	
	@Override
	public String getTitle(Parametres p) {
		double fa = p.getDouble(Messages.getLocalizedString("lib.reversamount"));
		String asmt = null;
		// In percent mode the amount is divided by 100 before the percent format, so 0.5 becomes
		// 0.005. Otherwise the amount is followed by the currency of the chart's stock, or by
		// nothing if calculate has not yet set the chart.
		if (PriceUnit.PCENT == PriceUnit.values()[(p.getInt("Unités"))]){
			asmt = PriceFormats.getPercentUpToTwoDecimalsAlt().format(fa / 100.);
		} else {
			String dev = "";
			if (chart != null)
				dev = chart.getStock().getDevise();
			asmt = PriceFormats.getPercentOneDecimal().format(fa) + " " + dev;
		}
		return "KAGI" + " - " + Messages.getLocalizedString("lib.reversamount") + " = " + asmt;
	}
	
}
