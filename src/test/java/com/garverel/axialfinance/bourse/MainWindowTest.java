/*
 * Starts the application once for the whole class, past the licence check, then checks the main
 * window that results. The checks cover its menus and tabs, the trading-aid sub-tabs, the stock
 * list's display modes and segment filter, the index weights window with and without a simulated
 * feed, the stock list context menu, and the quit task's database work. All tests share the static
 * frame, the temporary data folder and the open database. Several change that shared state (list
 * placement, open windows, the database), so the tests are not isolated from one another.
 * Components are reached through ContexteBourse and by depth-first searches of the Swing tree, and
 * menu items are found by their localized text.
 */
package com.garverel.axialfinance.bourse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.aidetrading.TradingAidPanel;
import com.garverel.axialfinance.alert.PortfolioEditor;
import com.garverel.axialfinance.alerts.StockAlertsPanel;
import com.garverel.axialfinance.bourse.logo.BackgroundSplash;
import com.garverel.axialfinance.bourse.logo.SplashWindow;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.StockListComboBox;
import com.garverel.axialfinance.graphiques.GraphScreen;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.streaming.FeedSessions;
import com.garverel.axialfinance.palmares.ui.PalmaresPanel;
import com.garverel.axialfinance.panels.DbdStocksPanel;
import com.garverel.axialfinance.panels.ScreeningPanel;
import com.garverel.axialfinance.panels.StockListTablePanel;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.PortfolioScreen;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.rules.TableauPanel;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Index;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webaxial.model.Abonnement;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * From the point Start reaches once the licence is checked: the configured main window with its
 * menu bar, tabs, trading-aid screens, list display modes and quit task.
 */
class MainWindowTest {

    @TempDir
    static Path dataFolder;

    /**
     * The main window, built once in setup and read by every test.
     */
    static MainFrame frame;

