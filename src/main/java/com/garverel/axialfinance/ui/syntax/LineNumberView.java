/*
 * Paints a line-number gutter beside a text component: a dotted separator at MARGIN_WIDTH and one
 * number per root element of the editor's document, right-aligned at x 25. Rows are spaced by the
 * editor font's height, so the numbers line up only while each document line takes one screen row.
 */
package com.garverel.axialfinance.ui.syntax;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class LineNumberView extends JComponent
{	

    private JTextComponent editor;

    private static final int MARGIN_WIDTH = 35;

    public LineNumberView(JTextComponent editor) {
    	this.editor = editor;
    	setBackground(editor.getBackground());
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g); // paint background
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(Color.BLACK);
        // dessiner la ligne de séparation
        g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
        		BasicStroke.JOIN_MITER, 5f, new float[] { 1f, 1f }, 0f));
        g2d.drawLine(MARGIN_WIDTH,0, MARGIN_WIDTH,getHeight());
        g2d.setFont(editor.getFont());
        g2d.setColor(Color.RED.darker().darker());
        Element root = editor.getDocument().getDefaultRootElement();
        int totalLines = root.getElementCount();
        int height = g2d.getFontMetrics().getHeight();
        // The first baseline is the font ascent plus the editor's top inset; row i sits i
        // font-heights below it.
        int startY = g2d.getFontMetrics().getAscent() + editor.getInsets().top;
        for (int i = 0; i < totalLines; i++) {
            String text = String.valueOf((i + 1));
            g2d.drawString(text, (25) - g2d.getFontMetrics().stringWidth(text), height * i + startY);
        }
    }

    public Dimension getPreferredSize() {
        // Five pixels wider than the separator position, and as tall as the editor currently is.
        return new Dimension(MARGIN_WIDTH + 5, editor.getHeight());
    }
	
}
