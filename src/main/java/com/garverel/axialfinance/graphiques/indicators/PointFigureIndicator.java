/*
 * Builds a Point & Figure chart: columns of fixed-size boxes that grow while price reaches new box
 * levels and switch direction only after a move of a set number of boxes the other way. calculate
 * reads and clamps the parameters, then buildBoxes walks every tick once. For each tick it either
 * extends the current PriceBar through extendBox or opens a new opposite column. reversalPrice
 * supplies every box edge and every reversal threshold, in either absolute steps or percentages.
 * Columns are stored as PriceBar objects in the inherited ticks list.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.Coordinate;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Point & Figures
 *
 */
public class PointFigureIndicator extends BaseIndicator {

	/**
	 * Choices for the method combo. Index 0 is close and index 1 is high/low, matching closeMethod
	 * and highLowMethod.
	 */
	private String[] labels;
	public static int closeMethod = 0;
	public static int highLowMethod = 1;

	public PointFigureIndicator() {
		this.labels = new String[] {Messages.getLocalizedString("word.close"),
				Messages.getLocalizedString("word.highest") + "/" + Messages.getLocalizedString("word.lowest")};
		code = "PETF";
		seriesData = new List[] {ticks};
	}

	@Override
	public LineStyle[] getLineStyles() {
	    return new LineStyle[] {
	            new LineStyle(Messages.getLocalizedString("word.style"), ChartType.PETF,
	                    getDefaultColor(), 1.0F, LineStyle.DASH0)};
	}
	
	@Override
    public ChartType[] getLineTypes(int number) {
        return new ChartType[] { ChartType.PETF };
    }

	@Override
	public int getPrecision() {
		return 0;
	}

	/**
	 * Keys built from localized strings must be the same lookups that calculate and getTitle use
	 * to read the values back.
	 */
	@Override
	public Parameter[] getParameters() {
		Parameter paramNow = new Parameter("param1", ParamType.INT);
		paramNow.setKey(Messages.getLocalizedString("lib.reversamount"));
		paramNow.setMinimum(1.0);
		paramNow.setNumber(3.0);
		Parameter paramUnite = new Parameter("param2", ParamType.UNITE);
		paramUnite.setKey("Unités");
		paramUnite.setValue(PriceUnit.PCENT);
		Parameter param1 = new Parameter("param4", ParamType.DOUBLE);
		param1.setKey(Messages.getLocalizedString("lib.boxsize"));
		param1.setStep(0.01);
		param1.setNumber(0.5);
		Parameter param2 = new Parameter("param5", ParamType.COMBO);
		param2.setKey(Messages.getLocalizedString("word.method"));
		param2.setChoices(labels);
		param2.setNumber(0.0);
		return new Parameter[] {paramNow, paramUnite, param1, param2};
	}

	 /**
		 * Construction de la liste des boxes
		 */
    @Override
    public void calculate(ChartPanel chart, Parametres paramOptions) {
      this.chart = chart;
        priceData = chart.getTicks();
        priceScale = chart.getRenderer();
        // The list is cleared first so that an early return leaves no columns from a previous run.
        ticks.clear();
        if (priceData.getSize() < 2) {
			return;
		}
		int methode = Math.max(0, paramOptions.getInt(Messages.getLocalizedString("word.method")));
		// The unit parameter is an ordinal into PriceUnit. Percentage mode turns the box size into
		// a fraction, so 0.5 becomes 0.005, and the size never goes below 0.001.
		boolean proportionnel = PriceUnit.PCENT == PriceUnit.values()[paramOptions.getInt("Unités")];
		double taille = paramOptions.getDouble(Messages.getLocalizedString("lib.boxsize"));
		if (proportionnel)
			taille /= 100;
		if (taille < 0.001)
			taille = 0.001;
		int retournement = paramOptions.getInt(Messages.getLocalizedString("lib.reversamount"));
		if (retournement == 0)
			retournement = 1;
		buildBoxes(methode, taille, proportionnel, retournement);
      
    }
    
    

