/*
 * Builds a grid of fixed coloured squares, and clicking one makes its colour the chooser's
 * selection. buildChooser computes each colour once from its row and column. updateChooser does
 * nothing, so the grid does not react to a colour selected elsewhere.
 */
package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Colour chooser panel made of swatches only: a click on a swatch selects its colour. The rows go
 * from light to dark tints, the columns through the hues, the last column being the greys.
 */
public class SwatchChooserPanel extends AbstractColorChooserPanel {

    private static final int HUES = 12;
    private static final int TINTS = 7;
    private static final int SWATCH = 12;

    @Override
    public void updateChooser() {
        // The swatches are fixed: nothing follows the selected colour
    }

    @Override
    protected void buildChooser() {
        // The grid has TINTS rows of HUES + 1 columns, which gives twelve hue columns plus one
        // grey column, with one-pixel gaps.
        JPanel swatches = new JPanel(new GridLayout(TINTS, HUES + 1, 1, 1));
        swatches.setOpaque(false);
        for (int row = 0; row < TINTS; row++) {
            // Going down the rows, brightness falls and saturation rises. For example, row 0 gives
            // brightness 1 and saturation 2/7 ≈ 0.29, while row 3 gives brightness 1 − 3/7 ≈ 0.57
            // and saturation 8/7, which is capped at 1.
            float brightness = 1f - row / (float) TINTS;
            float saturation = Math.min(1f, (row + 1) * 2f / TINTS);
            for (int column = 0; column <= HUES; column++) {
                // For hue columns, brightness is raised by 0.15 and kept at least 0.25 (row 6: 1/7
                // + 0.15 ≈ 0.29). The grey column divides by TINTS − 1, so it runs from white at
                // row 0 to black at row 6.
                Color color = column < HUES
                        ? Color.getHSBColor(column / (float) HUES, saturation, Math.max(0.25f, brightness + 0.15f))
                        : Color.getHSBColor(0f, 0f, 1f - row / (float) (TINTS - 1));
                swatches.add(createSwatch(color));
            }
        }
        add(swatches);
    }

    private JPanel createSwatch(final Color color) {
        JPanel swatch = new JPanel();
        swatch.setBackground(color);
        swatch.setPreferredSize(new Dimension(SWATCH, SWATCH));
        swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        swatch.setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        swatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Setting the colour on the selection model notifies the chooser's listeners.
                getColorSelectionModel().setSelectedColor(color);
            }
        });
        return swatch;
    }

    @Override
    public String getDisplayName() {
        return "Swatches";
    }

    @Override
    public Icon getSmallDisplayIcon() {
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return null;
    }
}
