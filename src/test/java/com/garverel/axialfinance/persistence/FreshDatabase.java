package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The program's database on a fresh data folder, for the jobs' tests: schema from hello.sql, and
 * on demand the shipped referential (Paris, its segments, the CAC 40) seeded as on a first start.
 */
public final class FreshDatabase {

    private FreshDatabase() {
    }

    public static HsqlDatabase open(Path dataFolder) {
        // StockMapper downloads the trading hours unless its day-long cache is fresh: an empty
        // list there keeps the tests on this machine.
        File cache = new File(System.getProperty("java.io.tmpdir"), DigestUtils.shaHex("trading-hours") + ".json");
        // The cache is rewritten when it is missing or more than an hour old (3600 * 1000 ms), so
        // it always stays within its day-long freshness.
        if (!cache.exists() || System.currentTimeMillis() - cache.lastModified() > 3600 * 1000L) {
            try {
                Files.write(cache.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // The context is set before the database is built, so everything opened afterwards uses
        // this data folder.
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        HsqlDatabase database = new HsqlDatabase("hello");
        // open reports failure by returning false; the assertion turns that into a test failure.
        assertTrue(database.open());
        return database;
    }

    /** The referential the program ships (Euronext Paris, its segments, the CAC 40), as a first start seeds it. */
    static void seedReferential() {
        new ReferentialLoader().loadReferentials();
    }

    /**
     * The stock goes on exchange 1 and segment 0, with a mnemonic made of its name's first three
     * letters in capitals ("Orange" gives "ORA"). A name shorter than three characters throws. The
     * returned stock is the one read back from the repository.
     */
    static Stock share(long id, String name, String isin) throws Exception {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
        stock.setSegment(SegmentCache.getInstance().getSegment(0));
        stock.setName(name);
        stock.setMnemo(name.substring(0, 3).toUpperCase());
        stock.setIsin(isin);
        stock.setDevise("EUR");
        StockRepository.getInstance().insertStocks(Arrays.asList(stock));
        return StockRepository.getInstance().getStockById(id);
    }
}
