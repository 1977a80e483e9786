/*
 * Exercises the repositories for user-created instruments and sectors, on a fresh seeded database
 * for each test. A personal stock gets its id from nextPersonalId, is written with replaceStock,
 * read back with its exchange resolved, found among the personal stocks and then deleted. A
 * shipped share reads back with no option type. A user sector takes the next negative id from
 * SectorCache and frees it again when deleted.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A personal instrument (AddStockDialog) and a user sector (FrameInputSecteurs). */
class PersonalInstrumentsTest {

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
    void aPersonalStockTakesTheNextFreeNegativeIdAndCanBeDeleted() throws Exception {
        StockRepository repository = StockRepository.getInstance();
        long id = repository.nextPersonalId();
        // The range check pins personal ids to the band running from -10000 down to just above
        // -20000.
        assertTrue(id <= -10000 && id > -20000, "personal ids run from -10000 down");

        Stock stock = new Stock();
        stock.setId(id);
        // Exchange 1 and segment 0 come from the seeded referential. The exchange name asserted
        // below is whatever that seed holds for id 1.
        stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
        stock.setSegment(SegmentCache.getInstance().getSegment(0));
        stock.setName("Mon panier");
        stock.setDevise("EUR");
        repository.replaceStock(stock);

        Stock read = repository.getStockById(id);
        assertEquals("Mon panier", read.getName());
        assertEquals("Euronext Paris", read.getExchange().getNom());
        assertTrue(repository.findPersonalStocks().stream().anyMatch(s -> s.getId() == id));
        // Once the stock is stored its id counts as taken, so the next free id lies further below
        // it.
        assertTrue(repository.nextPersonalId() < id, "the id just used is taken");

        repository.deleteStock(read);
        assertNull(repository.getStockById(id));
    }

    @Test
    void aShareIsReadBackWithoutAnOptionType() throws Exception {
        Stock share = FreshDatabase.share(501, "Vinci", "FR0000125486");
        assertNull(share.getOptionType());
    }

    @Test
    void userSectorsGetNegativeIdsAndTheirNames() throws Exception {
        SectorCache sectors = SectorCache.getInstance();
        Secteur sector = new Secteur();
        // The id is taken before saveSector, so the sector is stored under it. With no user
        // sectors yet it is -1, as asserted after the save.
        sector.setId(sectors.nextNewId());
        sector.setCode("PERSO");
        Map<String, String> noms = new HashMap<>();
        noms.put("fr", "Mes valeurs");
        noms.put("en", "My stocks");
        sector.setNoms(noms);
        sectors.saveSector(sector);

        assertEquals(-1, sector.getId());
        assertTrue(sectors.findSectorById(-1).isUserDefined());
        // The name is stored as "Mes valeurs" but looked up in lower case, so the name check
        // ignores case.
        assertTrue(sectors.containsSectorName("mes valeurs"));
        assertEquals(-2, sectors.nextNewId());

        sectors.deleteSector(sector);
        // Deleting the only user sector makes -1 free again, so the next id follows the sectors
        // still stored.
        assertEquals(-1, sectors.nextNewId());
    }
}
