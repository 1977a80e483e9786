/*
 * Brings the local instrument reference data up to date with the server. runTask calls register to
 * obtain the service and, outside the platform build, the licence code, then asks how many
 * instruments changed since the stock repository's last modification date. Only when that count is
 * positive does it refresh exchanges with their countries, zones, holidays, schedules, segments
 * and quotation scales, then the stocks, then, outside the platform build, derivative products.
 * Indices are checked on every run. When anything changed the open screens are refreshed, and each
 * registered TransferListener receives progress during the stock import and onDone at the end.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.DerivativeProductDao;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.MarketHolidaysCache;
import com.garverel.axialfinance.persistence.MarketScheduleCache;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.b.ThreadService;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.stocksmanager.model.ZoneGeo;
import com.garverel.webdata.service.ReferentielService;
import com.garverel.webdata.service.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Télécharge le référentiel des instruments boursiers
 *
 */
public class ReferentielUpdateTask extends ThreadService {

    /**
     * Created by register, which runTask calls at the start of every run, so it is set before any
     * update method uses it.
     */
    protected ReferentielService referentielService;
    /**
     * Read from the licence only outside the platform build; on the platform it stays null and is
     * passed to every service call as is.
     */
    protected String clientCode;
    protected String productName;
    /**
     * Notified from the thread running the task: onProgress during updateStocks and onDone once
     * runTask reaches its end.
     */
    private List<TransferListener> listeners;

    public ReferentielUpdateTask() {
        this.productName = "Axial Finance";
        this.listeners = new ArrayList<>();
    }