	private void buildBoxes(int methode, double taille, boolean proportionnel, int retournement) {

		// In absolute mode the first box is snapped down to the size grid: close 12.34 with size
		// 0.5 gives floor(24.68) = 24, so the box starts at 12.0. Visible marks a rising column,
		// and the first column rises when the second close is at least the first.
		Tick itemPremier = chart.getTicks().getTick(0);
		PriceBar box = new PriceBar();
		box.setStartDate(itemPremier.getDate());
		box.setEndDate(itemPremier.getDate());
		Coordinate point = new Coordinate();
		if (proportionnel)
			point.setX(itemPremier.getClose());
		else
			point.setX(boxIndex(itemPremier.getClose(), taille) * taille);
		box.addPoint(point);
		ticks.add(box);
		box.setVisible(chart.getTicks().getTick(1).getClose() >= itemPremier.getClose());
		// Each Coordinate is one box: X is its starting edge and Y is the edge one box further in
		// the column's direction. A column's last Y is therefore the level price must reach to add
		// the next box.
		point.setY(reversalPrice(point.getX(), box.isVisible(), taille, 1, proportionnel));
		
		for (int i = 1; i < chart.getTicks().getSize(); i++) {
			Tick tick = chart.getTicks().getTick(i);
			if (box.isVisible()) {
				// With the high/low method, a rising column extends on highs and reverses on lows,
				// and a falling column does the opposite. The close method uses the close for
				// both.
				double value = (methode == highLowMethod) ? tick.getHigh() : tick.getClose();
				if (value >= box.getLastY()) {
					extendBox(box, value, taille, proportionnel);
					box.setEndDate(tick.getDate());
				} else {
					double basse = (methode == highLowMethod) ? tick.getLow() : tick.getClose();
					// A reversal needs the price to move retournement boxes beyond the last edge.
					// For example, with absolute size 0.5, reversal 3 and last edge 13.5, the
					// threshold is 12.0. A low of 11.9 then opens a falling column from 13.0
					// holding boxes 13.0→12.5, 12.5→12.0 and 12.0→11.5.
					if (basse <= reversalPrice(box.getLastY(), false, taille, retournement, proportionnel)) {
						double lastX = box.getLastX();
						// nouvelle box
						box = new PriceBar();
						box.setVisible(false);
						box.setStartDate(tick.getDate());
						box.setEndDate(tick.getDate());
						Coordinate pointX = new Coordinate();
						// The new column starts at the previous column's last box start, which is
						// one box back from that column's extreme.
						pointX.setX(lastX);
						pointX.setY(reversalPrice(pointX.getX(), box.isVisible(), taille, 1, proportionnel));
						box.addPoint(pointX);
						box.setHigh(pointX.getX());
						box.setLow(pointX.getY());
						extendBox(box, basse, taille, proportionnel);
						ticks.add(box);
					} else {
						// A move too small to extend or reverse the column only stretches its end
						// date.
						box.setEndDate(tick.getDate());						
					}
				}
			} else {
				double value = (methode == highLowMethod) ? tick.getLow() : tick.getClose();
				if (value <= box.getLastY()) {
					extendBox(box, value, taille, proportionnel);
					box.setEndDate(tick.getDate());
				} else {
					double haute = (methode == highLowMethod) ? tick.getHigh() : tick.getClose();
					if (haute >= reversalPrice(box.getLastY(), true, taille, retournement, proportionnel)) {
						double lastX = box.getLastX();
						// nouvelle box
						box = new PriceBar();
						box.setVisible(true);
						box.setStartDate(tick.getDate());
						box.setEndDate(tick.getDate());
						Coordinate point2 = new Coordinate();
						point2.setX(lastX);
						point2.setY(reversalPrice(point2.getX(), box.isVisible(), taille, 1, proportionnel));
						box.addPoint(point2);
						box.setHigh(point2.getY());
						box.setLow(point2.getX());
						extendBox(box, haute, taille, proportionnel);
						ticks.add(box);
					} else {
						box.setEndDate(tick.getDate());
					}
				}
			}
		}
		
	}
	
	private int boxIndex(double price, double taille) {
		return (int) Math.floor(price / taille);
	}

	/**
	 * Adds one box per level crossed and moves the column's high or low to the newest edge. Each
	 * call adds at most 1000 boxes and logs a warning on reaching that cap.
	 */
	private void extendBox(PriceBar box, double priceValue, double taille, boolean proportionnel) {
		int index = 0;
		if (box.isVisible()) {
			for (; priceValue >= box.getLastY() && index < 1000; index++) {
				Coordinate point = new Coordinate();
				point.setX(box.getLastY());
				point.setY(reversalPrice(box.getLastY(), box.isVisible(), taille, 1, proportionnel));
				box.addPoint(point);
				box.setHigh(point.getY());
			}
		} else {
			for (; priceValue <= box.getLastY() && index < 1000; index++) {
				Coordinate point = new Coordinate();
				point.setX(box.getLastY());
				point.setY(reversalPrice(box.getLastY(), box.isVisible(), taille, 1, proportionnel));
				box.addPoint(point);
				box.setLow(point.getY());
			}
		}
		if (index >= 1000)
			logger.warning("Impossible d'ajouter le nombre de boxes nécessaires : nextPrice " + priceValue);
	}

	/**
	 * Up edges are value + n×size in absolute mode or value×(1 + n×size) in percentage mode. Down
	 * edges are value - n×size floored at 0, or value×(1 - n×size). For example, with size 0.01
	 * and n 3, 100 gives 103 up and 97 down.
	 */
	private double reversalPrice(double value, boolean visible, double taille, int retournement, boolean proportionnel) {
		if (visible) {
			if (proportionnel)
				return value * (1 + (retournement * taille));
			else
				return value + (retournement * taille);

		} else {
			if (proportionnel)
				return value * (1 - (retournement * taille));
			else
				return Math.max(0, value - (retournement * taille));
		}
	}

	@Override
	public String getTitle(Parametres paramOptions) {
		String titre = "";
		int methode = Math.max(0, paramOptions.getInt(Messages.getLocalizedString("word.method")));
		boolean proportionnel = PriceUnit.PCENT == PriceUnit.values()[paramOptions.getInt("Unités")];
		double taille = paramOptions.getDouble(Messages.getLocalizedString("lib.boxsize"));
		int retournement = paramOptions.getInt(Messages.getLocalizedString("lib.reversamount"));
		String str;
		// Here the size is still the raw parameter, so percentage mode divides by 100 before using
		// the percent formatter.
		if (proportionnel)
			str = PriceFormats.getPercentTwoDecimals().format(taille / 100);
		else if (chart != null)
				str = PriceFormats.getPercentOneDecimal().format(taille) + " " + PriceFormats.unitFor(chart.getStock());
				else
				str = PriceFormats.getPercentOneDecimal().format(taille);
		titre = "Points & Figures : " + Messages.getLocalizedString("lib.boxsize") + " = " + str
				+ " - "	+ Messages.getLocalizedString("lib.reversamount") + " = " + retournement
				+ " - " + Messages.getLocalizedString("word.method") + " = " + labels[methode];
		return titre;
	}

}
