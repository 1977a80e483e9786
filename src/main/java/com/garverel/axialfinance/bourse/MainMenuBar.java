/*
 * Builds the parts of the application's main menu bar. Each protected create…Menu method returns a
 * fully wired JMenu whose items open dialogs or change stored settings, and the concrete subclass
 * picks which menus to add and in what order. Most actions read the shared context (platform
 * window, stocks model, chart screen) at click time, so they act on the current selection. The
 * list-mode radio items are created by createListMenu and kept in fields, so that method must run,
 * directly or through createPreferencesMenu, before loadPreferences or refreshListModes, which
 * dereference them. The automatic-mode item relies on setDownloader having been called before it
 * is clicked.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.AddStockDialog;
import com.garverel.axialfinance.actionsmarches.FrameInputSecteurs;
import com.garverel.axialfinance.actionsmarches.SplitDialog;
import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.bourse.tree.WatchlistDialog;
import com.garverel.axialfinance.commons.BrowserLauncher;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.SubscriptionDialog;
import com.garverel.axialfinance.commons.SyncSettingsDialog;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.LookAndFeels;
import com.garverel.axialfinance.downloads.AutoDownloadDialog;
import com.garverel.axialfinance.downloads.DownloadDialog;
import com.garverel.axialfinance.downloads.export.CourseImporter;
import com.garverel.axialfinance.downloads.export.QuoteExporter;
import com.garverel.axialfinance.graphiques.SoundPreferencesDialog;
import com.garverel.axialfinance.graphiques.chart.GraphSettingsDialog;
import com.garverel.axialfinance.help.AboutDialog;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.help.IssueReportDialog;
import com.garverel.axialfinance.help.ManualFrame;
import com.garverel.axialfinance.panels.QuoteEditorDialog;
import com.garverel.axialfinance.portfolios.BrokerFeesDialog;
import com.garverel.axialfinance.portfolios.ExchangeRatesDialog;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.MenuBarUI;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.SystemUtils;

/**
 * Barre de menu de base, à compléter par les sous-classes.
 */
@SuppressWarnings("serial")
abstract public class MainMenuBar extends JMenuBar {
    /**
     * Radio items for the hidden, fixed and floating display modes of the personal list; they stay
     * null until createListMenu runs.
     */
    protected JMenuItem hideItem, fixedItem, floatItem;
    /**
     * The two flags behind the list-mode radio items; fixedListVisible has no effect on the
     * selection while personListVisible is false.
     */
    protected boolean personListVisible, fixedListVisible;
    /**
     * Broker submenu, created empty and disabled in createPreferencesMenu and held here for
     * subclasses.
     */
    protected JMenu brokerMenu;
    /**
     * Auto-download dialog shared with the quotes menu; it stays null until setDownloader is
     * called, and the automatic-mode item calls show() on it directly.
     */
    protected AutoDownloadDialog downloader;
    /**
     * Data configuration taken when the bar is built; the click-mode, open-screen and font-ratio
     * settings are read from and written to it.
     */
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    /**
     * Named after the runtime subclass, so log records show which concrete menu bar produced them.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * On macOS, installs the system menu bar UI and pins it: the listener puts the captured UI
     * back whenever a UI of a different class is set, such as by a look-and-feel change. On other
     * systems the constructor does nothing.
     */
    public MainMenuBar() {
        if (SystemUtils.IS_OS_MAC_OSX) {
            LookAndFeels.applySystemUI(this);
            // Captured after applySystemUI so that the listener restores this exact instance.
            MenuBarUI ui = this.getUI();
            this.addPropertyChangeListener("UI", (PropertyChangeEvent pce) -> {
            	System.out.println("UI changed to "+pce.getNewValue());
            	// Restore the original UI if another one has been installed
            	if (pce.getNewValue().getClass()!=ui.getClass()) {
            		// setUI fires this listener again, but with the captured UI's class, so the
            		// class test stops it from resetting a second time.
            		this.setUI(ui);
            	}
            });
        }
    }
    
    /**
     * Must be called before the automatic-mode item built by createQuotesMenu is used.
     */
    public void setDownloader(AutoDownloadDialog downloader) {
        this.downloader = downloader;
    }

