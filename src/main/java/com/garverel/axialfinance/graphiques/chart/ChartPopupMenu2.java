/*
 * Holds the shared state of a chart's popup menu: the chart panel, its settings, the click anchor
 * and the menus built on it. updateEnabled turns the drawing tools and the tick-by-tick item on or
 * off depending on the pane under a point.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.PreferencesStore;

import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.configuration.Configuration;

public class ChartPopupMenu2 extends JPopupMenu {
        protected BaseChartPanel chart;
        protected ChartPanel settings;
	protected DrawToolsMenu drawTools;
	protected JMenuItem menuItem;
	protected DrawMenu drawMenu;
	protected DayByDayMenu indicatorSettings;
	protected Point anchor;
        protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

        

        public ChartPopupMenu2() {
        }

        public ChartPopupMenu2(BaseChartPanel chart, Point anchor) {
                this.chart = chart;
		this.anchor = anchor;
                this.settings = chart.getSettings();
        }
	/**
	 * Enables both items when the point's y falls in pane 0 and disables them in any other pane.
	 * Nothing changes while drawTools is still null.
	 */
	public void updateEnabled(Point point) {
		if (drawTools != null && drawMenu.getTickByTickItem() != null) {
			if (settings.findPaneAt((int) point.getY()) == 0) {
				drawTools.setEnabled(true);
				drawMenu.getTickByTickItem().setEnabled(true);
			} else {
				drawTools.setEnabled(false);
				drawMenu.getTickByTickItem().setEnabled(false);
			}
		}
	}
}
