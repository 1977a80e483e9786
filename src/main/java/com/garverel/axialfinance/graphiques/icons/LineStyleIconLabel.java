/*
 * Shows a line style as an icon from ThicknessMenu.createIcon, built at the stored width and
 * height, and rebuilds that icon each time setStyle changes the style.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

public class LineStyleIconLabel extends LineStyleLabel{
	
	public LineStyleIconLabel(LineStyle style, int index, int width, int height) {
		super(style, index, width, height);
		setIcon(ThicknessMenu.createIcon(style, width, height));
	}
	
	@Override
	public void setStyle(LineStyle style){
		super.setStyle(style);
		setIcon(ThicknessMenu.createIcon(style, width, height));
	}

}
