/*
 * Drives the screen-by-rules tab end to end on a fresh database. It loads the referentials and
 * factories, writes six days of prices for each stock of segment 0, builds a Williams %R rule and
 * a tableau holding it, and names that tableau in the preferences. The tab is then built and
 * refreshed on the Swing thread. Its compute button is clicked later because the progress window
 * is modal, and the test polls the table until the expected rows appear. The names and values
 * shown must match the stocks whose %R reaches -55.
 */
package com.garverel.axialfinance.trading.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockSelection;
import com.garverel.axialfinance.bourse.StocksPanel;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The market screen by rules computes the saved tableau's rule for each stock of the list
 * on the screen date and shows, for each stock that meets it, the value the rule computed.
 */
class MarketScreenJobTest {

    @TempDir
    Path dataFolder;

    /**
     * Builds a midnight date in March 2024. clear() drops the current time fields, so the same day
     * always gives an equal Date.
     */
    private static Date day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMonth);
        return calendar.getTime();
    }

    @Test
    void theTableShowsTheRuleValueOfEachStockThatMeetsIt() throws Exception {
        // The database stays open for the whole test and is shut down at its end, after the
        // assertions.
        HsqlDatabase database = FreshDatabase.open(dataFolder);
        ComponentManager components = ContexteBourse.getComponentManager();
        PreferencesStore.getInstance().reload();
        new ReferentialLoader().loadReferentials();
        SegmentCache.getInstance().reload();
        // The factories come from the component manager under their configured keys. The Signal2
        // built below looks up its signal in the signal factory set here.
        ContexteBourse.setIndicateurFactory((IndicateurFactory) components.getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) components.getComponent("signal.Factory"));

        // the list the screen scans by default (segment 0 of the first exchange): stock i closes
        // at 10 + 0.4 i after a week between 10 and 14, so its Williams %R over 5 days is 10 i - 100
        int[] days = {4, 5, 6, 7, 8, 11};
        List<Stock> stocks = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(0));
        Map<String, Double> expected = new HashMap<>();
        for (int i = 0; i < stocks.size(); i++) {
            // Worked %R: over the five days ending on the 11th the high is 14 and the low is 10,
            // and the close is 10 + 0.4i. So %R = (close - 14) / 4 x 100 = 10i - 100, for as long
            // as the close stays between 10 and 14.
            double[] closes = {10, 14, 10, 12, 11, 10 + 0.4 * i};
            List<Tick> ticks = new ArrayList<>();
            for (int d = 0; d < days.length; d++) {
                ticks.add(new Tick(day(days[d]), closes[d], closes[d], closes[d], closes[d], 1000));
            }
            DailyTickCache.getInstance().mergeTicks(stocks.get(i), ticks);
            // Only stocks where 10i - 100 >= -55 are expected, that is i >= 5 (i = 5 gives -50, i
            // = 4 gives -60). Each is expected with that value.
            if (10 * i - 100 >= -55) {
                expected.put(stocks.get(i).getName(), 10.0 * i - 100);
            }
        }
        // More than five stocks means index 5 exists, so at least one row is expected and the
        // table check is not empty.
        assertTrue(stocks.size() > 5, "the shipped segment lists a few stocks");

        // a rule "%R(5) >= -55" made in the rules editor, in a tableau made in its settings dialog
        Strategy2 rule = new RuleFileStore().createRule();
        // The rule is registered right after it is created, and updated once its tag and condition
        // are set.
        RuleRegistry.getInstance().createRuleEntry(rule);
        rule.setTag("%R");
        Parametres values = new Parametres();
        // The condition uses a 5-day period and a threshold of -55, which matches the filter that
        // built the expected map.
        values.setInt("n", 0);
        values.setInt("Periode", 5);
        values.setDouble("Seuil", -55);
        // The signal looked up as PCRWSup, with these values, is the single condition under the
        // rule's root group.
        rule.getRoot().addChild(new Signal2(ContexteBourse.getSignalFactory().getSignal("PCRWSup"), values));
        RuleRegistry.getInstance().updateRule(rule);
        RuleSettings tableau = TableauStore.getInstance().createTableau();
        tableau.setTitle("Williams");
        tableau.getRules().add(rule);
        tableau.getCodes().add(1);
        TableauStore.getInstance().saveTableau(tableau);
        // The screen finds its tableau by name in the data configuration, under screening.tableau.
        PreferencesStore.getInstance().getDataConfiguration().setProperty("screening.tableau", tableau.getName());

        AtomicReference<TableauPanel> tab = new AtomicReference<>();
        // Panel creation, refresh and the date choice all run on the event thread. StocksPanel is
        // set in ContexteBourse before TableauPanel is built.
        SwingUtilities.invokeAndWait(() -> {
            ContexteBourse.setPanelStocks(new StocksPanel(new StockSelection()));
            tab.set(new TableauPanel());
            // what the trading-aid tab does once built
            tab.get().refresh();
            tab.get().selector.dateChooser.setDate(day(11));
        });
        // The compute button is found by its localized label in the tab's component tree, searched
        // on the event thread. The result is null if no button has that text.
        AbstractButton compute = onEdt(() -> {
            for (AbstractButton b : findAll(tab.get(), AbstractButton.class)) {
                if (Messages.getLocalizedString("verb.compute").equals(b.getText())) {
                    return b;
                }
            }
            return null;
        });
        // later: the progress window is modal
        SwingUtilities.invokeLater(compute::doClick);

        JTable table = tab.get().getTable();
        // Polls up to 200 times at 50 ms, about ten seconds, reading the row count on the event
        // thread each time. The loop ends early once enough rows are shown.
        for (int i = 0; i < 200 && onEdt(table::getRowCount) < expected.size(); i++) {
            Thread.sleep(50);
        }
        // Any progress window still open is disposed, so the modal dialog does not outlive the
        // test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ProgressDialog2) {
                    w.dispose();
                }
            }
        });

        // Column 0 holds the stock name and column 1 the number the rule computed.
        Map<String, Double> shown = onEdt(() -> {
            Map<String, Double> rows = new HashMap<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                rows.put((String) table.getValueAt(r, 0), ((Number) table.getValueAt(r, 1)).doubleValue());
            }
            return rows;
        });
        assertEquals(expected.keySet(), shown.keySet());
        for (Map.Entry<String, Double> row : expected.entrySet()) {
            assertEquals(row.getValue(), shown.get(row.getKey()), 1e-9, row.getKey());
        }
        // Each row shown is also one stock selected by the tab.
        assertEquals(expected.size(), tab.get().getSelectedStockMap().size());
        database.shutdown();
    }

    /**
     * Runs a supplier on the event thread and waits for its value. Checked exceptions from
     * invokeAndWait are rethrown unchecked, so the helper fits in lambdas and loop conditions.
     */
    private static <T> T onEdt(java.util.function.Supplier<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(call.get()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    /**
     * Searches a component tree depth first. A match that is itself a container is both collected
     * and searched.
     */
    private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }
}
