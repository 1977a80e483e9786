package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: watchlists, as WatchlistDialog and CreateListDialog keep them. */
class ListePersoDaoTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private Stock total;
    private Stock air;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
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
        dao.create(liste);
        assertTrue(liste.getId() > 0);

        dao.addStockToList(total, liste);
        dao.addStockToList(air, liste);

        ListePerso read = dao.findById(liste.getId());
        assertEquals("Favoris", read.getNom());
        assertTrue(read.isEditable());
        List<String> names = dao.loadStocks(read).stream().map(Stock::getName).collect(Collectors.toList());
        assertEquals(List.of("Air Liquide", "TotalEnergies"), names);
        assertTrue(dao.isStockInList(air, read));
        assertEquals(List.of(liste.getId()), dao.findListIdsByStock(total));
    }

    @Test
    void aRemovedListFreesItsNameAndIsSyncedOnlyIfTheServerKnowsIt() {
        ListePersoDao dao = new ListePersoDao();
        long before = System.currentTimeMillis() - 1000;
        ListePerso local = new ListePerso();
        local.setNom("Locale");
        dao.create(local);
        ListePerso shared = new ListePerso();
        shared.setNom("Partagee");
        shared.setRemoteId(77);
        dao.create(shared);
        dao.addStockToList(total, shared);

        dao.markRemoved(local);
        dao.markRemoved(shared);

        assertFalse(dao.existsByName("Locale"));
        List<ListePerso> toSync = dao.findModifiedSince(before);
        assertEquals(1, toSync.size());
        assertEquals(77, toSync.get(0).getRemoteId());
        assertTrue(toSync.get(0).getStocks().isEmpty(), "a removed list loses its stocks");
    }
}
