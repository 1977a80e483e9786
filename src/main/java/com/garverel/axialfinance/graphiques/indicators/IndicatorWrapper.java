/*
 * Holds one indicator instance for a chart, together with its display state: parameter values,
 * line styles, drawing format, level lines and selection and priority flags. attachTo creates a
 * new indicator from the given one and derives the drawing format, style settings and line styles
 * from it. Calculation and drawing delegate to that instance and always pass the wrapper's own
 * paramValues. Several boolean getters forward to indicator methods with different names, so each
 * one's meaning comes from the method it calls.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphMenuListener;
import com.garverel.axialfinance.graphiques.commons.ChartLines;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.GraphStyleSettings;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.quotes.Trade;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class IndicatorWrapper implements Cloneable {
	//*************************************************************************************
	// * ATTRIBUTS
	// *************************************************************************************
	protected Indicator indicator;
	protected List extraSeries = new ArrayList();
	protected List[] seriesLists = new ArrayList[0];
	protected int index;
	/**
	 * This holds the values used for every calculation and paint, including the "visible" flag.
	 */
	protected Parametres paramValues = new Parametres();
	protected Parameter[] parameters;
	protected GraphIndicatorFormat chart;
	protected LineStyle[] lineStyles;
	protected GraphStyleSettings chartSettings;
	protected ChartLines panels;
	protected double level;
	protected double threshold;
	protected int priority;
	protected boolean selected;
	protected boolean enabled = true;
	protected Logger logger = Logger.getLogger(getClass().getName());

	//*************************************************************************************
	// * CONSTRUCTEUR
	// *************************************************************************************
	public IndicatorWrapper(Indicator indicator) {
		// attachTo runs first and replaces the indicator, but parameters are still read from the
		// argument.
		attachTo(indicator);
		parameters = indicator.getParameters();
	}
	
	public void attachTo(Indicator indicator) {
		try {
			String className = ScriptIndicatorSeries.class.getName();
			// Script-backed indicators are built with a constructor that takes the original
			// instance. Every other class is built with its no-argument constructor, so only the
			// script case carries state over from the argument.
			if (indicator.getClass().getName().equals(className)) {
				Class clazz = Class.forName(className);
				this.indicator = (Indicator) clazz.getConstructor(clazz).newInstance(indicator);
			} else {
				// Class.newInstance is deprecated, which is what the class-level SuppressWarnings
				// annotation covers.
				this.indicator = (Indicator) indicator.getClass().newInstance();
			}
		} catch (Exception ex) {
			// Any reflective failure, including a missing constructor, is rethrown unchecked with
			// the indicator code.
			throw new RuntimeException("Impossible d'instancier l'indicateur " + indicator.getCode(), ex);
		}
		
		GraphIndicatorFormat indicatorPlotFormat = this.indicator.getDrawingStyle();
		// The line styles are set on the format first, so the chart format, style settings and
		// lineStyles below all derive from the same styles.
		indicatorPlotFormat.setLineStyles(this.indicator.getLineStyles());
		chart = new GraphIndicatorFormat(indicatorPlotFormat);
		chartSettings = buildChartSettings(indicatorPlotFormat);
		lineStyles = DashUtils.copyStyles(indicatorPlotFormat.getLineStyles());
		panels = new ChartLines();
		if (indicator.getLevels().length == 2) {
			panels.setValue(1, indicator.getLevels()[0]);
			panels.getStyle(1).setVisible(true);
			panels.setValue(2, indicator.getLevels()[1]);
			panels.getStyle(2).setVisible(true);
		}
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	public Indicator getIndicator() {
		return this.indicator;
	}
	
	public void setParamValues(Parametres parametres) {
		paramValues = parametres;
	}

	public Parametres getParamValues() {
		return paramValues;
	}
	
	public List[] getSeriesLists() {
		return seriesLists;
	}

	public void setSeriesLists(List[] lists) {
		seriesLists = lists;
	}
	
	public void setChart(GraphIndicatorFormat chart) {
		this.chart = chart;
	}

	public GraphIndicatorFormat getChart() {
		return chart;
	}
	
	public LineStyle[] getLineStyles() {
		return lineStyles;
	}
	
	public ChartType[] getLineTypes(int numSeries) {
		return indicator.getLineTypes(numSeries);
	}
	
	public Parameter[] getParameters() {
		return parameters;
	}
	
	public String getCode() {
		return indicator.getCode();
	}
	
	public String getDescription() {
		return indicator.getLabel();
	}
	
	public boolean supportsPeriodicity(Periodicite value) {
		return indicator.isAvailableFor(value);
	}
	
	//**********************************************************************
	// * Libelle / description de l'indicateur
	//**********************************************************************
	public String getLabel() {
		// getLineCount returns the indicator's precision. Below 10, codes with custom bars use the
		// indicator's own title, and others get the short parameter description. Otherwise the
		// long form is used.
		if (getLineCount() < 10) {
			if (usesCustomBars()) return indicator.getTitle(paramValues);
			return IndicatorLabels.describeParams(this, false);
		}
		return IndicatorLabels.describeParams(this, true);
	}
	
	/**
	 * Only these four codes count as custom bar charts, and the match is exact and case-sensitive.
	 */
	public boolean usesCustomBars() {
		if ("PETF".equals(getCode())) return true;
		if ("KAGI".equals(getCode())) return true;
		if ("RENKO".equals(getCode())) return true;
		if ("LINEBREAK".equals(getCode())) return true;
		return false;
	}

	public boolean isStacked() {
		return indicator.isOverlay();
	}
	
	public boolean isFormShown() {
		return chart.getMainStyle().getForm().isShown();
	}
	
	public boolean isOverlay() {
		return indicator.isSeparatePane();
	}
	
	public boolean isPriceBased() {
		return indicator.isOscillator();
	}

	public boolean usesVolume() {
		return indicator.isEditable();
	}
	
	public int getLineCount() {
		return indicator.getPrecision();
	}

	public double getThreshold() {
		return threshold;
	}
	
	public double getLevel() {
		return level;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
	
	public void setLevel(double level) {
		this.level = level;
	}
	
	public ChartLines getPanels() {
		return panels;
	}

	public void setPanels(ChartLines panels) {
		this.panels = panels;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public boolean isVisible() {
		// The flag defaults to true when paramValues has no "visible" entry.
		return getParamValues().getBoolean("visible", true);
	}

	public void setVisible(boolean value) {
		getParamValues().setBoolean("visible", value);
	}

	/**
	 * The parameters argument is ignored. The wrapper's paramValues are always used instead.
	 */
	public void calculate(ChartPanel panel, Parametres parameters) {
		indicator.calculate(panel, paramValues);
	}
	
	public void calculateFrom(ChartPanel panel, Parametres parameters, int startIndex) {
		indicator.calculateFrom(panel, paramValues, startIndex);
	}
	
	public void draw(ChartPanel panel, Graphics2D graphics) {
		// The wrapper's lineStyles are pushed into the format before each paint, so style edits
		// made through the wrapper show on the next draw.
		chart.setLineStyles(lineStyles);
		indicator.paint(panel, graphics, paramValues, chart);
	}

	public void drawFrom(ChartPanel panel, Graphics2D graphics, int startIndex) {
		chart.setLineStyles(lineStyles);
		indicator.paintAt(panel, graphics, paramValues, startIndex, chart);
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The plotter's title, visibility, decimals, factor and offset are mapped onto the label,
	 * locked, count, max and min settings.
	 */
	private GraphStyleSettings buildChartSettings(GraphIndicatorFormat plotter) {
		GraphStyleSettings settings = new GraphStyleSettings();
		settings.setLabel(plotter.getTitle());
		settings.setLocked(plotter.isVisible());
		settings.setCount(plotter.getDecimals());
		settings.setMaxValue(plotter.getFactor());
		settings.setMinValue(plotter.getOffset());
		return settings;
	}

	@Override
	public IndicatorWrapper clone() {
		try {
			// super.clone copies fields by reference, so the clone shares the indicator, parameter
			// values, style arrays and lists with this wrapper.
			return (IndicatorWrapper) super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError("Impossible de cloner la classe IndicateurConcret");
		}
	}
	
	public int getFormKind() {
		if (getLineStyles()[0].getForm().isCandle()) return 5;
		if (getLineStyles()[0].getForm().isBar()) return 4;
		if (getLineStyles()[0].getForm().isHistogram()) return 3;
		if (getLineStyles()[0].getForm().isLine()) return 0;
		if (getLineStyles()[0].getForm().isDot()) return 1;
		return 2;
	}

	public void onEvent(GraphMenuListener panel) {
		indicator.setPanel(panel);
	}

	public void reset() {
		indicator.reset();
	}

	public void setData(final ChartPanel chart) {
		indicator.setData(chart);
	}

	public void close() {
		indicator.invalidate();
	}

	public void onTrade(final Trade trade) {
		indicator.onTrade(trade);
	}
}
