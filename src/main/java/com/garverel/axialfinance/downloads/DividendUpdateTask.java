/*
 * Downloads the dividend list from the web dividend service, passing the stored license code and a
 * fixed 0L second argument, then saves the result through DividendDao. It runs as a ThreadService
 * task labelled by getTaskName, and any failure from the service, the license read or the save is
 * thrown out of runTask.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.persistence.DividendDao;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.b.ThreadService;
import com.garverel.webdata.service.DividendService;
import com.garverel.webdata.service.ServiceFactory;

import java.util.Collection;

public class DividendUpdateTask extends ThreadService {
	@Override
	public String getTaskName() {
		return "Mise à jour des dividendes";
	}

	@Override
	public void runTask() throws Exception {
		DividendService dividendService =
			ServiceFactory.getInstance().create(DividendService.class);
		
		logger.info("Téléchargement des dividendes...");
		Collection dividends = dividendService.getDividends(
			new LicenseStore().readLicense().getCode(), 0L);
		logger.info(dividends.size() + " dividendes reçus");
		
		// The DAO is skipped when nothing came back, but the completion message is still logged.
		if(!dividends.isEmpty())
			new DividendDao().saveDividends(dividends);
		logger.info("Enregistrement des dividendes terminé");
	}
}
