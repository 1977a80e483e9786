/*
 * Builds the chart's Display drop-down menu and rewrites several of its labels from the chart's
 * current state each time the menu opens. createMenu adds the items in display order. Most come
 * from MenuItemFactory bound to chartWindow. It keeps some of them in fields so the MenuListener
 * can later change their text or visibility. The labels set while building and the labels set in
 * menuSelected follow the same rules, so a change to one must be matched in the other. The three
 * create…Item helpers each build an item that opens a dialog for the chart's stock and logs any
 * exception at SEVERE rather than letting it leave the event handler.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.alert.StockAlertsDialog;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menú de visualización del gráfico.
 */
public class DisplayMenu extends ChartMenuBar {

    /**
     * Crea el menu desplegable.
     */
    public DisplayMenu(BaseChartPanel p) {
        // All setup is left to ChartMenuBar; the menu content itself is built in createMenu.
        super(p);

    }

    /* (non-Javadoc)
     * @see ChartMenuBar#createMenu()
     */
    @Override
    protected JMenu createMenu() {
        // The menu title comes from the localized "word.display" key.
        JMenu menu = new JMenu(Messages.getLocalizedString(
                "word.display"));
        // Alt+A opens the menu from the keyboard.
        menu.setMnemonic(
                KeyEvent.VK_A);

        // Labels are rewritten on menuSelected, which fires as the menu is about to show, so they
        // reflect chart state changed elsewhere since the menu was built.
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent ev) {
                // The draw-tools submenu is shown only when the chart's panes are of type BASIC
                // and is hidden for every other type.
                toolbarState.setVisible(
                        ChartType.BASIC == chart.getPanes().getType());
                // The label names the action the item offers: while auto-scroll is on it shows the
                // "hide" key, and while it is off it shows the "show" key.
                if (chart.isAutoScroll()) {
                    newItem.setText(
                            Messages.getLocalizedString(
                                    "menu.carnet.trade.hide"));
                } else {
                    newItem.setText(
                            Messages.getLocalizedString(
                                    "menu.carnet.trade.show"));
                }
                // The range submenu recomputes its own label the same way on every opening.
                rangeMenu.refreshLabel();
                // exportItem follows isGridVisible, openItem follows isShowLabels and saveItem
                // follows isShowGrid, each showing the "off" key while the flag is true.
                if (chart.isGridVisible()) {
                    exportItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.panelpos.off"));
                } else {
                    exportItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.panelpos.on"));
                }
                if (chart.isShowLabels()) {
                    openItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.menu.off"));
                } else {
                    openItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.menu.on"));
                }
                if (chart.isShowGrid()) {
                    saveItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.cursor.off"));
                } else {
                    saveItem.setText(
                            Messages.getLocalizedString(
                                    "menu.ecrangraph.cursor.on"));
                }
                // The "proximity.onoff" preference defaults to true when unset, so a fresh
                // configuration shows the "off" label on closeItem.
                if (PreferencesStore.getInstance().getDataConfiguration().getBoolean(
                        "proximity.onoff", true)) {
                    closeItem.setText(
                            Messages.getLocalizedString(
                                    "lib.magnet.off"));
                } else {
                    closeItem.setText(
                            Messages.getLocalizedString(
                                    "lib.magnet.on"));
                }
                // When a stock is loaded its name is appended after a space, giving "<read-value
                // text> <stock name>"; without a stock only the bare text is shown.
                if (chart.getStock() != null) {
                    resetItem.setText(
                            Messages.getLocalizedString(
                                    "menu.val.readval") + " " + chart.getStock().getName());
                } else {
                    resetItem.setText(
                            Messages.getLocalizedString(
                                    "menu.val.readval"));
                }
                if (chart.getStock() != null) {
                    helpItem.setText(
                            Messages.getLocalizedString(
                                    "lib.notebook") + " " + chart.getStock().getName());
                } else {
                    helpItem.setText(
                            Messages.getLocalizedString(
                                    "lib.notebook"));
                }
                // The resize label is a message formatted with the current image-size text from
                // MenuItemFactory.
                printItem.setText(
                        Messages.format(
                                "menu.frmgraphe.resizegraphe",
                                MenuItemFactory.imageSizeText()));
                // The carry/shift item is visible only for stocks of segment type FUT.
                settingsItem.setVisible(
                        chart.getStock().isType(
                                SegmentType.FUT));
                // A mnemo ending in "!" selects the shift-levels label, and any other mnemo, or a
                // null one, selects carry levels; both labels get "..." appended.
                if (chart.getStock().getMnemo() != null
                        && chart.getStock().getMnemo().endsWith(
                                "!")) {
                    settingsItem.setText(
                            Messages.getLocalizedString(
                                    "menu.shift.levels") + "...");
                } else {
                    settingsItem.setText(
                            Messages.getLocalizedString(
                                    "menu.carry.levels") + "...");
                }

            }

