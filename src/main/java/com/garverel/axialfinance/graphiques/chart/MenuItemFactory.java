/*
 * Builds the items of the chart's menus through static factories. Each gives an item a localized
 * label, an icon and a listener that acts on the given chart only when clicked. Chart-specific
 * values go through the chart's settings object. Shared preferences such as the magnet, image size
 * and drawing style are read from the preferences store at each call. Deleting drawings goes
 * through GraphicCache, and the confirm helper guards the destructive items. exportTicks is the
 * one method that writes a file directly.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.alerts.NotebookWindow;
import com.garverel.axialfinance.bourse.ContexteBourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.GraphEmailDialog;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;

/**
 * Fabrique des elements des menus du graphe (barre de menu, menu contextuel).
 */
public class MenuItemFactory {

	private static final Logger logger = Logger.getLogger(MenuItemFactory.class.getName());

	/** Tailles de police proposees. */
	private static final float[] FONT_RATIOS = { 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f };

	/**
	 * Only static methods are used; the protected constructor keeps callers from creating
	 * instances while still allowing subclasses.
	 */
	protected MenuItemFactory() {
	}

	/**
	 * Fetched at every call, so each item sees the preferences as they are when it is clicked.
	 */
	private static Configuration config() {
		return PreferencesStore.getInstance().getDataConfiguration();
	}

	private static Component areaOf(BaseChartPanel chart) {
		return chart.getChartArea();
	}

