/*
 * Seeds the local database from bundled Hessian resources, and only while the stock table is
 * empty. loadReferentials reads each referential through readReferential and saves them in
 * dependency order: zones and countries, exchanges, market holidays, opening schedules, quotation
 * scales, segments, stocks, then indices. Most caches are reloaded right after their save. Each
 * step logs its own failure and the later steps still run, so a partial load is possible. Once any
 * stock is stored, later calls skip the whole method.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.persistence.MarketScheduleCache;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.MarketHolidaysCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.ZoneGeo;
import com.caucho.hessian.io.Hessian2Input;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReferentialLoader {

    private Logger logger = Logger.getLogger(this.getClass().getName());

    public void loadReferentials() {

        // On ne fait rien si la liste des valeurs n'est pas vide
        if (!StockRepository.getInstance().isStockTableEmpty()) {
            return;
        }

        // Enregistrement des bourses
        logger.info("Initialisation des exchanges...");
        List<Exchange> exchanges = readReferential("exchange");

        // Countries and zones are saved first, so the exchanges read back below find their country.
        Set<Pays> paysSet = new HashSet<>();
        Set<ZoneGeo> zoneGeoSet = new HashSet<>();
        for (Exchange exchange : exchanges) {
            paysSet.add(exchange.getPays());
            zoneGeoSet.add(exchange.getPays().getZoneGeo());
        }
        try {
            GeoZoneCache geoZoneCache = GeoZoneCache.getInstance();
            // Zones are written before the countries that reference them through getZoneGeo.
            for (ZoneGeo geoZone : zoneGeoSet) {
                geoZoneCache.saveZone(geoZone);
            }
            for (Pays pays : paysSet) {
                geoZoneCache.savePays(pays);
            }
            // The cache is reloaded so it reflects the saved rows before the exchanges are stored.
            geoZoneCache.reload();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des zones geographiques", e);
        }

        ExchangeRepository exchangeRepository = ExchangeRepository.getInstance();
        // The try wraps the whole loop, so one failing exchange skips all the remaining ones; the
        // reload below runs in any case.
        try {
            for (Exchange exchange : exchanges) {
                exchangeRepository.saveExchange(exchange);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des exchanges", e);
        }
        exchangeRepository.reload();

        logger.info("Initialisation des jours fériés...");
        // The list is raw; its elements are handed to the cache unchecked.
        List holidays = readReferential("market_holidays");
        MarketHolidaysCache marketHolidaysCache = MarketHolidaysCache.getInstance();
        try {
            marketHolidaysCache.saveHolidays(holidays);
            marketHolidaysCache.reload();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des jours fériés", e);
        }

        logger.info("Initialisation des horaires d'ouverture...");
        List schedules = readReferential("market_schedule");
        MarketScheduleCache marketScheduleCache = MarketScheduleCache.getInstance();
        try {
            marketScheduleCache.saveSchedules(schedules);
            // Schedules are refreshed through loadSchedules rather than reload.
            marketScheduleCache.loadSchedules();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des horaires d'ouverture", e);
        }

        logger.info("Initialisation des échelles de cotation...");
        List echelleCotation = readReferential("echelle_cotation");
        EchelleCotationCache echelleCotationCache = EchelleCotationCache.getInstance();
        try {
            echelleCotationCache.saveEchelles(echelleCotation);
            echelleCotationCache.reload();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des echelles de cotation", e);
        }

        logger.info("Initialisation des segments...");
        List<Segment> segments = readReferential("segment");
        SegmentCache segmentCache = SegmentCache.getInstance();
        try {
            for (Segment segment : segments) {
                segmentCache.save(segment);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table des segments", e);
        }
        segmentCache.reload();

        logger.info("Initialisation des stocks...");
        List stocks = readReferential("stock");
        try {
            // All stocks are inserted in one call. If none end up stored, the table stays empty
            // and the whole load runs again on the next call.
            StockRepository.getInstance().insertStocks(stocks);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser la table stock", e);
        }

        logger.info("Initialisation des indices");
        List<Index> indices = readReferential("indice");
        // Each index has its own try, so a failing index only logs a warning and the rest are
        // still saved.
        for (Index index : indices) {
            try {

                // Enregistrer l'indice
                IndexRepository.getInstance().saveIndex(index);
            } catch (SQLException e) {
                logger.log(Level.WARNING, "Une erreur est survenue pendant l'enregistrement de l'indice " + index, e);
            }
        }

        IndexRepository.getInstance().reload();
    }

    /**
     * Resolves "referentiel/<name>.hessian" on the classpath, e.g. "segment" becomes
     * "referentiel/segment.hessian". A missing resource or an IOException yields an empty list, so
     * the callers' loops simply do nothing.
     */
    private <T> List<T> readReferential(String name) {
        String path = "referentiel/" + name + ".hessian";
        URL url = this.getClass().getClassLoader().getResource(path);
        List<T> result = new ArrayList<>();
        if (url == null) {
            logger.warning("Impossible de trouver la ressource " + path);
        }
        else {
            try {
                InputStream inputStream = url.openStream();
                Hessian2Input inputReader = new Hessian2Input(new BufferedInputStream(inputStream));
                // The cast is unchecked: a wrong element type surfaces only later, as a
                // ClassCastException in the caller.
                result = (List<T>) inputReader.readObject();
                inputReader.close();
                inputStream.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la lecture de " + path, e);
            }
        }
        return result;
    }
}
