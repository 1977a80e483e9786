package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What StockDatasheetDialog saves, and the stock's notes. */
class StockDatasheetTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
    }

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void editedFieldsIdentifiersSrdMembershipAndNotesAreKept() throws Exception {
        StockRepository repository = StockRepository.getInstance();
        // Stock 105 comes from the seeded referential and starts in the SRD list.
        Stock stock = repository.getStockById(105);
        assertTrue(repository.isInMainIndex(stock), "the shipped SRD list holds Danone");

        stock.setName("Danone SA");
        stock.setIsin("FR0000120645");
        repository.updateStock(stock);
        // The identifier is saved apart from updateStock, so it must be read back through getId.
        repository.saveStockIdentifier(stock, "IB.symbol", "BN");
        // Membership is turned off here and back on below, so both directions are checked.
        IndexRepository.getInstance().updateSrdMembership(stock, false);

        Stock read = repository.getStockById(105);
        assertEquals("Danone SA", read.getName());
        assertEquals("FR0000120645", read.getIsin());
        assertEquals("BN", read.getId("IB.symbol"));
        assertFalse(repository.isInMainIndex(read));

        IndexRepository.getInstance().updateSrdMembership(read, true);
        assertTrue(repository.isInMainIndex(read));

        StockNoteCache.getInstance().setNota(105, "objectif 80");
        // Clearing the cache makes getNota read the stored note rather than the value just set.
        StockNoteCache.getInstance().clearCache();
        assertEquals("objectif 80", StockNoteCache.getInstance().getNota(105));
    }
}