	/** Indicateurs du graphe. */
	public static JMenuItem createIndicatorsItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("word.indics") + "...");
		item.setIcon(Icons.indicatorsIcon.getIcon());
		item.addActionListener(e -> {
			// The dialog's owner is the window holding the chart area, or null when the area is in
			// no window; the dialog's indicator list is refreshed before it is shown.
			IndicatorDialog dialog = new IndicatorDialog(SwingUtilities.getWindowAncestor(areaOf(chart)), chart);
			dialog.refreshIndicators();
			dialog.show();
		});
		return item;
	}

	/** Affiche ou cache le carnet d'ordres a cote du graphe. */
	public static JMenuItem createToggleTradeItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.carnet.trade.show"));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> {
			// The settings' auto-scroll flag decides whether the detail panel is hidden or shown.
			if (chart.getSettings().isAutoScroll()) {
				chart.getGraphPanel().hideDetailPanel();
			} else {
				chart.getGraphPanel().showDetailPanel();
			}
		});
		return item;
	}

	/** Affiche ou cache la legende des indicateurs. */
	public static JMenuItem createAddressUpItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.legend"));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> {
			// The value passed is the negation of the current legend flag, so each click flips it.
			chart.setAutoscale(!chart.getSettings().isShowLegend());
			chart.redraw(RedrawMode.NONE);
		});
		return item;
	}

	/** Efface les resultats de backtest affiches sur le graphe. */
	public static JMenuItem createClearBacktestItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.clear.backtest"));
		item.setIcon(Icons.deleteIcon.getIcon());
		item.addActionListener(e -> {
			chart.getSettings().getPanes().setBackTestResult(null);
			chart.getSettings().getPanes().setProgressResult(null);
			chart.clearSelectedDeal();
		});
		return item;
	}

	/** Affiche ou cache le bandeau de position. */
	public static JMenuItem createControlTItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.panelpos.on"));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> {
			chart.getSettings().setGridVisible(!chart.getSettings().isGridVisible());
			chart.getGraphPanel().refreshLayout();
		});
		return item;
	}

	/** Affiche ou cache le menu du graphe. */
	public static JMenuItem createControlMItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.menu.on"));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> chart.toggleCrosshair());
		return item;
	}

	/** Recherche d'un autre stock a afficher. */
	public static JMenuItem createStockSearchItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.search.field"));
		item.setIcon(Icons.searchIcon.getIcon());
		item.addActionListener(e -> new StockSearchAction(chart).actionPerformed(e));
		return item;
	}

	/** Affiche ou cache le curseur des dates. */
	public static JMenuItem createOpenItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.cursor.on"));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> chart.toggleGrid());
		return item;
	}

	/** Parametres d'affichage du graphe. */
	public static JMenuItem createStyleItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.style") + "...");
		item.setIcon(Icons.colorSwatchIcon.getIcon());
		item.addActionListener(e -> new IndicatorSettingsPopup(chart, null, null).show());
		return item;
	}

	/** Taille de la police du graphe. */
	public static JMenu createFontSizeMenu(BaseChartPanel chart) {
		JMenu menu = new JMenu(Messages.getLocalizedString("lib.font.size"));
		menu.setIcon(Icons.emptyIcon.getIcon());
		for (float ratio : FONT_RATIOS) {
			// Each ratio becomes a percent label; for example 1.4f times 100 rounds to 140, giving
			// "140 %".
			JMenuItem item = new JMenuItem(Math.round(ratio * 100) + " %");
			item.addActionListener(e -> {
				// The ratio is stored as the "font.size" setting and also applied to the settings,
				// then the zoom is reset before a FULL redraw.
				chart.getSettings().setFloatSetting("font.size", ratio);
				chart.getSettings().setFontRatio(ratio);
				chart.getGraphPanel().resetZoom();
				chart.redraw(RedrawMode.FULL);
			});
			menu.add(item);
		}
		return menu;
	}

	/** Copie le graphe dans une nouvelle fenetre. */
	public static JMenuItem createCopyFrameItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.copy.frame"));
		item.setIcon(Icons.copyIcon.getIcon());
		item.addActionListener(e -> ContexteBourse.getEcranGraphiques().onGraphRemoved(chart.getSettings()));
		return item;
	}

	/** Aimant des traces : colle les points aux prix des barres. */
	public static JMenuItem createMagnetToggleItem() {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.magnet.on"));
		item.setIcon(Icons.emptyIcon.getIcon());
		// Flips the global magnet preference, treating a missing value as on; GraphSettingsPanel
		// reads and writes the same key.
		item.addActionListener(e -> config().setProperty("proximity.onoff",
				!config().getBoolean("proximity.onoff", true)));
		return item;
	}

	/** Plan (horizon) des traces affiches. */
	public static JMenu createHorizonItem(BaseChartPanel chart, java.awt.Point location) {
		JMenu menu = new JMenu(Messages.getLocalizedString("lib.plane"));
		// The menu icon shows the chart's current label step.
		menu.setIcon(Icons.numberIcon(chart.getSettings().getLabelStep()));
		// Numbers -1 to 6 give eight items: -1 is labelled none, 0 all, and 1 to 6 by plane
		// number; each item passes its number to setSpacing.
		for (int i = -1; i <= 6; i++) {
			// The loop counter is not effectively final, so the listener captures a copy.
			final int horizon = i;
			JMenuItem item = new JMenuItem(i == 0 ? Messages.getLocalizedString("word.alls")
					: i < 0 ? Messages.getLocalizedString("word.none") : Messages.format("lib.plane.nbr", i));
			item.setIcon(Icons.numberIcon(i));
			item.addActionListener(e -> chart.setSpacing(horizon));
			menu.add(item);
		}
		return menu;
	}

	/** Supprime les traces d'un plan. */
	public static JMenu createDeleteHorizonMenu(BaseChartPanel chart) {
		JMenu menu = new JMenu(Messages.getLocalizedString("lib.delete.plane"));
		menu.setIcon(Icons.deleteIcon.getIcon());
		// Only planes 1 to 6 can be deleted one by one; a delete-all item follows the separator.
		for (int i = 1; i <= 6; i++) {
			final int horizon = i;
			JMenuItem item = new JMenuItem(Messages.format("lib.plane.nbr", i));
			item.setIcon(Icons.numberIcon(i));
			item.addActionListener(e -> {
				// Nothing happens unless the user answers yes.
				if (confirm(chart, "mes.delete.plane")) {
					chart.setChartStyle(horizon);
				}
			});
			menu.add(item);
		}
		menu.addSeparator();
		menu.add(createDeleteAllItem(chart));
		return menu;
	}

	/** Supprime tous les traces non verrouilles du graphe. */
	public static JMenuItem createDeleteAllItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.delete.all.drawings"));
		item.setIcon(Icons.deleteIcon.getIcon());
		item.addActionListener(e -> {
			if (!confirm(chart, "mes.delete.all.drawings")) {
				return;
			}
			// A copy is iterated, so the loop does not depend on whether getObjects returns the
			// cache's own list, which deleteObjectById shrinks.
			for (ObjetGraphique o : new ArrayList<>(chart.getObjects())) {
				// Locked objects and objects with a real-time alert are kept; a value below zero,
				// such as the -1 that GraphicCache.resetAlert stores, marks no alert.
				if (!o.isLocked() && o.getAlertRealTime() < 0) {
					// Each object is removed from the cache's list for the chart's stock and from
					// the database.
					GraphicCache.getInstance().deleteObjectById(chart.getSettings().getStock(), o.getId());
				}
			}
			// One redraw follows all the deletions.
			chart.redraw(RedrawMode.NONE);
		});
		return item;
	}

	private static boolean confirm(BaseChartPanel chart, String key) {
		// Only an explicit yes returns true; no, or closing the dialog, returns false.
		return JOptionPane.showConfirmDialog(areaOf(chart), Messages.getLocalizedString(key),
				Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** Recharge les cours du graphe. */
	public static JMenuItem createReloadTicksItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.reload.quotes"));
		item.setIcon(Icons.refreshIcon.getIcon());
		// reloadView runs on a new thread named reloadTicks, so the click returns without waiting
		// for the reload.
		item.addActionListener(e -> new Thread(chart::reloadView, "reloadTicks").start());
		return item;
	}

	/** Fiche du stock affiche. */
	public static JMenuItem createReadValueItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.val.readval"));
		item.setIcon(Icons.editIcon.getIcon());
		item.addActionListener(e -> {
			// Any exception raised while building or showing the datasheet is logged instead of
			// leaving the menu action.
			try {
				new StockDatasheetDialog(chart.getSettings().getStock(),
						areaOf(chart).getParent() != null ? areaOf(chart).getParent() : null).show();
			} catch (Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		});
		return item;
	}

	/** Bloc-notes du stock affiche. */
	public static JMenuItem createCurrentNotebookItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.notebook"));
		item.setIcon(Icons.playIcon.getIcon());
		item.addActionListener(e -> new NotebookWindow(chart.getSettings().getStock()).showNear(areaOf(chart)));
		return item;
	}

	/** Bloc-notes d'un stock, place pres du composant donne. */
	public static JMenuItem createNotebookItem(Stock stock, Supplier<Component> owner) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.notebook") + " " + stock.getName());
		item.setIcon(Icons.playIcon.getIcon());
		item.addActionListener(e -> {
			try {
				// The owner supplier is called at click time, so the window is placed near
				// whatever component it gives then.
				new NotebookWindow(stock).showNear(owner.get());
			} catch (Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		});
		return item;
	}

	/** Taille des images exportees, "largeur x hauteur". */
	public static String imageSizeText() {
		// With no stored sizes this gives "800 x 600".
		return imageWidth() + " x " + imageHeight();
	}

	private static int imageWidth() {
		return config().getInt("image.width", 800);
	}

	private static int imageHeight() {
		return config().getInt("image.height", 600);
	}

	/** Met la fenetre du graphe a la taille des images exportees. */
	public static JMenuItem createResizeItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.format("menu.frmgraphe.resizegraphe", imageSizeText()));
		item.setIcon(Icons.emptyIcon.getIcon());
		item.addActionListener(e -> {
			// Nothing happens when the chart has no frame holder.
			if (chart.getFrameHolder() != null) {
				Rectangle b = chart.getFrameHolder().getBounds();
				Component area = areaOf(chart);
				// la fenetre grandit de l'ecart entre la zone du graphe et l'image
				int width = b.width + imageWidth() - area.getWidth();
				int height = b.height + imageHeight() - area.getHeight();
				chart.setPanelBounds(b.x, b.y, width, height);
			}
		});
		return item;
	}

	/** Export du graphe en image. */
	public static JMenuItem createExportImageItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.frmgraphe.exportgraphe"));
		item.setIcon(Icons.exportIcon.getIcon());
		// Both the image export and the e-mail dialog are owned by the window holding the chart
		// area.
		item.addActionListener(e -> new com.garverel.axialfinance.graphiques.ImageExporter(windowOf(chart), chart).show());
		return item;
	}

	/** Envoi du graphe par e-mail. */
	public static JMenuItem createEmailItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.send.email"));
		item.setIcon(Icons.mailIcon.getIcon());
		item.addActionListener(e -> new GraphEmailDialog(windowOf(chart), chart).show());
		return item;
	}

	private static Window windowOf(BaseChartPanel chart) {
		return SwingUtilities.getWindowAncestor(areaOf(chart));
	}

	/** Export des cours du graphe dans un fichier CSV. */
	public static JMenuItem createExportDataItem(BaseChartPanel chart) {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("lib.export.data"));
		item.setIcon(Icons.exportIcon.getIcon());
		item.addActionListener(e -> {
			// The chooser opens in the "adrexpgraphes" folder preference, else in the user's home
			// directory, and suggests the stock's name with a .csv extension.
			JFileChooser chooser = new JFileChooser(config().getString("adrexpgraphes", System.getProperty("user.home")));
			Stock stock = chart.getSettings().getStock();
			chooser.setSelectedFile(new File(stock.getName() + ".csv"));
			// Cancelling or closing the chooser leaves without writing anything.
			if (chooser.showSaveDialog(areaOf(chart)) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			try {
				exportTicks(chart.getSettings(), chooser.getSelectedFile());
			} catch (IOException ex) {
				// A write failure is logged and its message shown, so the menu action does not
				// throw it.
				logger.log(Level.WARNING, "Export des cours impossible", ex);
				JOptionPane.showMessageDialog(areaOf(chart), ex.getMessage());
			}
		});
		return item;
	}

	/**
	 * Ecrit les barres du graphe, une par ligne : date;ouverture;plus haut;plus bas;cloture;volume.
	 */
	static void exportTicks(ChartPanel settings, File file) throws IOException {
		// Intraday periods add the time of day to each date; SimpleDateFormat uses the default
		// locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(
				settings.getPeriodicite().isIntraday() ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy");
		List<Tick> ticks = new ArrayList<>();
		// All bars are copied into a list before the file is opened.
		for (int i = 0; i < settings.getTicks().size(); i++) {
			ticks.add(settings.getTicks().getTick(i));
		}
		// try-with-resources closes the writer even when a line fails; FileWriter uses the
		// platform default charset.
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.println("date;open;high;low;close;volume");
			for (Tick t : ticks) {
				// Prices and volume are written as Java's default number text, separated by
				// semicolons.
				out.println(format.format(t.getDate()) + ";" + t.getOpen() + ";" + t.getHigh() + ";" + t.getLow()
						+ ";" + t.getClose() + ";" + t.getVolume());
			}
		}
	}

	/** Aide de l'ecran graphique. */
	public static JMenuItem createHelpItem() {
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.frmgraphe.helpecran"));
		item.setIcon(Icons.helpIcon.getIcon());
		item.addActionListener(e -> HelpManager.openUserGuide("framegraph"));
		return item;
	}

	/**
	 * Nouvel objet graphique du type donne, au style des preferences ; sur fond sombre, une couleur
	 * trop sombre est remplacee par le blanc.
	 */
	public static ObjetGraphique createDrawingStyle(int type, boolean darkBackground) {
		// Thickness, dash style and colour come from the segment preferences, with defaults 2.0, 0
		// and 0.
		ObjetGraphique objet = new ObjetGraphique(type);
		objet.getStyle().setThickness(config().getFloat("thicksegment", 2.0f));
		objet.getStyle().setDashStyle(config().getInt("dashsegment", 0));
		// Color(int) uses only the low 24 bits, so the colour is always opaque.
		Color color = new Color(config().getInt("colorsegment", 0));
		// Only on a dark background is a colour that ColorUtils judges dark replaced with white.
		if (darkBackground && com.garverel.commun.ui.ColorUtils.isDark(color)) {
			color = Color.WHITE;
		}
		objet.getStyle().setColorRGB(color.getRGB());
		return objet;
	}

	/** Element de menu qui lance le trace d'un objet du type donne. */
	public static JMenuItem createDrawingTypeItem(BaseChartPanel chart, int type) {
		return new IndicatorMenuItem(chart, type);
	}

	/** Regle de mesure (ecart de prix et de temps entre deux points). */
	public static JMenuItem createSpeedRulerItem(BaseChartPanel chart) {
		// Same as createDrawingTypeItem with type 30.
		return new IndicatorMenuItem(chart, 30);
	}
}
