/*
 * Builds the chart's drawing menu from indicator items. Each time the menu opens, the listed items
 * are enabled only when the chart's periodicity is not tick by tick.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.PencilIcon;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DrawMenu extends JMenu {
	protected IndicatorMenuItem tickByTickItem;
	private List<JMenuItem> items = new ArrayList<>();

	public DrawMenu(BaseChartPanel chart) {
		setText(Messages.getLocalizedString("menu.frmgraphe.draw"));
		setIcon(new PencilIcon(18, 18, ColorPalette.getButtonIconColor()));
		buildItems(chart);
		addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Runs on every opening and resets every listed item, the tick-by-tick item
				// included. This overrides earlier setEnabled calls such as the one in
				// ChartPopupMenu2.updateEnabled.
				for (JMenuItem i : items)
					i.setEnabled(!chart.getSettings().getPeriodicite().isTickByTick());
			}
			@Override
			public void menuDeselected(MenuEvent arg0) {
			}
			@Override
			public void menuCanceled(MenuEvent arg0) {
			}
		});
	}
	protected void buildItems(BaseChartPanel chart) {
		// This first entry is added straight to the menu and kept out of items, so the listener
		// never changes its enabled state.
		add(new IndicatorMenuItem(chart, 13));
		items.add(new IndicatorMenuItem(chart, 12));
		items.add(new IndicatorMenuItem(chart, 1));
		items.add(new IndicatorMenuItem(chart, 172));
		// Created here but added to the list after the entries below it, so it appears later in
		// the menu. getTickByTickItem exposes it to the popup menu.
		tickByTickItem = new IndicatorMenuItem(chart, 14);
		items.add(new IndicatorMenuItem(chart, 11));
		items.add(new IndicatorMenuItem(chart, 19));
		items.add(new IndicatorMenuItem(chart, 70));
		items.add(new IndicatorMenuItem(chart, 71));
		items.add(tickByTickItem);
		items.add(new IndicatorMenuItem(chart, 15));
		items.add(new IndicatorMenuItem(chart, 16));
		items.add(new IndicatorMenuItem(chart, 18));
		items.add(new IndicatorMenuItem(chart, 20));
		items.add(new IndicatorMenuItem(chart, 30));
		items.add(new IndicatorMenuItem(chart, 17));
		items.add(new IndicatorMenuItem(chart, 171));
		for (JMenuItem item : items)
			add(item);
	}
	public IndicatorMenuItem getTickByTickItem() {
		return tickByTickItem;
	}
}
