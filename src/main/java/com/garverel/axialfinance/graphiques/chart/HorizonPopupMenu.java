/*
 * Popup that lists chart horizons 0 to 6 plus a "none" entry carrying -1. Choosing an entry passes
 * its number to the chart's setSpacing and redraws the triggering button's icon with that number.
 * Entry 0 is labelled as all horizons and entries 1 to 6 as numbered planes, and each entry has
 * its own listener holding its fixed number.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HorizonPopupMenu extends JPopupMenu {
    private AbstractButton button;
    private BaseChartPanel chart;

    public HorizonPopupMenu(BaseChartPanel chart, AbstractButton button) {
        this.button = button;
        this.chart = chart;

        // Seven numbered entries, then the -1 entry below, eight in all.
        for (int i = 0; i <= 6; i++) {
            JMenuItem plane = new JMenuItem(i == 0 ? Messages.getLocalizedString("word.alls") : Messages.format("lib.plane.nbr", i));
            plane.setIcon(Icons.numberIcon(i));
            plane.addActionListener(new HorizonItemListener(i));

            add(plane);
        }

        JMenuItem planeNone = new JMenuItem(Messages.getLocalizedString("word.none"));
        planeNone.setIcon(Icons.numberIcon(-1));
        planeNone.addActionListener(new HorizonItemListener(-1));
        add(planeNone);

    }

    private class HorizonItemListener implements ActionListener {
        private int horizon;

        private HorizonItemListener(int horizon) {
            this.horizon = horizon;
        }

        public void actionPerformed(ActionEvent event) {
            // The button gets the colored number icon, while the menu entries use the plain one.
            button.setIcon(Icons.numberIconColored(horizon, ColorPalette.getButtonIconColor()));
            // The number is passed unchanged, so the "none" entry hands -1 to the chart.
            chart.setSpacing(horizon);
        }
    }
}
