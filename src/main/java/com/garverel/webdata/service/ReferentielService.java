package com.garverel.webdata.service;

import com.garverel.stocksmanager.model.DerivativeProduct;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.MarketHolidays;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public interface ReferentielService {
    List<Exchange> getExchanges(String login) throws LicenceException;

    List<Segment> getSegments(String login) throws LicenceException;

    List<Secteur> getSecteurs(String login) throws LicenceException;

    /**
     * Returns the number of stocks updated since date.
     *
     * @param login Compte de l'abonnement
     * @param date  Date de référence.
     * @return Nombre de stocks à mettre à jour pour la date passée en paramètre.
     */
    int getUpdatedStocksCount(String login, Date date) throws LicenceException;

    /**
     * Returns an Iterator rather than a List, so the stocks can be walked only once. Call
     * getUpdatedStocksCount to know their number beforehand.
     */
    Iterator<Stock> getUpdatedStocks(String login, Date date) throws LicenceException;

    /**
     * Returns a Collection, not a List, so callers should not rely on index order.
     */
    Collection<Index> getUpdatedIndices(String login, Date date) throws LicenceException;

    List<EchelleCotation> getEchelles(String login) throws LicenceException;

    List<DerivativeProduct> getDerivativeProducts(String login) throws LicenceException;

    List<MarketSchedule> getMarketSchedules(String login) throws LicenceException;

    List<MarketHolidays> getMarketHolidays(String login) throws LicenceException;
}
