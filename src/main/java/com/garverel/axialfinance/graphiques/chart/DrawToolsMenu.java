/*
 * Builds the drawing-tools menu: two submenus of drawing-type items made by ChartMenuFactory,
 * followed by a speed ruler item.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import javax.swing.JMenu;

public class DrawToolsMenu extends JMenu {
        public DrawToolsMenu(BaseChartPanel chart) {
		setText(Messages.getLocalizedString("menu.frmgraphe.drawoutils"));
		setIcon(Icons.emptyIcon.getIcon());
		addItems(chart, this);
	}

	/**
	 * Static, so any other JMenu can be filled with the same three entries. They are added in this
	 * order to the menu the caller passes in.
	 */
	public static void addItems(BaseChartPanel chart, JMenu menu) {
		menu.add(createFiboMenu(chart));
		menu.add(createGannMenu(chart));
		menu.add(ChartMenuFactory.createSpeedRulerItem(chart));
	}

	/**
	 * Each number passed to ChartMenuFactory selects the drawing type of one item. The submenu
	 * title comes from the message bundle.
	 */
	public static JMenu createFiboMenu(BaseChartPanel chart) {
		JMenu menu = new JMenu(Messages.getLocalizedString("menu.frmgraphe.fibo"));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 21));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 22));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 23));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 24));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 25));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 26));
		return menu;
	}
	/**
	 * Follows the same pattern as createFiboMenu, with four drawing types.
	 */
	public static JMenu createGannMenu(BaseChartPanel chart) {
		JMenu menu = new JMenu(Messages.getLocalizedString("menu.frmgraphe.gann"));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 27));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 28));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 60));
		menu.add(ChartMenuFactory.createDrawingTypeItem(chart, 61));
		return menu;
	}
}
