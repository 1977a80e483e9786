/*
 * Builds the right-click menu of the FOREX performance chart for one chart panel and click point.
 * It holds duration and frequency submenus, a tick reload item, drawing tools, a cursor toggle,
 * and export, email and help items. Both submenus listen to the chart settings, so their selection
 * follows later changes of "duree" and "periodicite". They are also set once from the current
 * values right after those listeners are attached.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.DrawMenu;
import com.garverel.axialfinance.graphiques.chart.DurationMenu;
import com.garverel.axialfinance.graphiques.chart.FrequencyMenu;
import com.garverel.axialfinance.graphiques.chart.GraphContextMenu;
import com.garverel.axialfinance.graphiques.chart.MenuItemFactory;
import com.garverel.commun.i18n.Messages;

import java.awt.Point;

import javax.swing.JMenuItem;

/**
 * Classe établissant la structure du menu
 * <ul>
 *   <li>Duree</li>
 *   <li>Periodicite</li>
 *   <li>Séparateur</li>
 *   <li>Recharger les ticks</li>
 *   <li>Séparateur</li>
 *   <li>Dessins</li>
 *   <li>Tracer des horizontales</li>
 *   <li>Supprimer tous les dessins</li>
 *   <li>Séparateur</li>
 *   <li>Afficher le curseur</li>
 *   <li>Séparateur</li>
 *   <li>Exporter l'image</li>
 *   <li>Envoyer par Email</li>
 *   <li>Sommaire ALADDIN</li>
 * </ul>
 */
public class ForexContextMenu extends GraphContextMenu {

	
	/**
	 * The point is kept as the anchor and is also handed to the horizontal-line item below.
	 */
	public ForexContextMenu(BaseChartPanel c,Point point) {
		super();
		
		this.chart = c;
		this.anchor = point;
		
		// Settings are read from the chart first because both property listeners below are
		// attached to that object.
		this.settings=chart.getSettings();
		
		// Durée
		DurationMenu durationsMenu = createDurationMenu();
		settings.addPropertyChangeListener("duree", evt -> {
			durationsMenu.select( (Duration) evt.getNewValue());
		});
		add(durationsMenu);

		// Périodicité
		FrequencyMenu frequenciesMenu = createPeriodicityMenu(Periodicite.PERIODES_PERFO_FOREX);
		settings.addPropertyChangeListener("periodicite", evt -> {
			frequenciesMenu.selectPeriodicite((Periodicite)evt.getNewValue());
		});
		add(frequenciesMenu);
		
		// The listeners react only to later changes, so the current duration and periodicity are
		// selected here by hand.
		durationsMenu.select(settings.getDuration());
		frequenciesMenu.selectPeriodicite(settings.getPeriodicite());
		
		addSeparator();
		add(MenuItemFactory.createReloadTicksItem(chart));
		
		// Outils de dessin
		addSeparator();
		
		drawMenu=new DrawMenu(chart);
		add(drawMenu);
		
		// The horizontal-line item receives the point where the menu was opened.
		add(MenuItemFactory.createHorizonItem(chart,point));
		add(MenuItemFactory.createDeleteAllItem(chart));
		addSeparator();
		
		// Curseur
		JMenuItem item = MenuItemFactory.createOpenItem(chart);
		// The label follows isShowGrid: when it is true the item shows the "cursor off" text,
		// otherwise the "cursor on" text.
		if (settings.isShowGrid()) {
			item.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.off"));
		} else
		{
			item.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.on"));
		}
		add(item);

		addSeparator();
		add(MenuItemFactory.createExportImageItem(chart));
		add(MenuItemFactory.createEmailItem(chart));
		add(MenuItemFactory.createHelpItem());
	}
	
	
}
