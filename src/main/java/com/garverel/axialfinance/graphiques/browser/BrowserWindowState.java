/*
 * Default state for a new browser window: it is marked as a BROWSER frame, placed near a fixed
 * point, and sized from the last width and height saved under keys built from the type code, or
 * 250 by 400 otherwise.
 */
package com.garverel.axialfinance.graphiques.browser;

import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.FrameModel;

import java.awt.Dimension;
import java.awt.Point;

public class BrowserWindowState extends FrameModel {
    public BrowserWindowState() {
        this.setType(FrameType.BROWSER);
        // Opens near (300, 150), shifted by a random offset of about 25 pixels either way
        final int offset = (int)Math.floor(50.0 * (Math.random() - 0.5));
        this.location = new Point(300 + offset, 150 + offset);
        final int width = this.config.getInt("last.dim.w." + this.type.getCode(), 250);
        final int height = this.config.getInt("last.dim.h." + this.type.getCode(), 400);
        this.size = new Dimension(width, height);
    }
}
