/*
 * Label whose icon previews the style's chart form with an arrow, built by FormMenu.createIcon and
 * rebuilt on every setStyle.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

public class FormButton extends LineStyleLabel {
    public FormButton(LineStyle style, int no, int width, int height) {
        super(style, no, width, height);
        setIcon(FormMenu.createIcon(style));
    }

    @Override
    public void setStyle(LineStyle style) {
        super.setStyle(style);
        setIcon(FormMenu.createIcon(style));
    }
}
