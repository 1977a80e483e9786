package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.Indicator;

/**
 * Price scale used by the chart. 
 */
public class PriceScale {

	private final ChartPanel chart;
	private final int seriesIndex;
	private int top;
	private int padding;
	private int height;
	private double maxPrice;
	private double minPrice;

	/**
	 * Constructor. 
	 * 
	 * @param pChart chart panel
	 * @param series pane index
	 */
	public PriceScale(ChartPanel pChart, int series) {
		this.chart = pChart;
		this.seriesIndex = series;
		padding = computePadding();
		// Panes are looked up with the index as given, while the indicator list is indexed from 0
		// with series - 1.
		top = pChart.getPaneTop(seriesIndex);
		// Padding is taken off both top and bottom, so prices fill the pane minus twice the
		// padding.
		height = pChart.getPaneHeight(seriesIndex) - 2 * padding;
		Indicator indicator = pChart.getPanes().get(series - 1).getIndicator();
		maxPrice = indicator.getMaxValue();
		minPrice = indicator.getMinValue();
	}

	/**
	 * Taille de l'espace entre le maximum des prix et le haut d'un graphe et
	 * entre le minimum des prix et le bas d'un graphe.
	 */
	private int computePadding() {
		float ratio = chart.getFontRatio();
		// Exact float equality: only these font ratios add padding, any other ratio keeps the
		// default.
		if (ratio == 1.2f)
			return ChartPanel.defaultPanes + 2;
		else if (ratio == 1.4f)
			return ChartPanel.defaultPanes + 3;
		else if (ratio == 1.6f)
			return ChartPanel.defaultPanes + 4;
		else if (ratio == 1.8f)
			return ChartPanel.defaultPanes + 6;
		else if (ratio == 2f)
			return ChartPanel.defaultPanes + 7;

		return ChartPanel.defaultPanes;
	}

	/**
	 * Return the max price.
	 * 
	 * @return max price
	 */
	public double getMaxPrice() {
		return maxPrice;
	}

	/**
	 * Return the min price.
	 * 
	 * @return min price
	 */
	public double getMinPrice() {
		return minPrice;
	}

	/**
	 * Price in pixel.
	 * 
	 * @param price price of the security
	 * @return value in pixel
	 */
	public int priceToY(double price) {
		// With top 0, padding 5, height 100, max 110, min 100: price 105 gives 5 + 50 = 55; equal
		// max and min divide by zero.
		return top + padding + (int) Math.round(height * ((maxPrice - price) / (maxPrice - minPrice)));
	}

	/**
	 * To price value.
	 * 
	 * @param pixel value in pixel
	 * @return price
	 */
	public double yToPrice(double pixel) {
		// Inverse of priceToY: pixel 55 with the same figures gives 110 - 10 * 0.5 = 105.
		return maxPrice - (maxPrice - minPrice) * ((pixel - top - padding) / height);
	}
}
