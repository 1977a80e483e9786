/*
 * Label whose icon is a color swatch in the style's mono color, rebuilt from the new style each
 * time setStyle runs; the text constructor sets no swatch icon.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

public class ColorButton extends LineStyleLabel {

    public ColorButton(LineStyle style, int no, int width, int height) {
        super(style, no, width, height);

        setIcon(new ColorIcon(style.getColorMono(), width, height));
    }

    public ColorButton(LineStyle style, String text, int no, int width) {
        super(style, text, no, width);
    }

    @Override
    public void setStyle(LineStyle style) {
        super.setStyle(style);
        setIcon(new ColorIcon(style.getColorMono(), width, height));
    }
}
