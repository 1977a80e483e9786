/*
 * Holds two optional reference lines, addressed by index 1 or 2, each a numeric value plus a
 * LineStyle whose visibility doubles as the line's on/off flag. The selection, limit, threshold
 * and level accessors all delegate to getValue, getStyle or the visibility methods, so they read
 * and write the same two slots.
 */
package com.garverel.axialfinance.graphiques.commons;

import java.awt.Color;

public class ChartLines {

	private double value1, value2;
	private LineStyle style1, style2;
	
	/**
	 * Both styles start gray, 1.0 thick, dashed with DASH3 and hidden, and both values start at 0,
	 * so a new instance shows nothing until setVisible(1 or 2, true).
	 */
	public ChartLines() {
		style1 = new LineStyle(ChartType.LINE_UNI, Color.GRAY, 1.0f, LineStyle.DASH3);
		style1.setVisible(false);
		style2 = new LineStyle(ChartType.LINE_UNI, Color.GRAY, 1.0f, LineStyle.DASH3);
		style2.setVisible(false);
	}
	
	/**
	 * Other indexes are not errors: getters return 0, null, false or DASH0, and setters do
	 * nothing.
	 */
	public double getValue(int index) {
		if (index == 1) {
			return value1;
		} else if (index == 2) {
			return value2;
		} 
		return 0;
	}
	
	public void setValue(int index, double value) {
		if (index == 1) {
			value1 = value;
		} else if (index == 2) {
			value2 = value;
		}
	}
	
	public LineStyle getStyle(int index) {
		if (index == 1) {
			return style1;
		} else if (index == 2) {
			return style2;
		}
		return null;
	}
	
	public boolean isVisible(int index) {
		if (index == 1) {
			return style1.isVisible();
		} else if (index == 2) {
			return style2.isVisible();
		} 
		return false;
	}
	
	public void setVisible(int index, boolean visible) {
		if (index == 1) {
			style1.setVisible(visible);
		} else if (index == 2) {
			style2.setVisible(visible);
		}
	}
	
	public float getThickness(int index) {
		if (index == 1) {
			return style1.getThickness();
		} else if (index == 2) {
			return style2.getThickness();
		} 
		return 0;
	}
	
	public void setThickness(int index, float thickness) {
		if (index == 1) {
			style1.setThickness(thickness);
		} else if (index == 2) {
			style2.setThickness(thickness);
		}
	}
	
	public float[] getDash(int index) {
		if (index == 1) {
			return style1.getDash();
		} else if (index == 2) {
			return style2.getDash();
		} 
		return LineStyle.DASH0;
	}
	
	public void setDash(int index, float[] value) {
		if (index == 1) {
			style1.setDash(value);
		} else if (index == 2) {
			style2.setDash(value);
		}
	}

	/**
	 * isSelected, isLimitEnabled and isThresholdActive are synonyms for isVisible, so setting any
	 * one of them changes all three.
	 */
	public boolean isSelected(int index) {
		return isVisible(index);
	}

	public void setSelected(int index, boolean selected) {
		setVisible(index, selected);
	}

	public boolean isLimitEnabled(int index) {
		return isVisible(index);
	}

	public void setLimitEnabled(int index, boolean enabled) {
		setVisible(index, enabled);
	}

	public boolean isThresholdActive(int index) {
		return isVisible(index);
	}

	public double getThreshold(int index) {
		return getValue(index);
	}

	public double getLevel(int index) {
		return getValue(index);
	}

	public double getLevelValue(int index) {
		return getValue(index);
	}

	public double getLimitValue(int index) {
		return getValue(index);
	}

	public void setLimitValue(int index, double value) {
		setValue(index, value);
	}

	public LineStyle getLineStyle(int index) {
		return getStyle(index);
	}

	public LineStyle getLevelStyle(int index) {
		return getStyle(index);
	}
}
