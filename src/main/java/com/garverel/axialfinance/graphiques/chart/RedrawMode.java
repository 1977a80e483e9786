/*
 * The integer grades passed to redraw calls: NONE 0, PARTIAL 1, FULL 2.
 */
package com.garverel.axialfinance.graphiques.chart;

public class RedrawMode
{
	public static int NONE = 0;
	public static int PARTIAL = 1;
	public static int FULL = 2;
}
