package com.garverel.axialfinance.graphiques.timecursor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Base des d&#233;l&#233;gu&#233;s d'UI des barres du graphe : peint le fond
 * du composant, un d&#233;grad&#233; vertical de sa couleur de fond.
 */
public abstract class BaseComponentUI extends ComponentUI {

    @Override
    public void paint(Graphics g, JComponent c) {
        Color background = c.getBackground();
        // Without a background nothing is painted and the area is left as it was.
        if (background == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // The gradient runs from a brighter shade at the top to the plain background at the bottom
        // edge.
        g2d.setPaint(new GradientPaint(0, 0, background.brighter(), 0, c.getHeight(), background));
        g2d.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
}
