package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Barre de menu en tete du graphe : le menu d'affichage de la sous-classe, puis la duree et la
 * periodicite du graphe.
 */
public abstract class ChartMenuBar extends JMenuBar {

	protected Logger log = Logger.getLogger(getClass().getName());
	protected BaseChartPanel chartWindow;
	protected ChartPanel chart;

	/** Elements relibelles a chaque ouverture du menu d'affichage. */
	protected JMenuItem newItem;
	protected JMenuItem exportItem;
	protected JMenuItem openItem;
	protected JMenuItem saveItem;
	protected JMenuItem closeItem;
	protected JMenuItem resetItem;
	protected JMenuItem helpItem;
	protected JMenuItem printItem;
	protected JMenuItem settingsItem;
	protected JMenuItem cursorItem;
	protected DayByDayMenu rangeMenu;
	protected DrawToolsMenu toolbarState;

	protected DurationMenu durationMenu;
	protected FrequencyMenu periodMenu;

	public ChartMenuBar(BaseChartPanel chartWindow) {
		setOpaque(false);
		setBorderPainted(false);
		// setWindow reads getSettings from the window, so a null window fails here.
		setWindow(chartWindow);
	}

	public void setWindow(BaseChartPanel chartWindow) {
		this.chartWindow = chartWindow;
		this.chart = chartWindow.getSettings();
	}

	/** Menu d'affichage propre au graphe. */
	protected abstract JMenu createMenu();

	/** Periodicites proposees pour la duree donnee. */
	protected Periodicite[] getPeriodicitiesFor(Duration duration) {
		return PeriodicityResolver.getAvailablePeriodicities(duration);
	}

	/**
	 * Reconstruit les menus : affichage, duree et periodicite, cochees selon le graphe.
	 */
	public void refreshMenu() {
		// All menus are rebuilt on every call; the previous ones go away with their listeners.
		removeAll();
		add(createMenu());

		durationMenu = new DurationMenu(chartWindow, DurationPresets.getDurationChoices());
		durationMenu.addPropertyChangeListener("duree",
				e -> new Thread(() -> chartWindow.setPeriodRange((Duration) e.getNewValue())).start());
		durationMenu.select(chart.getDuration());
		add(durationMenu);

		// The periodicities offered depend on the duration when the menu is built, so refreshMenu
		// must run again after the duration changes.
		periodMenu = new FrequencyMenu(chartWindow, getPeriodicitiesFor(chart.getDuration()));
		periodMenu.addPropertyChangeListener("periodicite",
				e -> chartWindow.changePeriodicity((Periodicite) e.getNewValue()));
		periodMenu.selectPeriodicite(chart.getPeriodicite());
		add(periodMenu);

		revalidate();
		repaint();
	}

	/**
	 * Element qui ouvre les outils de dessin sous la zone du graphe.
	 */
	protected JMenuItem createPopupItem() {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.frmgraphe.drawoutils") + "...");
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> {
			Component area = chartWindow.getChartArea();
			// The popup opens 10 pixels in from the top-left of the chart area.
			new ChartPopupMenu(chartWindow).show(area, 10, 10);
		});
		return item;
	}
}
