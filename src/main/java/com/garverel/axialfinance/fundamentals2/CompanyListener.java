/*
 * Receives a company, its annual accounts together with an eps object, or generic data.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.stocksmanager.model.CompteAnnuel;

public interface CompanyListener {

	public void onCompany(CompanyInfo company);
	
	public void onAccounts(CompanyInfo company, CompteAnnuel accounts, Object eps);
	
	public void onData(Object data);
}
