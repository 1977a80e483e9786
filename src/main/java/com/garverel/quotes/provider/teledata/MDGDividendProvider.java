/*
 * Fetches a stock's dividend list through an MDGSession and turns the rows of the returned table
 * into Dividend objects. getDividends builds the request and throws an IOException when the status
 * code is non-zero; otherwise it hands the table to parseDividends. parseDividends keeps only rows
 * in the stock's own currency that have a readable ex-dividend date. The result is ordered by
 * ex-dividend date, with one dividend per date.
 */
package com.garverel.quotes.provider.teledata;

import com.garverel.quotes.provider.DividendProvider;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;
import com.is_teledata.mdg.MDGObject;
import com.is_teledata.mdg.MDGSession;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MDGDividendProvider implements DividendProvider {

    private Logger log = Logger.getLogger(getClass().getName());

    private MDGSession session;

    public MDGDividendProvider(MDGSession session) {
        this.session = session;
    }

    /**
     * The notation id, when the stock has one, identifies the listing; otherwise the ISIN is sent
     * instead, never both.
     */
    private String getDividendsRequest(Stock stock) {
        StringBuilder sb = new StringBuilder();
        sb.append("stocks/dividend/dividend_list?VERSION=1&FORMAT=0&HAS_DATE_EX_DIVIDEND=1&ID_QUALITY_DIVIDEND=1");
        String idNotation = stock.getId("ID_NOTATION");
        if(idNotation != null){
            sb.append("&ID_NOTATION=").append(idNotation);
        }else{
            sb.append("&ISIN=").append(stock.getIsin());
        }
        return sb.toString();
    }

    @Override
    public List<Dividend> getDividends(Stock stock) throws IOException {
        // A non-zero status code means the request failed; the message is cut at its first '|', so
        // "msg|detail" becomes "msg" in the exception text.
        MDGObject tableau = MDGObject.getInstance(session, getDividendsRequest(stock));
        if (tableau.getStatusCode() != 0) {
            String msg = tableau.getStatusMessage();
            if (msg.contains("|")) {
                msg = msg.substring(0, msg.indexOf('|'));
            }
            throw new IOException("Impossible de récupérer les dividendes (" + stock.getName() + ") : " + msg);
        }
        return parseDividends(stock, tableau);
    }

    /**
     * Lit le tableau fourni en argument et renvoit la liste des dividendes
     *
     * @param stock la valeur
     * @param tableau le tableau MDG contenant les dividendes.
     */
    private List<Dividend> parseDividends(Stock stock, MDGObject tableau) {
        // Ordered by ex-dividend date; a later row with the same ex-date compares equal and is not
        // added, so only the first one read survives.
        Set<Dividend> dividends = new TreeSet<>(Comparator.comparing(Dividend::getDateDetachement));
        // Dates are parsed as UTC days, so each yyyy-MM-dd value becomes midnight UTC.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        boolean warn = false;
        // Reading starts at row index 1; row 0 is never turned into a dividend.
        for (int i = 1; i < tableau.getNumberOfRows(); i++) {
            Dividend dividend = new Dividend();
            dividend.setStock(stock);
            dividend.setAmount(tableau.getFloatValue(i, "VALUE_DIVIDEND"));
            String devise = tableau.getRawValue(i, "ID_CURRENCY");
            // Rows in a currency other than the stock's are skipped; the flag limits the warning
            // to one per call.
            if(!devise.equals(stock.getDevise())){
                if(!warn){
                    log.warning("Les dividendes de " + stock.getName() + " (" + stock.getIsin() + ") sont exprimés en " + devise + " alors que la valeur cote en " + stock.getDevise());
                    warn = true;
                }
                continue;
            }
            try {
                dividend.setDateAnnonce(df.parse(tableau.getRawValue(i, "DATE_ANNOUNCEMENT_DIVIDEND")));
            } catch (ParseException ex) {
                log.log(Level.WARNING, "Impossible de lire la date d'annonce du dividende (" + stock.getName() + ")");
            }
            // The ex-date is required because the set orders by it, so an unreadable one drops the
            // row, while an unreadable announcement date only leaves that field unset.
            try {
                dividend.setDateDetachement(df.parse(tableau.getRawValue(i, "DATE_EX_DIVIDEND")));
            } catch (ParseException ex) {
                log.log(Level.WARNING, "Impossible de lire la date de détachement du dividende (" + stock.getName() + ")");
                continue;
            }
            dividends.add(dividend);
        }
        // Copying the set gives a list already sorted by ex-date.
        return new ArrayList<>(dividends);
    }
}
