/*
 * Builds a chart's context menu from the chart's settings at the moment it is constructed. Each
 * toggle item's label is chosen from the current state, so the text names what a click would do:
 * "off" or "hide" when the feature is on. Duration and periodicity submenus stay in step in both
 * directions. A settings change reselects the submenu, and a submenu choice reloads the chart,
 * with durations loaded on a separate thread. Some groups are added only under conditions: copy
 * and export items are skipped for grid frames, the levels item appears only for futures, and the
 * drawing tools appear only for basic charts.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.alert.StockAlertsDialog;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.Point;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;

import org.apache.commons.configuration.Configuration;

public class GraphContextMenu extends ChartPopupMenu2 {
  protected Logger log = Logger.getLogger(getClass().getName());

  public GraphContextMenu() {
  }

  public GraphContextMenu(BaseChartPanel graph, Point clickLocation) {
    super(graph, clickLocation);
    add(MenuItemFactory.createIndicatorsItem(graph));
    add(new ScaleMenu(graph));

    DurationMenu durationMenu = createDurationMenu();
    // Whenever the "duree" setting changes from anywhere, the submenu re-selects the new duration
    // so its check mark follows the chart.
    settings.addPropertyChangeListener("duree", e -> durationMenu.select((Duration) e.getNewValue()));
    add(durationMenu);

    // The periodicities offered depend on the duration at build time. Choosing another duration
    // later reselects the menus but does not rebuild this list.
    final Periodicite[] periods = PeriodicityResolver.getAvailablePeriodicities(settings.getDuration());
    FrequencyMenu periodMenu = createPeriodicityMenu(periods);
    settings.addPropertyChangeListener("periodicite", e -> periodMenu.selectPeriodicite((Periodicite) e.getNewValue()));
    add(periodMenu);
    // The initial selections are made only after both menus and their listeners exist, so both
    // show the current settings.
    durationMenu.select(settings.getDuration());
    periodMenu.selectPeriodicite(settings.getPeriodicite());

    addSeparator();

    JMenuItem tradeMenu = MenuItemFactory.createToggleTradeItem(graph);
    // Auto-scroll drives this label: while it is on, the item offers to hide the trades, otherwise
    // to show them.
    if (settings.isAutoScroll())
      tradeMenu.setText(Messages.getLocalizedString("menu.carnet.trade.hide"));
    else
      tradeMenu.setText(Messages.getLocalizedString("menu.carnet.trade.show"));
    add(tradeMenu);

    add(MenuItemFactory.createAddressUpItem(graph));
    // The label is refreshed before the menu is added, so it reflects the settings as they are
    // when the menu opens.
    indicatorSettings = new DayByDayMenu(graph);
    indicatorSettings.refreshLabel();
    add(indicatorSettings);
    addSeparator();
    add(createAlertItem());
    add(MenuItemFactory.createClearBacktestItem(graph));
    addSeparator();

    JMenuItem gridMenu = MenuItemFactory.createControlTItem(graph);
    // Grid visibility picks the "off" label when the grid is shown and the "on" label when it is
    // not. The label and cursor items below follow the same pattern.
    if (settings.isGridVisible())
      gridMenu.setText(Messages.getLocalizedString("menu.ecrangraph.panelpos.off"));
    else
      gridMenu.setText(Messages.getLocalizedString("menu.ecrangraph.panelpos.on"));
    add(gridMenu);

    JMenuItem indicatorMenu = MenuItemFactory.createControlMItem(graph);
    if (settings.isShowLabels())
      indicatorMenu.setText(Messages.getLocalizedString("menu.ecrangraph.menu.off"));
    else
      indicatorMenu.setText(Messages.getLocalizedString("menu.ecrangraph.menu.on"));
    add(indicatorMenu);

    add(MenuItemFactory.createStockSearchItem(graph));

    JMenuItem cursorMenu = MenuItemFactory.createOpenItem(graph);
    if (settings.isShowGrid())
      cursorMenu.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.off"));
    else
      cursorMenu.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.on"));
    add(cursorMenu);

    add(MenuItemFactory.createStyleItem(graph));
    add(MenuItemFactory.createFontSizeMenu(graph));
    addSeparator();

    // For grid frames both the copy item and its separator are left out, matching the export group
    // near the end.
    if (settings.getFrameType() != FrameType.GRAPHE_GRID) {
      add(MenuItemFactory.createCopyFrameItem(graph));
      addSeparator();
    }

    drawMenu = new DrawMenu(graph);
    add(drawMenu);
    // only if stock is a future
    if (settings.getStock().isType(new SegmentType[]{SegmentType.FUT}))
      add(createLevelsItem());

    // The magnet label reads "proximity.onoff" from the data configuration, defaulting to true.
    // With nothing stored, the item therefore offers to switch the magnet off.
    menuItem = MenuItemFactory.createMagnetToggleItem();
    Configuration conf = PreferencesStore.getInstance().getDataConfiguration();
    if (conf.getBoolean("proximity.onoff", true))
      menuItem.setText(Messages.getLocalizedString("lib.magnet.off"));
    else
      menuItem.setText(Messages.getLocalizedString("lib.magnet.on"));
    add(menuItem);
    add(MenuItemFactory.createHorizonItem(graph, clickLocation));

    // The drawing-tools menu is always built and stored, but it is added only when the panes are
    // of the BASIC chart type.
    drawTools = new DrawToolsMenu(graph);
    if (ChartType.BASIC == settings.getPanes().getType())
      add(drawTools);

    // Enablement is updated against the click point once the drawing menus above have been
    // created.
    updateEnabled(clickLocation);

    add(MenuItemFactory.createDeleteHorizonMenu(graph));
    addSeparator();

    add(MenuItemFactory.createReloadTicksItem(graph));
    addSeparator();
    add(MenuItemFactory.createReadValueItem(graph));
    add(MenuItemFactory.createCurrentNotebookItem(graph));

    // These resize, image, mail and data-export items exist only outside grid frames.
    if (settings.getFrameType() != FrameType.GRAPHE_GRID) {
      add(MenuItemFactory.createResizeItem(graph));
      add(MenuItemFactory.createExportImageItem(graph));
      add(MenuItemFactory.createEmailItem(graph));
      add(MenuItemFactory.createExportDataItem(graph));
    }
    add(MenuItemFactory.createHelpItem());
  }

  /**
   * Opens a stock alerts dialog for the chart's stock, parented to the chart area's top-level
   * window and preset with the chart's current periodicity. Any exception raised while building or
   * showing it is logged at SEVERE instead of reaching the event thread.
   */
  protected JMenuItem createAlertItem() {
    JMenuItem alertItem = new JMenuItem(Messages.getLocalizedString("menu.define.alert.quote"));
    alertItem.setIcon(Icons.alertIcon.getIcon());
    alertItem.addActionListener(e -> {
      try {
        StockAlertsDialog alerts = new StockAlertsDialog(chart.getChartArea().getTopLevelAncestor(), settings.getStock());
        alerts.setPeriodicity(chart.getSettings().getPeriodicite());
        alerts.show();
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    return alertItem;
  }

  /**
   * A "duree" change fired by the menu itself starts an asynchronous reload of the chart's period
   * range.
   */
  protected DurationMenu createDurationMenu() {
    DurationMenu durationMenu = new DurationMenu(chart, DurationPresets.getDurationChoices());
    durationMenu.setIcon(Icons.emptyIcon.getIcon());
    durationMenu.addPropertyChangeListener("duree", e -> loadDurationAsync((Duration) e.getNewValue()));
    return durationMenu;
  }

  /**
   * Unlike durations, a periodicity fired as "periodicite" is applied to the chart directly on the
   * thread that fired it.
   */
  protected FrequencyMenu createPeriodicityMenu(Periodicite[] periods) {
    FrequencyMenu periodMenu = new FrequencyMenu(chart, periods);
    periodMenu.setIcon(Icons.emptyIcon.getIcon());
    periodMenu.addPropertyChangeListener("periodicite", e -> {
      Periodicite period = (Periodicite) e.getNewValue();
      chart.changePeriodicity(period);
    });
    return periodMenu;
  }

  /**
   * Each call starts a new thread to run setPeriodRange, so the thread that fired the change does
   * not wait for the load.
   */
  protected void loadDurationAsync(Duration duration) {
    new Thread(() -> chart.setPeriodRange(duration)).start();
  }

  /**
   * A mnemonic ending in "!" selects the shift-levels label, and any other selects carry levels.
   * Both open the same levels dialog and log any exception at SEVERE.
   */
  protected JMenuItem createLevelsItem() {
    JMenuItem item;
    if (settings.getStock().getMnemo().endsWith("!"))
      item = new JMenuItem(Messages.getLocalizedString("menu.shift.levels") + "...");
    else
      item = new JMenuItem(Messages.getLocalizedString("menu.carry.levels") + "...");
    item.setIcon(Icons.emptyIcon.getIcon());

    item.addActionListener(e -> {
      try {
        new CarryLevelsDialog(chart.getChartArea().getTopLevelAncestor(), settings.getStock()).show();
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });

    return item;
  }
}
