/*
 * Tests the watchlist layer, ListePersoDao, and two Swing dialogs that edit watchlists. Each test
 * runs on a fresh database in its own JUnit temporary folder, seeded with the reference stocks.
 * The DAO tests create lists, add stocks and read them back by id, by stock, by name and by
 * modification time. The UI tests build WatchlistDialog or CreateListDialog on the event thread
 * and find their widgets by walking every open window with collect. They then drive the widgets as
 * a user would and poll the database or a listener log from the test thread for about five seconds
 * at most.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.CreateListDialog;
import com.garverel.axialfinance.bourse.personlist.PersonTableModel;
import com.garverel.axialfinance.bourse.tree.StockTable;
import com.garverel.axialfinance.bourse.tree.WatchlistDialog;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Watchlists, as WatchlistDialog and CreateListDialog keep them. */
class ListePersoDaoTest {

    @TempDir
    Path dataFolder;

    /**
     * Reopened in a new temporary folder before each test and shut down after it.
     */
    private HsqlDatabase database;
    private Stock total;
    private Stock air;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
        // Stocks 110 and 101 come from the seeded referential; the first test relies on the name
        // of 101 sorting before that of 110.
        total = StockRepository.getInstance().getStockById(110);
        air = StockRepository.getInstance().getStockById(101);
    }

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void aNewListGetsItsIdAndKeepsItsStocksInNameOrder() {
        ListePersoDao dao = new ListePersoDao();
        ListePerso liste = new ListePerso();
        liste.setNom("Favoris");
        // create writes the generated id back into the passed object, and the calls below use that
        // id.
        dao.create(liste);
        assertTrue(liste.getId() > 0);

        // Stock 110 is added before 101, so the name order asserted below cannot come from
        // insertion order.
        dao.addStockToList(total, liste);
        dao.addStockToList(air, liste);

        ListePerso read = dao.findById(liste.getId());
        assertEquals("Favoris", read.getNom());
        assertTrue(read.isEditable());
        List<String> names = dao.loadStocks(read).stream().map(Stock::getName).collect(Collectors.toList());
        assertEquals(List.of("Air Liquide", "TotalEnergies"), names);
        assertTrue(dao.isStockInList(air, read));
        // Only one list exists here, so stock 110 must map to exactly that list's id.
        assertEquals(List.of(liste.getId()), dao.findListIdsByStock(total));
    }

    @Test
    void aRemovedListFreesItsNameAndIsSyncedOnlyIfTheServerKnowsIt() {
        ListePersoDao dao = new ListePersoDao();
        // The mark is taken one second back, so rows stamped during this test compare as later
        // than it.
        long before = System.currentTimeMillis() - 1000;
        ListePerso local = new ListePerso();
        local.setNom("Locale");
        dao.create(local);
        ListePerso shared = new ListePerso();
        shared.setNom("Partagee");
        // Only this list carries a remote id; the other one has none.
        shared.setRemoteId(77);
        dao.create(shared);
        dao.addStockToList(total, shared);

        // After removal, the name of the list without a remote id is free at once. Only the list
        // with remote id 77 comes back for syncing, and it has no stocks even though one was
        // added.
        dao.markRemoved(local);
        dao.markRemoved(shared);

        assertFalse(dao.existsByName("Locale"));
        List<ListePerso> toSync = dao.findModifiedSince(before);
        assertEquals(1, toSync.size());
        assertEquals(77, toSync.get(0).getRemoteId());
        assertTrue(toSync.get(0).getStocks().isEmpty(), "a removed list loses its stocks");
    }

    @Test
    void theStocksSelectedInTheDialogSortedByDescendingNameAreTheOnesRemoved() throws Exception {
        ListePersoDao dao = new ListePersoDao();
        ListePerso liste = new ListePerso();
        liste.setNom("Favoris");
        dao.create(liste);
        Stock third = StockRepository.getInstance().getStockById(105);
        for (Stock stock : List.of(total, air, third)) {
            dao.addStockToList(stock, liste);
        }
        // The names are sorted ascending and case-insensitively. Removing the first two rows of a
        // descending view leaves only names.get(0); for names A, B, C, rows C and B go and A
        // stays.
        List<String> names = dao.loadStocks(liste).stream().map(Stock::getName).sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());

        List<Component> found = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The dialog object is not kept; it is found again by its localized title among all
            // windows.
            new WatchlistDialog(null, null);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && Messages.getLocalizedString("lib.mnglisteperso").equals(((JDialog) window).getTitle())) {
                    collect(window, found);
                }
            }
            // StockTable is also a JTable, so it is excluded; the first other JTable holds the
            // lists, with their names in column 0.
            JTable lists = (JTable) found.stream().filter(c -> c instanceof JTable && !(c instanceof StockTable)).findFirst().get();
            for (int row = 0; row < lists.getRowCount(); row++) {
                if ("Favoris".equals(lists.getValueAt(row, 0))) {
                    lists.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        });
        // Searched after invokeAndWait has returned; the stock table that is not empty is the one
        // showing the selected list.
        StockTable selected = (StockTable) found.stream().filter(c -> c instanceof StockTable && !((StockTable) c).getStocks().isEmpty()).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            // the user sorts the list by descending name, selects its first two rows and presses Delete
            selected.getRowSorter().toggleSortOrder(1);
            selected.setRowSelectionInterval(0, 1);
            // The event is handed to each KeyListener directly instead of going through the focus
            // system, so the table needs no focus.
            KeyEvent delete = new KeyEvent(selected, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : selected.getKeyListeners()) {
                listener.keyPressed(delete);
            }
        });
        // Removal can finish after the handler returns, so the test polls up to 100 times at 50 ms
        // until at most one stock is left.
        for (int i = 0; i < 100 && dao.loadStocks(liste).size() > 1; i++) {
            Thread.sleep(50);
        }

        assertEquals(List.of(names.get(0)), dao.loadStocks(liste).stream().map(Stock::getName).collect(Collectors.toList()));
    }

    @Test
    void aListCreatedFromTheCreateDialogReachesTheListsTableOnTheEventThread() throws Exception {
        // A thread-safe list, because the listener may run on any thread; each entry records
        // whether one model event arrived on the event thread.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda hand the model back to the test thread.
        PersonTableModel[] lists = new PersonTableModel[1];
        SwingUtilities.invokeAndWait(() -> {
            lists[0] = new PersonTableModel();
            lists[0].addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            CreateListDialog create = new CreateListDialog("Résultats");
            create.setStocks(List.of(total, air));
            List<Component> found = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && Messages.getLocalizedString("lib.createlisteperso").equals(((JDialog) window).getTitle())) {
                    collect(window, found);
                }
            }
            // Enter in the name field submits, as OK does.
            ((JTextField) found.stream().filter(c -> c instanceof JTextField).findFirst().get()).postActionEvent();
        });
        // Polls for up to about five seconds until the model has fired at least one event.
        for (int i = 0; i < 100 && onEventThread.isEmpty(); i++) {
            Thread.sleep(50);
        }

        // Exactly one model event was fired, and it was fired on the event thread.
        assertEquals(List.of(true), onEventThread);
        List<Object> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The model is read on the event thread, the same thread that fired its event.
            for (int row = 0; row < lists[0].getRowCount(); row++) {
                names.add(lists[0].getValueAt(row, 0));
            }
        });
        assertEquals(List.of("Résultats"), names);
    }

    /**
     * Depth-first walk that adds every descendant component to found, each parent before its
     * children.
     */
    private static void collect(Container container, List<Component> found) {
        for (Component child : container.getComponents()) {
            found.add(child);
            if (child instanceof Container) {
                collect((Container) child, found);
            }
        }
    }
}