            // Deselection and cancellation need no work, because labels are refreshed on each
            // opening.
            @Override
            public void menuDeselected(MenuEvent ev) {
            }

            @Override
            public void menuCanceled(MenuEvent ev) {
            }
        });
        // The order of the add calls below is the order the user sees, separators included.
        menu.add(
                MenuItemFactory.createIndicatorsItem(
                        chartWindow));
        menu.add(
                new ScaleMenu(
                        chartWindow));
        // The trade item is labelled here with the same auto-scroll rule used in menuSelected.
        newItem = MenuItemFactory.createToggleTradeItem(
                chartWindow);
        newItem.setEnabled(
                true);
        menu.add(
                newItem);
        if (chart.isAutoScroll()) {
            newItem.setText(
                    Messages.getLocalizedString(
                            "menu.carnet.trade.hide"));
        } else {
            newItem.setText(
                    Messages.getLocalizedString(
                            "menu.carnet.trade.show"));
        }
        menu.add(
                MenuItemFactory.createAddressUpItem(
                        chartWindow));
        // The range submenu is kept in a field so menuSelected can refresh its label.
        rangeMenu = new DayByDayMenu(
                chartWindow);
        rangeMenu.refreshLabel();
        menu.add(
                rangeMenu);
        menu.addSeparator();
        menu.add(
                createAlertItem());
        menu.add(
                MenuItemFactory.createClearBacktestItem(
                        chartWindow));

        menu.addSeparator();
        exportItem = MenuItemFactory.createControlTItem(
                chartWindow);
        menu.add(
                exportItem);
        openItem = MenuItemFactory.createControlMItem(
                chartWindow);
        menu.add(
                openItem);
        menu.add(
                MenuItemFactory.createStockSearchItem(
                        chartWindow));

        saveItem = MenuItemFactory.createOpenItem(
                chartWindow);
        menu.add(
                saveItem);
        menu.add(
                MenuItemFactory.createStyleItem(
                        chartWindow));
        menu.add(
                MenuItemFactory.createFontSizeMenu(
                        chartWindow));
        menu.addSeparator();
        // The copy-frame item and its trailing separator are added only when the frame type is not
        // GRAPHE_GRID.
        if (chart.getFrameType() != FrameType.GRAPHE_GRID) {
            menu.add(
                    MenuItemFactory.createCopyFrameItem(
                            chartWindow));
            menu.addSeparator();
        }
        menu.add(
                new DrawMenu(
                        chartWindow));

        // The item is created with no text; menuSelected gives it both its label and its
        // visibility.
        settingsItem = createNotebookItem();
        menu.add(
                settingsItem);
        // This condition is checked only once, while the menu is built, so the dividend-fix item
        // is present or absent for the life of the menu.
        if (chart.getStock().getId() == 2000) {
            menu.add(
                    createDividendFixItem());
        }
        closeItem = MenuItemFactory.createMagnetToggleItem();
        menu.add(
                closeItem);
        menu.add(
                createPopupItem());
        // The draw-tools submenu is kept in toolbarState so menuSelected can show or hide it.
        toolbarState = new DrawToolsMenu(
                chartWindow);
        menu.add(
                toolbarState);
        menu.add(
                MenuItemFactory.createDeleteHorizonMenu(
                        chartWindow));
        menu.addSeparator();

        menu.add(
                MenuItemFactory.createReloadTicksItem(
                        chartWindow));
        menu.addSeparator();
        resetItem = MenuItemFactory.createReadValueItem(
                chartWindow);

        menu.add(
                resetItem);

        helpItem = MenuItemFactory.createCurrentNotebookItem(
                chartWindow);
        menu.add(
                helpItem);
        // printItem is always created and relabelled in menuSelected, but it is added to the menu
        // only outside GRAPHE_GRID frames, together with the export and email items.
        printItem = MenuItemFactory.createResizeItem(
                chartWindow);
        if (chart.getFrameType() != FrameType.GRAPHE_GRID) {
            menu.add(
                    printItem);
            menu.add(
                    MenuItemFactory.createExportImageItem(
                            chartWindow));
            menu.add(
                    MenuItemFactory.createEmailItem(
                            chartWindow));
            menu.add(
                    MenuItemFactory.createExportDataItem(
                            chartWindow));
        }
        // The help item is always the last entry.
        menu.add(
                MenuItemFactory.createHelpItem());
        return menu;
    }

    /**
     * Crea el nuevo elemento de alerta.
     */
    protected JMenuItem createAlertItem() {
        JMenuItem alertItem;
        // The item opens the alert dialog for the chart's current stock.
        alertItem = new JMenuItem(
                Messages.getLocalizedString(
                        "menu.define.alert.quote"));
        alertItem.setIcon(
                Icons.alertIcon.getIcon());
        alertItem.addActionListener(
                ev -> {
                    try {
                        // The dialog is owned by the chart area's top-level ancestor.
                        StockAlertsDialog alertsWindow = new StockAlertsDialog(
                                chartWindow.getChartArea().getTopLevelAncestor(),
                                chart.getStock()
                        );
                        // The chart window's periodicity is passed to the dialog before show, so
                        // the dialog opens with that periodicity.
                        alertsWindow.setPeriodicity(
                                chartWindow.getSettings().getPeriodicite());
                        alertsWindow.show();
                    }
                    catch (Exception ex) {
                        // Any failure while building or showing the dialog is logged at SEVERE and
                        // goes no further than the action handler.
                        log.log(
                                Level.SEVERE,
                                ex.getMessage(),
                                ex);
                    }
                }
        );
        return alertItem;
    }

    /**
     * Crea el elemento que abre los niveles de carry o de shift.
     */
    protected JMenuItem createNotebookItem() {
        JMenuItem settingsItem;
        // The item is built with no text because menuSelected sets it. The same CarryLevelsDialog
        // opens whether the label reads carry or shift.
        settingsItem = new JMenuItem();
        settingsItem.setIcon(
                Icons.emptyIcon.getIcon());
        settingsItem.addActionListener(
                ev -> {
                    try {
                        new CarryLevelsDialog(
                                chartWindow.getChartArea().getTopLevelAncestor(),
                                chart.getStock()).show();
                    }
                    catch (Exception ex) {
                        log.log(
                                Level.SEVERE,
                                ex.getMessage(),
                                ex);
                    }
                });
        return settingsItem;
    }

    /**
     * Crea el nuevo elemento de arreglo de dividendo.
     */
    protected JMenuItem createDividendFixItem() {
        JMenuItem settingsItem;
        // This label is a fixed string, not a localized key.
        settingsItem = new JMenuItem("Corriger le FCE Rolling des dividendes");
        settingsItem.setIcon(
                Icons.emptyIcon.getIcon());
        settingsItem.addActionListener(
                ev -> {
                    try {
                        // The correction dialog is owned by the chart area's top-level ancestor
                        // and works on the chart's stock.
                        new FceCorrectionDialog(
                                chartWindow.getChartArea().getTopLevelAncestor(),
                                chart.getStock()).show();
                    }
                    catch (Exception ex) {
                        log.log(
                                Level.SEVERE,
                                ex.getMessage(),
                                ex);
                    }
                });
        return settingsItem;
    }

}