    @BeforeAll
    static void startBehindTheLicenceCheck() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ComponentManager components = new ComponentManager("conf.properties");
        ContexteBourse.setComponentManager(components);
        // Set in both the context and the JVM default, so code reading either one gets France.
        ContexteBourse.setLocale(Locale.FRANCE);
        Locale.setDefault(ContexteBourse.getLocale());
        // Opens the database named hello inside the data folder; if this fails, every test of the
        // class fails.
        assertTrue(new HsqlDatabase("hello").open());
        // the referential seeding of the initializer's configure step (its downloads are left out)
        new ReferentialLoader().loadReferentials();
        // The view, indicator and signal factories come from the configured components and are
        // stored in the context before the frame is built.
        ContexteBourse.setIndicateurViewFactory((GraphRegistry) components.getComponent("indicateur.ViewFactory"));
        ContexteBourse.setIndicateurFactory((IndicateurFactory) components.getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) components.getComponent("signal.Factory"));
        // The frame is created and its session restored on the event thread, with a splash that is
        // passed to restoreSession and disposed afterwards.
        SwingUtilities.invokeAndWait(() -> {
            SplashWindow splash = new BackgroundSplash();
            ContexteBourse.setSplash(splash);
            frame = (MainFrame) components.getComponent("mainframe");
            frame.restoreSession(splash);
            splash.dispose();
        });
        // the end of the test JVM must not run the quit sequence, which exits
        frame.shutdownTask.finished = true;
    }

    @Test
    void theMainWindowCarriesTheConfiguredMenuBarTabsAndQuitTask() {
        // The frame built from the mainframe component is the one the context reports as the
        // platform.
        assertSame(frame, ContexteBourse.getPlatform());
        assertTrue(frame.getJMenuBar() instanceof MainMenuBar2);
        assertEquals(6, frame.getJMenuBar().getMenuCount());
        assertTrue(frame.getJMenuBar().getMenu(0) instanceof DisplayConfigAction);
        assertTrue(frame.shutdownTask instanceof ShutdownTask);

        MainTabbedPane2 tabs = ContexteBourse.getOngletGeneral();
        assertTrue(tabs instanceof MainTabbedPane);
        // Five tabs, of which only those at 0, 2 and 4 are checked by type; tab 2 must be the very
        // trading-aid screen the context hands out.
        assertEquals(5, tabs.getTabCount());
        assertTrue(tabs.getComponentAt(0) instanceof GraphScreen);
        assertTrue(tabs.getComponentAt(2) instanceof TradingAidPanel);
        assertTrue(tabs.getComponentAt(4) instanceof PortfolioScreen);
        assertSame(tabs.getComponentAt(2), ContexteBourse.getEcranAideTrading());
    }

    @Test
    void theTradingAidTabHoldsTheScreenOfEachOfItsJobs() {
        // The first tabbed pane found depth-first inside the trading-aid screen holds its jobs,
        // and tab i must be an instance of screens[i], in this order.
        JTabbedPane aid = find(ContexteBourse.getEcranAideTrading(), JTabbedPane.class);
        Class<?>[] screens = {TableauPanel.class, StockAlertsPanel.class, PortfolioEditor.class, StockListTablePanel.class,
            DbdStocksPanel.class, ScreeningPanel.class, PalmaresPanel.class};
        assertEquals(screens.length, aid.getTabCount());
        for (int i = 0; i < screens.length; i++) {
            assertTrue(screens[i].isInstance(aid.getComponentAt(i)), "tab " + i);
        }
    }

    @Test
    void theListModeItemsMoveTheStockListAndAreRemembered() throws Exception {
        // The data configuration of PreferencesStore, where each chosen list mode is recorded.
        Configuration prefs = PreferencesStore.getInstance().getDataConfiguration();
        // Menu 4 holds the list mode items, which item also finds inside submenus.
        JMenu preferences = frame.getJMenuBar().getMenu(4);

        // Floating mode turns the list on but not fixed, and takes the stocks panel out of the
        // main frame.
        click(item(preferences, "menu.aff.listeval.float"));
        assertTrue(prefs.getBoolean("listepersoon"));
        assertFalse(prefs.getBoolean("listepersofixe"));
        assertFalse(SwingUtilities.isDescendingFrom(ContexteBourse.getPanelStocks(), frame));

        // Hiding turns listepersoon off.
        click(item(preferences, "menu.aff.listeval.hide"));
        assertFalse(prefs.getBoolean("listepersoon"));

        // Fixed mode turns both flags on and puts the stocks panel back inside the main frame, so
        // the test ends with the list there.
        click(item(preferences, "menu.aff.listeval.fixe"));
        assertTrue(prefs.getBoolean("listepersoon"));
        assertTrue(prefs.getBoolean("listepersofixe"));
        assertTrue(SwingUtilities.isDescendingFrom(ContexteBourse.getPanelStocks(), frame));
        // the window system reports the floating list's bounds later, and its frame saves them in
        // props_var: wait for those reports, or they may land while the data folder is removed
        new java.awt.Robot().waitForIdle();
    }

    /** Choosing a segment of a market in the stock list lists that segment's instruments. */
    @Test
    void choosingASegmentListsItsInstruments() throws Exception {
        // The filter combos sit in the stock list's markets panel; the one kept is the last combo,
        // found depth-first, that offers any Segment item.
        StockFilterPanel markets = ContexteBourse.getPanelStocks().getMarketsPanel();
        JComboBox<?> segments = null;
        for (JComboBox<?> combo : findAll(markets, JComboBox.class)) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i) instanceof Segment) {
                    segments = combo;
                }
            }
        }
        assertTrue(segments != null);
        // Compartiment A lists 10 instruments, Indices the five index names in this order, and
        // Compartiment C none.
        assertEquals(10, instrumentsOf(segments, "Compartiment A").size());
        assertEquals(Arrays.asList("AEX", "BEL 20", "CAC 40", "Euro Stoxx 50", "SBF 120"), instrumentsOf(segments, "Indices"));
        assertEquals(0, instrumentsOf(segments, "Compartiment C").size());
    }

    /**
     * Selects on the event thread every Segment item with this name, the last one winning, then
     * reads the stock model's names in order. Reading after invokeAndWait returns relies on the
     * selection having filled the model within that event task.
     */
    private static List<String> instrumentsOf(JComboBox<?> segments, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < segments.getItemCount(); i++) {
                Object item = segments.getItemAt(i);
                if (item instanceof Segment && name.equals(((Segment) item).getNom())) {
                    segments.setSelectedIndex(i);
                }
            }
        });
        List<String> names = new ArrayList<>();
        for (Stock stock : ContexteBourse.getStocksModel().getStocks()) {
            names.add(stock.getName());
        }
        return names;
    }

    /**
     * Every component of the given type under root, depth-first, including those nested inside
     * other matches; an empty list when none.
     */
    private static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /** The segment tables name ids the shipped referential (Paris: segments 0, 1, 2, 4) lacks: those are left out. */
    @Test
    void theSegmentTablesLeaveOutTheIdsTheReferentialLacks() {
        List<Integer> ids = new ArrayList<>();
        // Segments of type 1 come out as ids 0, 1 and 2 in this order; null entries would stand
        // where a table names an id the referential has no segment for.
        for (Segment segment : ExchangeSegments.getSegmentsByType(1)) {
            ids.add(segment.getId());
        }
        assertEquals(Arrays.asList(0, 1, 2), ids);
        assertFalse(ExchangeSegments.getSpecialSegments().contains(null));
        assertFalse(ExchangeSegments.getExchangeSegments().contains(null));
    }

    /** The value menu opens the index composition window once, with the index's stocks. */
    @Test
    void theValueMenuOpensTheIndexWeightsWindowOnceWithTheIndexConstituents() throws Exception {
        // Found by its localized label anywhere in menu 1, submenus included.
        JMenuItem weights = item(frame.getJMenuBar().getMenu(1), "menu.weight.comp.index");
        click(weights);
        // The window is kept in the context under this key; after the second click the key must
        // still hold the same object, so no second window replaces it.
        Object window = ContexteBourse.get("FrameWeightEuronextIndex");
        assertTrue(window instanceof IndexWeightWindow);
        click(weights);
        assertSame(window, ContexteBourse.get("FrameWeightEuronextIndex"));

        JTable table = null;
        // The showing frame whose title contains the item's label, and its first table found
        // depth-first, which lists the constituents.
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().contains(Messages.getLocalizedString("menu.weight.comp.index"))) {
                table = find(f, JTable.class);
            }
        }
        assertTrue(table != null);
        // Rows are filled after the window shows, so the count is polled every 50 ms for up to
        // about 5 seconds.
        for (int i = 0; i < 100 && table.getModel().getRowCount() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(10, table.getModel().getRowCount());   // the seeded CAC 40 constituents
    }

    /** Each index the weights window offers is shipped, with the stock that carries its price. */
    @Test
    void theIndexWeightsWindowOffersShippedIndices() throws Exception {
        // The window is opened directly rather than through the menu. The index chooser is the
        // combo whose first item is an Index, and the last such combo over all windows is kept.
        SwingUtilities.invokeAndWait(() -> new IndexWeightWindow(frame).show());
        JComboBox<?> indices = null;
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            for (JComboBox<?> combo : findAll(w, JComboBox.class)) {
                if (combo.getItemCount() > 0 && combo.getItemAt(0) instanceof Index) {
                    indices = combo;
                }
            }
        }
        // Four indices, each of which must have a stock in IndexRepository.
        assertEquals(4, indices.getItemCount());
        for (int i = 0; i < indices.getItemCount(); i++) {
            assertTrue(IndexRepository.getInstance().getStock((Index) indices.getItemAt(i)) != null, "index " + i);
        }
    }

    /**
     * With the caltaRex feed, the shipped CAC 40 coefficients weigh its shares at their live
     * prices, and a simulated price change of one share moves the index.
     */
    @Test
    void theIndexWeightsFollowTheFeedsPricesAndASimulatedChange() throws Exception {
        // Index id 1 is the one aFirstStartListsTheCountrysDefaultIndex checks as France's
        // listing, whose stock is named CAC 40.
        Index cac = IndexRepository.getInstance().getIndex(1);
        List<String> ticks = new ArrayList<>();
        // One feed line for the index's own stock at 8000, then one per constituent at 50 with 10
        // in the next field, each keyed by its caltaRex symbol.
        ticks.add("50;" + CaltaRexSymbols.getSymbol(IndexRepository.getInstance().getStock(cac)) + ";8000;1;;;;;");
        for (Stock share : StockRepository.getInstance().findStocksByIndex(cac)) {
            ticks.add("50;" + CaltaRexSymbols.getSymbol(share) + ";50;10;;;;;");
        }
        // ticks.csv is written under feeds/caltarex inside the folder that StandIns is started on,
        // before it starts.
        Path feeds = Files.createDirectories(dataFolder.resolve("standins/feeds/caltarex"));
        Files.write(feeds.resolve("ticks.csv"), ticks);
        StandIns standIns = StandIns.start(dataFolder.resolve("standins"));
        try {
            // as Start does with the subscription the service grants: the feed session opened
            FeedSessions.grant(standIns, new Abonnement("IDT_RT_EURONEXT_SM_L1", "client", "secret", new Date(System.currentTimeMillis() + 86_400_000L)));
            FeedSessions.open();

            SwingUtilities.invokeAndWait(() -> new IndexWeightWindow(frame).show());
            JTable table = null;
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                for (JTable t : findAll(w, JTable.class)) {
                    // The weights table is recognised by column 2's header starting with the
                    // localized weight word, and only tables in showing windows are kept.
                    if (w.isShowing() && t.getModel().getColumnCount() > 2 && t.getModel().getColumnName(2).startsWith(Messages.getLocalizedString("word.weight"))) {
                        table = t;
                    }
                }
            }
            double total = 0;
            boolean allAtFeedPrice = false;
            // Polls every 100 ms for up to 300 rounds, about 30 seconds, until every row shows 50
            // in column 1 and the weights in column 2 add up to 100 within 1e-6. Meanwhile a
            // non-Double or NaN weight counts as 0.
            for (int i = 0; i < 300 && (!allAtFeedPrice || Math.abs(total - 100) > 1e-6); i++) {
                Thread.sleep(100);
                total = 0;
                // An empty table never counts as having all rows at the feed's price.
                allAtFeedPrice = table.getModel().getRowCount() > 0;
                for (int row = 0; row < table.getModel().getRowCount(); row++) {
                    Object weight = table.getModel().getValueAt(row, 2);
                    total += weight instanceof Double && !((Double) weight).isNaN() ? (Double) weight : 0;
                    allAtFeedPrice &= Double.valueOf(50).equals(table.getModel().getValueAt(row, 1));
                }
            }
            assertEquals(10, table.getModel().getRowCount());
            assertTrue(allAtFeedPrice, "every constituent at the feed's price");
            assertEquals(100, total, 1e-6, "the constituents' weights at the feed's prices");

            // +5 EUR on the first share moves the index by 5 times its coefficient
            JTable weights = table;
            double before = (Double) table.getModel().getValueAt(0, 2);
            // Entering "5" in column 3 of row 0 must make column 4 show 5 times that share's
            // coefficient; for example, a coefficient of 0.5 gives 2.5. The coefficient is taken
            // for the first stock findStocksByIndex returns, which the test expects to be row 0.
            SwingUtilities.invokeAndWait(() -> weights.getModel().setValueAt("5", 0, 3));
            double coefficient = IndexRepository.getInstance().getConstituents(cac).get(StockRepository.getInstance().findStocksByIndex(cac).get(0).getId()).getCoefficient();
            assertTrue(coefficient > 0);
            assertEquals(5 * coefficient, (Double) table.getModel().getValueAt(0, 4), 1e-9);
            // The first share's higher price must raise its weight in column 2 above the value
            // read before the edit.
            assertTrue((Double) table.getModel().getValueAt(0, 2) > before, "the share weighs more at a higher price");
        } finally {
            // Closed in finally so the feed session and StandIns do not outlive the test, even
            // when an assertion fails.
            FeedSessions.close();
            standIns.close();
        }
    }

    /** On a first start the stock list and the alerts board show the country's default list. */
    @Test
    void aFirstStartListsTheCountrysDefaultIndex() {
        StockRepository stocks = StockRepository.getInstance();
        // France's default listing is index 1, whose stock is named CAC 40. The alerts board's
        // stock combo, found depth-first in the trading-aid screen, must hold its 10 stocks.
        assertEquals(1, ((Index) stocks.getCountryStockListing(Locale.FRANCE)).getId());
        assertEquals("CAC 40", stocks.getStockById(stocks.getCountryIndexId(Locale.FRANCE)).getName());
        StockListComboBox board = find(find(ContexteBourse.getEcranAideTrading(), StockAlertsPanel.class), StockListComboBox.class);
        assertEquals(10, board.getStocks().size());
    }

    /** The configured context menu of the stock list acts on the selected stock. */
    @Test
    void theStockListContextMenuOffersTheActionsOnTheSelectedStock() throws Exception {
        // Selects Compartiment A in each combo that offers it, so the list shows that segment
        // before row 0 is chosen.
        StockFilterPanel markets = ContexteBourse.getPanelStocks().getMarketsPanel();
        for (JComboBox<?> combo : findAll(markets, JComboBox.class)) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i) instanceof Segment && "Compartiment A".equals(((Segment) combo.getItemAt(i)).getNom())) {
                    instrumentsOf(combo, "Compartiment A");
                }
            }
        }
        JTable list = find(ContexteBourse.getPanelStocks(), JTable.class);
        // Selecting row 0 on the event thread makes Air Liquide the model's selected stock.
        SwingUtilities.invokeAndWait(() -> list.changeSelection(0, 0, false, false));
        assertEquals("Air Liquide", ContexteBourse.getStocksModel().getSelectedStock().getName());

        List<String> entries = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The context menu is built afresh from the popup.menu.stocks component with the
            // stocks panel as argument, and only its top-level items are read.
            Object menu = ContexteBourse.getComponentManager().getComponent("popup.menu.stocks", ContexteBourse.getPanelStocks());
            assertTrue(menu instanceof StockContextMenu2);
            for (Component c : ((StockContextMenu2) menu).getComponents()) {
                if (c instanceof JMenuItem) {
                    entries.add(((JMenuItem) c).getText());
                }
            }
        });
        // The read and alert entries must end with the selected stock's name; the order entry only
        // needs its label.
        assertTrue(entries.stream().anyMatch(t -> t.contains(Messages.getLocalizedString("menu.val.readval")) && t.endsWith("Air Liquide")));
        assertTrue(entries.stream().anyMatch(t -> t.contains(Messages.getLocalizedString("menu.define.alert.quote")) && t.endsWith("Air Liquide")));
        assertTrue(entries.stream().anyMatch(t -> t.contains(Messages.getLocalizedString("menu.val.record.order"))));
        // a market stock (positive id) can't be deleted; a list-only entry appears only on a list
        assertFalse(entries.stream().anyMatch(t -> t.startsWith(Messages.format("menu.val.deleteval", ""))));
        assertFalse(entries.stream().anyMatch(t -> t.contains(Messages.getLocalizedString("menu.val.sendtolisteperso"))));
    }

    /** The quit task closes the database, compacting it once a month, with or without its saving dialog. */
    @Test
    void theQuitTaskBacksUpAndCompactsTheDatabaseMoreThanThirtyDaysAfterTheLastTime() throws Exception {
        // closeDatabase is called directly on the frame's own quit task.
        ShutdownTask task = (ShutdownTask) frame.shutdownTask;
        File local = new File(dataFolder.toFile(), "props_var/preferences-local.properties");
        // Used only to find the data directory where backups are counted; this instance is never
        // opened.
        HsqlDatabase database = new HsqlDatabase("hello");
        long before = System.currentTimeMillis();
        task.closeDatabase();
        // A first close stamps database.compact.date in props_var/preferences-local.properties
        // with a time no earlier than before, and leaves no backup zip.
        assertTrue(new PropertiesConfiguration(local).getLong("database.compact.date") >= before);
        assertEquals(0, backups(database));

        PropertiesConfiguration dates = new PropertiesConfiguration(local);
        // Moves the stored date 31 days back, 2 678 400 000 ms, past the thirty-day limit, so the
        // next close backs up and compacts.
        dates.setProperty("database.compact.date", String.valueOf(before - 31L * 24 * 3600 * 1000));
        dates.save();
        // The close above shut the database, so it is reopened before the next close.
        assertTrue(new HsqlDatabase("hello").open());
        // This round goes through the saving dialog, which is disposed on the event thread
        // afterwards.
        task.showSavingDialog();
        task.closeDatabase();
        SwingUtilities.invokeAndWait(task.savingDialog::dispose);
        // Exactly one hello-backup-*.zip must now exist in the data directory, and the date must
        // have been stamped again.
        assertEquals(1, backups(database));
        assertTrue(new PropertiesConfiguration(local).getLong("database.compact.date") >= before);
        // Reopened so the steps and tests that follow find the database open.
        assertTrue(new HsqlDatabase("hello").open());

        // a system interrupt runs the quit task without the saving dialog
        dates = new PropertiesConfiguration(local);
        dates.setProperty("database.compact.date", String.valueOf(before - 31L * 24 * 3600 * 1000));
        dates.save();
        // A fresh ShutdownTask that never showed its dialog must still restamp the date; the
        // reopen after it hands the database back open.
        new ShutdownTask().closeDatabase();
        assertTrue(new PropertiesConfiguration(local).getLong("database.compact.date") >= before);
        assertTrue(new HsqlDatabase("hello").open());
    }

    /**
     * Counts the hello-backup-*.zip files in the database's data directory; listFiles returns null
     * for a missing or unreadable directory, which counts as 0.
     */
    private static int backups(HsqlDatabase database) {
        File[] files = database.getDataDirectory().listFiles((dir, name) -> name.startsWith("hello-backup-") && name.endsWith(".zip"));
        return files == null ? 0 : files.length;
    }

    /**
     * Clicks on the event thread and waits for the item's action to finish before the test checks
     * its effects.
     */
    private static void click(JMenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(item::doClick);
    }

    /**
     * Returns the first item, depth-first through submenus, whose text starts with the localized
     * label of key, so labels followed by extra text still match. Returns null when none does,
     * which makes the callers fail when they use it.
     */
    private static JMenuItem item(JMenu menu, String key) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText() != null && ((JMenuItem) c).getText().startsWith(Messages.getLocalizedString(key))) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu) {
                JMenuItem found = item((JMenu) c, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first component of the given type, depth-first, each component being tested
     * before its children; null when none matches.
     */
    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
