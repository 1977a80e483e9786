/*
 * A menu item for one drawing-object type. Its icon and title come from ObjetGraphique, and
 * clicking it adds a drawing-style item to the chart area, chosen for a dark or light background
 * as read at click time.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

import java.awt.Color;

import javax.swing.JMenuItem;

public class IndicatorMenuItem extends JMenuItem {
    public IndicatorMenuItem(BaseChartPanel graphPanel, int indicator) {
        setIcon(ObjetGraphique.getIconObjet(indicator));
        setText(ObjetGraphique.getTitre(indicator, true));
        addActionListener(e -> {
            boolean dark = GraphColorPalette.isBackgroundDark(graphPanel.getSettings());
            graphPanel.getChartArea().addMenuItem(MenuItemFactory.createDrawingStyle(indicator, dark));
        });
    }

    public void setColor(Color c) {
        // The item is made opaque so that the background colour is actually painted.
        setOpaque(true);
        setBackground(c);
    }
}
