package com.garverel.axialfinance.commons.display.icons;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;

/**
 * Window outline with a thick title bar, the maximize button.
 */
public class MaximizeIcon extends ScalableIcon {
    private Color color;

    public MaximizeIcon(int width, int height) {
        this(width, height, new Color(0x404040));
    }

    public MaximizeIcon(int width, int height, Color color) {
        super(width, height);
        this.color = color;
    }

    @Override
    protected int getNaturalWidth() {
        return 16;
    }

    @Override
    protected int getNaturalHeight() {
        return 16;
    }

    @Override
    protected void paintShape(Graphics2D g) {
        g.setPaint(color);
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Rectangle2D.Double(2, 2, 12, 12));
        // The filled bar, 3 high, covers the top of the outline as a title bar.
        g.fill(new Rectangle2D.Double(2, 2, 12, 3));
    }

    /**
     * Takes the foreground colour of the current look and feel, so the icon reads on its
     * backgrounds.
     */
    public MaximizeIcon applyStyle() {
        // Read once, when called. The colour is kept if the look and feel defines no
        // Label.foreground, and later look and feel changes are not followed.
        Color foreground = UIManager.getColor("Label.foreground");
        if (foreground != null) {
            color = foreground;
        }
        return this;
    }
}
