/*
 * Downloads fundamental-analysis company data every four hours, starting ten seconds after
 * scheduling, asking the server only for companies changed since the last update date held by
 * CompanyDao. Each company is matched to a local stock by place and ISIN and saved, and the
 * analysis screen is notified once at least one save has succeeded.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.b.ScheduledService;
import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webdata.service.AnalyseFondamentaleService;
import com.garverel.webdata.service.ServiceFactory;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class FundamentalAnalysisTask extends ScheduledService {

    @Override
    public String getTaskName() {
        return "Téléchargement des données d'analyse fondamentale";
    }

    @Override
    public int getInitialDelayMillis() {
        return 10 * 1000;
    }

    @Override
    public int getPeriodMillis() {
        // 4 × 60 × 60 × 1000 gives 14,400,000 ms, well within int range.
        return 4 * 60 * 60 * 1000; // 4h
    }

    @Override
    protected void runTask() throws Exception {
        logger.info("Téléchargement des données d'analyse fondamentale...");
        AnalyseFondamentaleService service = ServiceFactory.getInstance().create(AnalyseFondamentaleService.class);
        CompanyDao dao = new CompanyDao();
        Date last_update = dao.getLastUpdateDate();
        List<Societe> societes = service.getSocietes(new LicenseStore().readLicense().getCode(), last_update);
        boolean has_analyse_fondamentale = false;
        logger.info(societes.size() + " sociétés téléchargées depuis " + last_update);
        for (Societe company : societes) {
            Stock stock = StockRepository.getInstance().findStockByCountryAndIsin(company.getPlace(), company.getIsin());
            // Companies without a matching local stock are skipped, so they are never saved and do
            // not count as an update.
            if (stock == null) {
                logger.warning("Valeur non trouvée pour le code isin " + company.getIsin());
                continue;
            }
            company.setIdStock(stock.getId());
            try {
                Societe fincom = dao.loadByStock(stock);
                // An existing record keeps its locally stored nota, which is copied onto the
                // downloaded object before saving; a company seen for the first time goes through
                // replaceCompany instead.
                if (fincom != null) {
                    company.setNota(fincom.getNota());
                    dao.saveCompany(company);
                } else {
                    dao.replaceCompany(company);
                }
                has_analyse_fondamentale = true;
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Impossible d'enregistrer les données d'analyse fondamentale de " + company.getIsin(), ex);
            }
        }
        // The update timestamp is written and the screen notified only when the screen exists;
        // otherwise saved data leave the preference untouched.
        if (has_analyse_fondamentale && ContexteBourse.getEcranAnalyseFondamentale() != null) {
            PreferencesStore store = PreferencesStore.getInstance();
            store.getDataConfiguration().setProperty("analfond.date.update", new Date().getTime());
            ContexteBourse.getEcranAnalyseFondamentale().notifyChange(this);
        }
    }
}
