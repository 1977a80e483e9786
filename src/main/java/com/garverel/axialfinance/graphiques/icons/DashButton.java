/*
 * Label whose icon previews the style's dash pattern with an arrow, built by DashMenu.createIcon
 * and rebuilt whenever setStyle runs.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

public class DashButton extends LineStyleLabel {
    public DashButton(LineStyle style, int no, int width, int height) {
        super(style, no, width, height);
        setIcon(DashMenu.createIcon(style, width, height));
    }

    @Override
    public void setStyle(LineStyle style) {
        super.setStyle(style);
        setIcon(DashMenu.createIcon(style, width, height));
    }
}