    /**
     * Reads both list flags from the stored configuration, each defaulting to true (personal list
     * shown and fixed), then syncs the radio items. Needs createListMenu to have run first,
     * because refreshListModes touches the item fields.
     */
    public void loadPreferences() {
        this.personListVisible = PreferencesStore.getInstance().getDataConfiguration().getBoolean("listepersoon", true);
        this.fixedListVisible = PreferencesStore.getInstance().getDataConfiguration().getBoolean("listepersofixe", true);
        refreshListModes();
    }

    /**
     * Derives one selected mode from the two flags. personListVisible false selects hide whatever
     * fixedListVisible holds; (true, true) selects fixed; (true, false) gives hide false, fixed
     * false, float true. The three items share no ButtonGroup, so this method is the only thing
     * keeping exactly one of them selected.
     */
    protected void refreshListModes() {
        this.hideItem.setSelected(!personListVisible);
        this.fixedItem.setSelected(personListVisible && fixedListVisible);
        this.floatItem.setSelected(personListVisible && !fixedListVisible);
    }

    /**
     * Builds the Values menu. The MenuListener added at the end rewrites the datasheet and split
     * labels each time the menu opens, so they name the stock selected at that moment.
     */
    protected JMenu createValueMenu() {
        JMenu valueMenu = new JMenu(Messages.getLocalizedString("menu.val"));
        valueMenu.setMnemonic('V');

        JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.val.updatelisteperso") + "...");
        menuItem.setIcon(Icons.refreshIcon.getIcon());
        menuItem.setMnemonic('P');
        menuItem.addActionListener(event -> {
            // The personal list is fetched at click time, so the dialog gets the list as it stands
            // now.
            WatchlistDialog watchlistDialog = new WatchlistDialog(ContexteBourse.getPlatform(),
                    ContexteBourse.getStocksModel().getPersonalList());
            watchlistDialog.show();
        });
        valueMenu.add(menuItem);
        
        JMenuItem addItem = new JMenuItem(Messages.getLocalizedString("menu.val.addval") + "...");
        addItem.setIcon(Icons.addIcon.getIcon());
        addItem.setMnemonic('A');
        addItem.addActionListener(event -> {
        	AddStockDialog addStockDialog = new AddStockDialog(ContexteBourse.getPlatform());
        	addStockDialog.show();
        });
        valueMenu.add(addItem);

        JMenuItem readItem = new JMenuItem(Messages.getLocalizedString("menu.val.readval") + "...");
        readItem.setIcon(Icons.editIcon.getIcon());
        readItem.setMnemonic('F');
        readItem.addActionListener(event -> {
        	// Uses the bar's top-level window as the parent, where the other dialogs here take the
        	// platform object.
        	StockDatasheetDialog stockDatasheetDialog = new StockDatasheetDialog(ContexteBourse.getStocksModel().getSelectedStock(),
        			this.getTopLevelAncestor());
			stockDatasheetDialog.show();
        });
        valueMenu.add(readItem);
        
        JMenuItem splitItem = new JMenuItem(Messages.getLocalizedString("menu.val.split") + "...");
        splitItem.setIcon(Icons.emptyIcon.getIcon());
        splitItem.setMnemonic('D');
        splitItem.addActionListener(event -> {
            // Any exception while building or showing the split dialog is logged as severe instead
            // of reaching the event thread.
            try {
                Stock selection = ContexteBourse.getStocksModel().getSelectedStock();
                // Splits apply only to stocks of segment type ACT or TRA; with no selection or
                // another type the click does nothing. The menu listener below applies the same
                // test to enable the item.
                if (selection != null && selection.isType(SegmentType.ACT, SegmentType.TRA)) {
                    SplitDialog splitDialog = new SplitDialog(ContexteBourse.getPlatform());
                    splitDialog.setStock(ContexteBourse.getStocksModel().getSelectedStock());
                    splitDialog.show();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "split", e);
            }
        });
        valueMenu.add(splitItem);

        // The exchange-rate item and its separator are added only when PlatformInfo.isGlobal() is
        // false, decided once at build time.
        if (!PlatformInfo.isGlobal()) {
            valueMenu.addSeparator();
            menuItem = new JMenuItem(Messages.getLocalizedString("word.exchrates"));
            menuItem.setIcon(Icons.emptyIcon.getIcon());
            menuItem.setMnemonic('T');
            menuItem.addActionListener(event -> {
                (new ExchangeRatesDialog(ContexteBourse.getPlatform())).show();
            });
            valueMenu.add(menuItem);
        }

        // Runs each time the menu opens, before it is shown, so the labels and the enabled state
        // follow the current selection.
        valueMenu.addMenuListener(new MenuListener() {
            // Met à jour les libellés selon la valeur sélectionnée
            @Override
            public void menuSelected(MenuEvent e) {
                Stock selection = ContexteBourse.getStocksModel().getSelectedStock();
                if (selection != null) {
                    // With a stock named X selected, the label becomes the localized text, a
                    // space, then X.
                    readItem.setText(Messages.getLocalizedString("menu.val.readval") + " " + selection.getName());
                } else {
                    readItem.setText(Messages.getLocalizedString("menu.val.readval"));
                }
                if (selection != null && selection.isType(SegmentType.ACT, SegmentType.TRA)) {
                    splitItem.setText(Messages.getLocalizedString("menu.val.split") + " "
                            + selection.getName());
                    splitItem.setEnabled(true);
                } else {
                    splitItem.setText(Messages.getLocalizedString("menu.val.split"));
                    // Disabled when there is no selection or it is not ACT or TRA; the action
                    // keeps its own check because the selection can change after the menu was last
                    // opened.
                    splitItem.setEnabled(false);
                }
            }

            // Nothing to undo when the menu closes; the labels are computed again on the next
            // opening.
            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return valueMenu;
    }
    
    /**
     * Builds the Quotes menu: end-of-day download, automatic mode, intraday download, import and
     * export, and the quote editor.
     */
    protected JMenu createQuotesMenu() {
        JMenu menu = new JMenu(Messages.getLocalizedString("word.quotes"));

        JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.val.downeod") + "...");
        menuItem.setIcon(Icons.chevronIcon.getIcon());
        menuItem.setMnemonic('T');
        // A new download dialog is created on every click and nothing keeps a reference to it.
        menuItem.addActionListener(event ->
            (new DownloadDialog(Messages.getLocalizedString("titre.downdaily"),
            ContexteBourse.getPlatform())).setVisible(true)
        );
        menu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.val.modeauto") + "...");
        menuItem.setMnemonic('C');
        menuItem.setIcon(Icons.clockIcon.getIcon());
        menuItem.addActionListener(event -> {
            // Requires downloader to have been set through setDownloader.
            downloader.show();
        });
        menu.add(menuItem);

        JMenuItem downloadIntraItem = new JMenuItem(Messages.getLocalizedString("menu.val.downintra") + "...");
        // Starts disabled, and no field keeps it, so its component name is the only handle to find
        // it by.
        downloadIntraItem.setName("download.intra");
        downloadIntraItem.setEnabled(false);
        downloadIntraItem.setMnemonic('Q');
        downloadIntraItem.setIcon(Icons.chevronIcon.getIcon());
        downloadIntraItem.addActionListener(event -> {
            ContexteBourse.getEcranGraphiques().openConfigDialog();
        });
        menu.add(downloadIntraItem);

        menu.addSeparator();

        JMenuItem importItem = new JMenuItem(Messages.getLocalizedString("menu.tools.import") + "...");
        importItem.setMnemonic('I');
        importItem.setIcon(Icons.copyIcon.getIcon());
        // Constructing the importer is the whole action; the instance is not kept.
        importItem.addActionListener(event -> new CourseImporter());
        menu.add(importItem);

        JMenuItem exportItem = new JMenuItem(Messages.getLocalizedString("menu.tools.export") + "...");
        exportItem.setMnemonic('E');
        exportItem.setIcon(Icons.searchIcon.getIcon());
        exportItem.addActionListener(event -> {
            QuoteExporter exporter = new QuoteExporter();
            exporter.show();
        });
        // Export is disabled in demo mode and for demo accounts; this is decided once when the
        // menu is built.
        if (PlatformInfo.isDemo() || PlatformInfo.isDemoAccount()) exportItem.setEnabled(false);
        menu.add(exportItem);

        menu.addSeparator();

        menuItem = new JMenuItem(Messages.getLocalizedString("lib.edition.cours"));
        menuItem.setIcon(Icons.emptyIcon.getIcon());
        menuItem.addActionListener(event -> {
            new QuoteEditorDialog().showDialog();
        });
        menu.add(menuItem);
        return menu;
    }

    /**
     * Of the four items, three start disabled with no listener and carry only a component name;
     * only the rules item acts, opening the chart screen's rules editor on the platform window.
     */
    protected JMenu createTradeMenu() {
        JMenu tradeMenu = new JMenu(Messages.getLocalizedString("menu.trade"));
        tradeMenu.setMnemonic('T');

        // The char argument is the mnemonic, set the same way as the setMnemonic calls elsewhere.
        JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.trade.indic") + "...", 'I');
        menuItem.setIcon(Icons.indicatorsIcon.getIcon());
        menuItem.setName("indicateurs");
        menuItem.setEnabled(false);
        tradeMenu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.trade.signal") + "...", 'S');
        menuItem.setIcon(Icons.saveIcon.getIcon());
        menuItem.setName("signaux");
        menuItem.setEnabled(false);
        tradeMenu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.trade.regle") + "...", 'R');
        menuItem.setIcon(Icons.menuIcon.getIcon());
        menuItem.setName("regles");
        menuItem.addActionListener(event -> {
            ContexteBourse.getEcranGraphiques().getRulesEditor().display(ContexteBourse.getPlatform());
        });
        tradeMenu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.trade.strat") + "...", 'T');
        menuItem.setIcon(Icons.printIcon.getIcon());
        menuItem.setName("strategies");
        menuItem.setEnabled(false);
        tradeMenu.add(menuItem);

        return tradeMenu;
    }

    /**
     * Assembles the Preferences menu from the helper methods and direct items. Calling it also
     * creates the list-mode radio items through createListMenu, which loadPreferences depends on.
     */
    protected JMenu createPreferencesMenu() {
        JMenu menu = new JMenu(Messages.getLocalizedString("word.prefer"));
        menu.setMnemonic('P');

        menu.add(createListMenu());

        // The sync-settings item is left out entirely in demo mode, so the setEnabled test inside
        // this branch always passes true.
        if (!PlatformInfo.isDemo()) {
            JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.synchro.auto") + " ...");
            menuItem.setMnemonic('A');
            menuItem.setIcon(Icons.emptyIcon.getIcon());
            menuItem.setEnabled(!PlatformInfo.isDemo());
            menuItem.addActionListener(event -> {
                (new SyncSettingsDialog(ContexteBourse.getPlatform())).show();
            });
            menu.add(menuItem);
        }

        menu.add(createScreenOpenMenu());

        menu.addSeparator();

        // Stored in the brokerMenu field; it starts empty and disabled.
        this.brokerMenu = new JMenu(Messages.getLocalizedString("menu.pref.broker"));
        this.brokerMenu.setIcon(Icons.emptyIcon.getIcon());
        this.brokerMenu.setEnabled(false);
        menu.add(brokerMenu);

        JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.pref.param.graph") + "...");
        menuItem.setName("graph.default");
        menuItem.setMnemonic('D');
        menuItem.setIcon(Icons.clockIcon.getIcon());
        menuItem.addActionListener(event -> {
            // A new settings dialog is built on each click and refreshed before it is shown.
            GraphSettingsDialog stockGraphicPreference = new GraphSettingsDialog(ContexteBourse.getPlatform());
            stockGraphicPreference.refresh();
            stockGraphicPreference.show();
        });
        menu.add(menuItem);

        menu.add(createFontSizeMenu());

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.pref.sound") + "...");
        menuItem.setName("sons.default");
        menuItem.setIcon(Icons.bellIcon16.getIcon());
        menuItem.addActionListener(event -> {
            SoundPreferencesDialog soundsPreference = new SoundPreferencesDialog();
            soundsPreference.show();
        });
        menu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.pref.sectors") + "...");
        menuItem.setMnemonic('S');
        menuItem.setIcon(Icons.emptyIcon.getIcon());
        menuItem.addActionListener(event -> {
            (new FrameInputSecteurs()).show();
        });
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.pref.frais") + "...");
        menuItem.setMnemonic('F');
        menuItem.addActionListener(event -> {
            (new BrokerFeesDialog(false)).show();
        });

        menu.add(menuItem);

        // Starts disabled with no listener; its component name is the only handle to it.
        menuItem = new JMenuItem(Messages.getLocalizedString("menu.aff.resstrat") + "...");
        menuItem.setName("settings.strategies");
        menuItem.setEnabled(false);
        menuItem.setMnemonic('I');
        menuItem.setIcon(Icons.printIcon.getIcon());
        menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.tools.abon") + "...");
        menuItem.setName("subscriptions");
        menuItem.setMnemonic('A');
        menuItem.setIcon(Icons.documentIcon.getIcon());
        menuItem.addActionListener(event -> {
            (new SubscriptionDialog()).show();
        });
        menu.add(menuItem);

        // The look-and-feel and language submenus are self-contained components added as they are.
        menu.add(new LookAndFeelMenu());
        menu.add(new LanguageMenu());

        return menu;
    }


    /**
     * Builds the value-list submenu: three radio items for the personal-list mode and a separate
     * single/double-click pair. It assigns hideItem, fixedItem and floatItem, so calling it again
     * replaces them and refreshListModes no longer updates the older items.
     */
    protected JMenu createListMenu() {
        JMenu listMenu = new JMenu(Messages.getLocalizedString("menu.aff.listeval"));
        listMenu.setMnemonic('L');
        listMenu.setIcon(Icons.emptyIcon.getIcon());

        // Reset to visible here, but fixedListVisible is left as it is and no mode item is
        // selected until loadPreferences or a click calls refreshListModes.
        personListVisible = true;

        hideItem = new JRadioButtonMenuItem(Messages.getLocalizedString("menu.aff.listeval.hide"));
        hideItem.setMnemonic('M');
        // Each mode action sets both flags, resyncs the radio items because no ButtonGroup does
        // it, and only then passes the pair to the platform. Hide sets fixedListVisible to true, a
        // value refreshListModes ignores while the list is hidden.
        hideItem.addActionListener(event -> {
            personListVisible = false;
            fixedListVisible = true;
            refreshListModes();
            ContexteBourse.getPlatform().setListVisibility(personListVisible, fixedListVisible);
        });
        listMenu.add(hideItem);

        fixedItem = new JRadioButtonMenuItem(Messages.getLocalizedString("menu.aff.listeval.fixe"));
        fixedItem.setMnemonic('X');
        fixedItem.addActionListener(event -> {
            personListVisible = true;
            fixedListVisible = true;
            refreshListModes();
            ContexteBourse.getPlatform().setListVisibility(personListVisible, fixedListVisible);
        });
        listMenu.add(fixedItem);

        floatItem = new JRadioButtonMenuItem(Messages.getLocalizedString("menu.aff.listeval.float"));
        floatItem.setMnemonic('F');
        floatItem.addActionListener(event -> {
            personListVisible = true;
            fixedListVisible = false;
            refreshListModes();
            ContexteBourse.getPlatform().setListVisibility(personListVisible, fixedListVisible);
        });
        listMenu.add(floatItem);

        listMenu.addSeparator();

        JRadioButtonMenuItem simpleItem = new JRadioButtonMenuItem(Messages.getLocalizedString("lib.simpleclic"));
        simpleItem.setMnemonic('S');
        // Stored as the string "false"; it is read back below by a case-insensitive comparison
        // with "true".
        simpleItem.addActionListener(event ->
                config.setProperty("modeclickgraph", String.valueOf(false)));
        listMenu.add(simpleItem);

        JRadioButtonMenuItem doubleItem = new JRadioButtonMenuItem(Messages.getLocalizedString("lib.doubleclic"));
        doubleItem.setMnemonic('D');
        doubleItem.addActionListener(event ->
                config.setProperty("modeclickgraph", String.valueOf(true)));
        listMenu.add(doubleItem);

        // A missing key defaults to "true", so double-click is selected on a fresh configuration;
        // any stored value other than "true" in any case selects single click.
        boolean isDoubleClick = "true".equalsIgnoreCase(PreferencesStore.getInstance().getDataConfiguration().getString("modeclickgraph", "true"));
        simpleItem.setSelected(!isDoubleClick);
        doubleItem.setSelected(isDoubleClick);

        // Only these two click-mode items are made mutually exclusive through Swing; the group is
        // formed after their initial selection is set.
        ButtonGroup group = new ButtonGroup();
        group.add(simpleItem);
        group.add(doubleItem);
        return listMenu;
    }

    /**
     * Builds the Help menu with the user guide, indicator manual, optional programming manual,
     * issue report and about items.
     */
    protected JMenu createHelpMenu() {
        JMenu helpMenu = new JMenu(Messages.getLocalizedString("word.help"));
        helpMenu.setMnemonic('A');

        JMenuItem menuItem = new JMenuItem(Messages.getLocalizedString("menu.help.doc") + "...");
        menuItem.setIcon(Icons.paletteIcon17.getIcon());
        menuItem.setMnemonic('M');
        menuItem.addActionListener(event -> HelpManager.openUserGuide("index"));
        helpMenu.add(menuItem);

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.ecrangraph.indictech"));
        menuItem.setIcon(Icons.indicatorsIcon.getIcon());
        menuItem.setMnemonic('I');
        menuItem.addActionListener(event -> (new ManualFrame()).setVisible(true));
        helpMenu.add(menuItem);


        // The programming-manual item is added only when PlatformInfo.isPremier() is false and the
        // context locale's language is "fr". The test runs once at build time, so a later language
        // change neither adds nor removes it.
        if (!PlatformInfo.isPremier() && "fr".equals(ContexteBourse.getLocale().getLanguage())) {
            JMenuItem manuelDeProgramation = new JMenuItem(Messages.getLocalizedString("menu.program.manual"));
            manuelDeProgramation.setMnemonic('P');
            manuelDeProgramation.setIcon(Icons.maximizeIcon.getIcon());
            // Opens a fixed PDF address in the external browser.
            manuelDeProgramation.addActionListener(event -> BrowserLauncher.open("https://www.vendor.example/files/manuel-programmation.pdf"));
            helpMenu.add(manuelDeProgramation);
        }

        menuItem = new JMenuItem(Messages.getLocalizedString("menu.help.report"));
        menuItem.setIcon(Icons.redoIcon.getIcon());
        menuItem.addActionListener(event -> {
            (new IssueReportDialog()).setVisible(true);
        });
        helpMenu.add(menuItem);

        helpMenu.addSeparator();

        // The window title is read from PlatformInfo once, when the menu is built.
        menuItem = new JMenuItem(Messages.getLocalizedString("menu.help.about") + " "
                + PlatformInfo.getWindowTitle() + " ...");
        menuItem.setMnemonic('X');
        menuItem.setIcon(Icons.blankIcon.getIcon());
        menuItem.addActionListener(event -> (new AboutDialog()).display());
        helpMenu.add(menuItem);

        return helpMenu;
    }

    /**
     * Two radio items write Boolean.FALSE or Boolean.TRUE to the ecran.config.pref.open key. A
     * missing key reads as true, which selects the second item.
     */
    protected JMenu createScreenOpenMenu() {
        JMenu openMenu = new JMenu(Messages.getLocalizedString("menu.ecran.prefer.open"));
        openMenu.setMnemonic('P');
        openMenu.setIcon(Icons.emptyIcon.getIcon());

        JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(Messages.getLocalizedString("menu.ecran.prefer.esp1"));
        item1.addActionListener(event ->
                config.setProperty("ecran.config.pref.open", Boolean.FALSE));
        item1.setSelected(!config.getBoolean("ecran.config.pref.open", true));
        openMenu.add(item1);

        JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(Messages.getLocalizedString("menu.ecran.prefer.esp2"));
        item2.addActionListener(event ->
                config.setProperty("ecran.config.pref.open", Boolean.TRUE));
        item2.setSelected(config.getBoolean("ecran.config.pref.open", true));
        openMenu.add(item2);

        ButtonGroup group = new ButtonGroup();
        group.add(item1);
        group.add(item2);
        return openMenu;
    }

    /**
     * Puts a FontRatioPanel component directly in the menu, in place of menu items, and preselects
     * the stored font.ratio value.
     */
    protected JMenu createFontSizeMenu() {
        JMenu menu = new JMenu(Messages.getLocalizedString("lib.font.size") + "...");
        menu.setIcon(Icons.emptyIcon.getIcon());

        FontRatioPanel fontRatio = new FontRatioPanel();
        menu.add(fontRatio);

        // A missing font.ratio key gives 1.0f.
        float ratio = config.getFloat("font.ratio", 1.0f);
        fontRatio.selectRatio(ratio);

        return menu;
    }

}
