/*
 * Holds one raised alert: the object it concerns, an int kind taken from the constants below, and
 * a numeric value. The same codes are also compared with a chart object's chosen alert setting, so
 * each constant must keep a distinct number.
 */
package com.garverel.axialfinance.alerts;

public class Alert 
{
	public static final int NONE = 0;	
	
	public static final int CROSS_DOWN = 1;
	public static final int CROSS_UP = 2;
	public static final int ENTER_ZONE = 3;
	public static final int EXIT_ZONE = 4;

	public static final int LINE_A_TOUCH = 5;
	public static final int LINE_B_TOUCH = 6;
	public static final int LINE_A_CROSS = 7;
	public static final int LINE_B_CROSS = 8;
	public static final int BOTH_LINES_TOUCH = 9;
	public static final int BOTH_LINES_CROSS = 10;
	
	public static final int EXTRA_A = 20; 
	public static final int EXTRA_B = 21; 
	public static final int EXTRA_C = 22; 
	
	// object the alert was raised for (e.g. an ObjetGraphique)
	private Object graphique;
	private int type;
	/**
	 * Stays 0.0 until setValue is called, because the constructor does not set it.
	 */
	private double value;
	
	public Alert(Object graphique, int type)
	{
		this.graphique = graphique;
		this.type = type;
	}

	public Object getGraphique() {
		return graphique;
	}

	public int getType() {
		return type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
