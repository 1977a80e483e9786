/*
 * Opens a fresh database with the shipped referential and saves a user signal "TFRISE". It creates
 * a strategy whose first rule uses that signal, then swaps in a new StrategyManager. It stores an
 * invest portfolio and gives the first two stocks of segment 0 rising and falling closes over
 * three days. It builds the ScreeningPanel on the event thread, clicks its compute button, waits
 * for a ProgressDialog2 to appear and then close, and expects the signals table to list only the
 * rising stock, as Long. onEdt, find and findAll read Swing state on the event thread and search
 * the component tree.
 */
package com.garverel.axialfinance.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.signal.SignalXmlStore;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.axialfinance.trading.strategies.StrategyRepository;
import com.garverel.broker.BrokerAccount;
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The strategy follow-up tab runs the saved strategy over the chosen stock list on the
 * screen date and lists an opening signal for each stock whose last bar meets its entry rule.
 */
class ScreeningPanelTest {

    @TempDir
    Path dataFolder;

    private static Date day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * Each close is used as open, high, low and close with volume 1000, on days 1, 4 and 5. A
     * fourth value would run past the days array, so callers pass at most three closes.
     */
    private static List<Tick> closes(double... closes) {
        List<Tick> ticks = new ArrayList<>();
        int[] days = {1, 4, 5};
        for (int i = 0; i < closes.length; i++) {
            ticks.add(new Tick(day(days[i]), closes[i], closes[i], closes[i], closes[i], 1000));
        }
        return ticks;
    }

    @Test
    void theSavedStrategyListsTheStocksWhoseLastBarOpensAPosition() throws Exception {
        HsqlDatabase database = FreshDatabase.open(dataFolder);
        // The manager is the one FreshDatabase.open installed, so it can only be fetched after the
        // open.
        ComponentManager components = ContexteBourse.getComponentManager();
        PreferencesStore.getInstance().reload();
        new ReferentialLoader().loadReferentials();
        SegmentCache.getInstance().reload();

        // a user signal as the signal editor saves it, loaded with the others at start
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        // With n at 0 the condition compares the last close with the one before: 11 > 10.5 holds
        // for the rising stock, while 10 > 10.5 fails for the falling one.
        n.setNumber(0);
        Signal rise = new Signal("TFRISE", "rise", new Parameter[] {n}, "CLO(n) > CLO(n+1)", "", "", Signal3.KIND_USER_A);
        // Saved before the signal factory is taken from the component manager, so that factory can
        // return TFRISE when the strategy's rule is built below.
        new SignalXmlStore().saveSignal(rise);
        ContexteBourse.setIndicateurFactory((IndicateurFactory) components.getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) components.getComponent("signal.Factory"));
        ContexteBourse.put("StrategyFactory", components.getComponent("strategy.factory"));

        // a strategy that buys when the close rises, created as the strategy editor does, then
        // read back from its file as on the next start
        Strategy strategy = new StrategyRepository().newStrategy();
        strategy.setLibelle("Follow the rise");
        strategy.getModalites().setMode(0);
        strategy.getModalites().setLotSize(10);
        Parametres values = new Parametres();
        values.setInt("n", 0);
        // The signal goes under the root of rule 0 with its own parameter values, n = 0.
        strategy.getRegle(0).getRoot().addChild(new Signal2(ContexteBourse.getSignalFactory().getSignal("TFRISE"), values));
        ((StrategyManager) ContexteBourse.get("StrategyFactory")).createStrategy(strategy);
        // The panel will only see a manager that never held the strategy object, so it can only
        // find the strategy as read back from storage.
        ContexteBourse.put("StrategyFactory", new StrategyManager());

        Portfolio portfolio = new Portfolio();
        portfolio.setNom("Follow-up");
        portfolio.setType(BrokerAccount.TYPE_INVEST);
        PortfolioDao.getInstance().insert(portfolio);

        // the list the tab scans by default: segment 0 of the first exchange
        List<Stock> stocks = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(0));
        // The first two stocks of the segment the tab scans by default get opposite series.
        Stock rising = stocks.get(0);
        Stock falling = stocks.get(1);
        DailyTickCache.getInstance().mergeTicks(rising, closes(10, 10.5, 11));
        DailyTickCache.getInstance().mergeTicks(falling, closes(11, 10.5, 10));

        AtomicReference<ScreeningPanel> tab = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // The stocks panel is installed before the ScreeningPanel is constructed, and both are
            // created on the event thread.
            ContexteBourse.setPanelStocks(new StocksPanel(new StockSelection()));
            tab.set(new ScreeningPanel());
            // what the trading-aid tab does once built
            tab.get().refresh();
        });
        // The first JTable inside the first SignalsPanel is the table the results go into.
        JTable signals = find(find(tab.get(), SignalsPanel.class), JTable.class);
        // The button is recognised by its localized "verb.compute" text; the result is null if no
        // button carries that text.
        AbstractButton compute = onEdt(() -> {
            for (AbstractButton b : findAll(tab.get(), AbstractButton.class)) {
                if (Messages.getLocalizedString("verb.compute").equals(b.getText())) {
                    return b;
                }
            }
            return null;
        });
        // later: a refusal would show a message box
        SwingUtilities.invokeLater(compute::doClick);

        // the run shows its progress window and closes it when it has gone through the list
        Window progress = null;
        // Up to 200 polls, about 10 s, for a ProgressDialog2 that is still displayable.
        for (int i = 0; i < 200 && progress == null; i++) {
            progress = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ProgressDialog2 && w.isDisplayable()) {
                        return w;
                    }
                }
                return null;
            });
            Thread.sleep(50);
        }
        // Then up to 400 polls, about 20 s, for it to be disposed. If none was found, progress is
        // null and this loop does not run.
        for (int i = 0; i < 400 && progress != null && progress.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        // An empty task waited for on the event thread lets every event queued before it run
        // first, such as table updates posted as the run finished.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(1, (int) onEdt(signals::getRowCount));
        assertEquals(rising.getName(), onEdt(() -> signals.getValueAt(0, 0)));
        assertEquals("Long", onEdt(() -> signals.getValueAt(0, 2)));
        database.shutdown();
    }

    /**
     * Same wrapping as in the editor test: invokeAndWait's checked exceptions become
     * IllegalStateException.
     */
    private static <T> T onEdt(Supplier<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(call.get()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        // findAll visits the whole tree even when only the first match is wanted; its order is
        // depth-first and each parent comes before its children.
        List<T> all = findAll(container, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Unlike a first-match search, this goes on into a matching container, so nested components of
     * the same type are listed too.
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