    @Override
    public String getTaskName() {
        return "Mise à jour du referentiel";
    }

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    @Override
    public void register() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        if (!PlatformInfo.isPlatform()) {
            clientCode = new LicenseStore().readLicense().getCode();
        }
        referentielService = serviceFactory.create(ReferentielService.class);
    }

    @Override
    public void runTask() throws Exception {
        logger.info("");
        logger.info("Mise à jour du référentiel de données (" + productName + ")");
        long startTime = System.currentTimeMillis();
        // Called on every run, so the licence code and the service are obtained afresh each time.
        register();
        boolean stocksOrIndecesUpdated = false;
        Date last_modified = StockRepository.getInstance().getLastModificationDate();
        int nombre_instruments = referentielService.getUpdatedStocksCount(clientCode, last_modified);
        logger.info("Nombre d'instruments modifiés sur le serveur (" + productName + ") depuis le " + last_modified + " : " + nombre_instruments);
        // Exchanges, stocks and derivative products are all skipped when the server reports no
        // changed instrument.
        if (nombre_instruments > 0) {
            stocksOrIndecesUpdated = true;
            updateExchanges();
            updateStocks(nombre_instruments);
            if (!PlatformInfo.isPlatform()) {
                updateDerivativeProducts();
            }
        }
        // Indices use their own last-modified date and are checked whatever the instrument count.
        boolean indices = updateIndices();
        // mise à jour du model
        if (!PlatformInfo.isPlatform() && (stocksOrIndecesUpdated || indices)) {
            if (!PlatformInfo.isPlatform()) {
                if (ContexteBourse.getStocksModel() != null) {
                    ContexteBourse.getStocksModel().refresh();
                }
                if (ContexteBourse.getPanelStocks() != null) {
                    ContexteBourse.getPanelStocks().reloadMarkets();
                    ContexteBourse.getPanelStocks().reload();
                }
                if (ContexteBourse.getEcranAideTrading() != null) {
                    ContexteBourse.getEcranAideTrading().getListPanel().refreshStockList();
                }
            }
        }
        logger.info("Mise à jour du référentiel de données " + productName + " terminée (" + (System.currentTimeMillis() - startTime) / 1000L + "s)");
        // Listeners hear onDone only after the screens are refreshed; an exception escaping any
        // step above skips this loop.
        for (TransferListener listener : listeners) {
            listener.onDone();
        }
    }

    /**
     * Countries and zones are saved before the exchanges that refer to them, then holidays,
     * schedules, exchanges, segments and quotation scales follow. Each kind has its own try block,
     * so a failure in one is logged and the next still runs, and every save is followed by a
     * reload of the matching cache.
     */
    private void updateExchanges() {
        logger.info("Mise à jour des exchanges...");
        List<Exchange> exchanges = referentielService.getExchanges(clientCode);
        if (exchanges != null && !exchanges.isEmpty()) {
            for (Exchange exchange : exchanges) {
                // These three exchange ids get their country, currency and geographic zone
                // assigned here, replacing whatever the server sent.
                if (exchange.getId() == 75) {
                    exchange.setPays(new Pays("SA"));
                    exchange.getPays().setDevise("SAR");
                    exchange.getPays().setZoneGeo(GeoZoneCache.getInstance().findZone("MYO"));
                } else if (exchange.getId() == 76) {
                    exchange.setPays(new Pays("AE"));
                    exchange.getPays().setDevise("AED");
                    exchange.getPays().setZoneGeo(GeoZoneCache.getInstance().findZone("MYO"));
                } else if (exchange.getId() == 77) {
                    exchange.setPays(new Pays("EG"));
                    exchange.getPays().setDevise("EGP");
                    exchange.getPays().setZoneGeo(GeoZoneCache.getInstance().findZone("AFR"));
                }
            }
        }
        if (exchanges != null && !exchanges.isEmpty()) {
            Set<Pays> pays_set = new HashSet<>();
            Set<ZoneGeo> zones = new HashSet<>();
            // Every exchange needs a country at this point, since its zone is read from it; the
            // sets keep one country and one zone per value as their equals defines, so each is
            // saved once.
            for (Exchange exchange : exchanges) {
                pays_set.add(exchange.getPays());
                zones.add(exchange.getPays().getZoneGeo());
            }
            try {
                for (Pays pays : pays_set) {
                    GeoZoneCache.getInstance().savePays(pays);
                }
                for (ZoneGeo zone : zones) {
                    GeoZoneCache.getInstance().saveZone(zone);
                }
                GeoZoneCache.getInstance().reload();
                logger.info(pays_set.size() + " pays importées");
                logger.info(zones.size() + " zones importées");
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour des exchanges " + productName, e);
            }
        }
        List jours_feries = referentielService.getMarketHolidays(clientCode);
        MarketHolidaysCache jours_feries_cache = MarketHolidaysCache.getInstance();
        if (jours_feries != null && !jours_feries.isEmpty()) {
            try {
                jours_feries_cache.saveHolidays(jours_feries);
                jours_feries_cache.reload();
                logger.info(jours_feries.size() + " calendriers de jours fériés importées");
            } catch (Exception e) {
                logger.log(Level.WARNING, "Une erreur est survenue pendant la mise à jour des jours fériés " + productName, e);
            }
        }
        List horaires = referentielService.getMarketSchedules(clientCode);
        MarketScheduleCache horaires_cache = MarketScheduleCache.getInstance();
        if (horaires != null && !horaires.isEmpty()) {
            try {
                horaires_cache.saveSchedules(horaires);
                horaires_cache.loadSchedules();
                logger.info(horaires.size() + " horaires d'ouverture importées");
            } catch (Exception e) {
                logger.log(Level.WARNING, "Une erreur est survenue pendant la mise à jour des horaires d'ouverture " + productName, e);
            }
        }
        ExchangeRepository exchange_cache = ExchangeRepository.getInstance();
        if (exchanges != null && !exchanges.isEmpty()) {
            try {
                for (Exchange exchange : exchanges) {
                    exchange_cache.saveExchange(exchange);
                }
                exchange_cache.reload();
                logger.info(exchanges.size() + " exchanges importés");
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour des exchanges " + productName, e);
            }
        }
        logger.info("Mise à jour des segments de marché...");
        List<Segment> segments = referentielService.getSegments(clientCode);
        SegmentCache segment_cache = SegmentCache.getInstance();
        if (segments != null && !segments.isEmpty()) {
            try {
                for (Segment segment : segments) {
                    segment_cache.save(segment);
                }
                segment_cache.reload();
                logger.info(segments.size() + " segments importés");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour des segments " + productName, e);
            }
        }
        List echelles = referentielService.getEchelles(clientCode);
        EchelleCotationCache echelle_cache = EchelleCotationCache.getInstance();
        if (echelles != null && !echelles.isEmpty()) {
            try {
                echelle_cache.saveEchelles(echelles);
                echelle_cache.reload();
                logger.info(echelles.size() + " echelles de cotation importées");
            } catch (Exception e) {
                logger.log(Level.WARNING, "Une erreur est survenue pendant la mise à jour des echelles de cotation " + productName, e);
            }
        }
    }

    /**
     * progress_count is the server count obtained in runTask and only serves as the total in
     * progress reports; the modification date is read again from the repository here.
     */
    private void updateStocks(int progress_count) {
        logger.info("Mise à jour des instruments...");
        StockRepository stock_repository = StockRepository.getInstance();
        Date last_modified = stock_repository.getLastModificationDate();
        logger.info("Recherche des instruments modifiés depuis le " + last_modified);
        Iterator<Stock> liste_instruments = referentielService.getUpdatedStocks(clientCode, last_modified);
        if (liste_instruments != null && liste_instruments.hasNext()) {
            int count = 0;
            int delisted = 0;
            try {
                while (liste_instruments.hasNext()) {
                    Stock stock = liste_instruments.next();
                    // Delisted instruments are deleted unless a portfolio still holds positions in
                    // them, and are removed from every custom list in both cases; delisted counts
                    // them either way.
                    if (stock.isDeliste()) {
                        // suppression simple des instruments non propriété puis retrait automatique de toutes les listes perso
                        if (!isStockExcluded(stock)) {
                            stock_repository.deleteStock(stock);
                        }
                        new ListePersoDao().removeStockFromAllLists(stock);
                        delisted++;
                    } else {
                        // Instruments still listed are written whole through replaceStock.
                        stock_repository.replaceStock(stock);
                    }
                    count++;
                    for (TransferListener listener : listeners) {
                        // Each listener is told every 100 instruments: with 250 received,
                        // onProgress is called at 100 and 200 only, never for the last 50.
                        if (count % 100 == 0) {
                            listener.onProgress(count, progress_count);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the import at the failing instrument; those already written
                // stay written, and count covers only the ones handled before it.
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour des instruments " + productName, e);
            }
            logger.info(count + " instruments reçus");
            if (delisted > 0) {
                logger.info(delisted + " instruments supprimés");
            }
        } else {
            logger.info("Pas de nouveaux instruments ou d'instruments modifiés");
        }
    }

    /**
     * Returns true whenever the server sent at least one index, even if saving then threw
     * SQLException, so the screens are refreshed in that case too.
     */
    private boolean updateIndices() {
        logger.info("Mise à jour des indices...");
        IndexRepository indexRepository = IndexRepository.getInstance();
        Date last_modified = indexRepository.getLastModified();
        logger.info("Recherche des indices modifiés depuis le " + last_modified);
        Collection<Index> indices = referentielService.getUpdatedIndices(clientCode, last_modified);
        if (indices != null && !indices.isEmpty()) {
            logger.info(indices.size() + " indices reçus");
            try {
                for (Index index : indices) {
                    // The log line reads each index's stock id list, so every index is expected to
                    // carry a non-null list.
                    logger.info("Indice: " + index.getNom() + " (" + index.getStockIds().size() + ")");
                    indexRepository.saveIndex(index);
                }
                indexRepository.reload();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour des indices", e);
            }
            return true;
        }
        logger.info("Pas de nouveaux indices ou d'indices modifiés");
        return false;
    }

    private void updateDerivativeProducts() {
        logger.info("Mise à jour des produits dérivés...");
        DerivativeProductDao dao = new DerivativeProductDao();
        Collection derivatives = referentielService.getDerivativeProducts(clientCode);
        // A null or empty collection returns before anything is saved; saveDerivativeProducts has
        // no try block around it, so its exceptions leave runTask.
        if (derivatives == null || derivatives.isEmpty()) {
            return;
        }
        logger.info(derivatives.size() + " produits dérivés reçus");
        dao.saveDerivativeProducts(derivatives);
    }

    /**
     * A stock is kept on delisting while the portfolio DAO reports positions for it.
     */
    private boolean isStockExcluded(Stock stock) {
        return PortfolioDao.getInstance().hasPositionsForStock(stock);
    }
}
