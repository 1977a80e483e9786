package com.garverel.axialfinance.commons.icons;

import java.awt.Color;

/**
 * The close button drawn over a chart pane: the cross in a circle of CircleCloseIcon.
 */
public class CloseIcon extends CircleCloseIcon {

    /**
     * Adds nothing, so it draws exactly as CircleCloseIcon.
     */
    public CloseIcon(int width, int height, Color color, boolean borderPainted) {
        super(width, height, color, borderPainted);
    }
}
