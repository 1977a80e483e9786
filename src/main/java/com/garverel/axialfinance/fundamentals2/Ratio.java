/*
 * Financial ratios identified by index, each with a label, a display name and a percent flag that
 * callers use to pick number formats. compute reads the company's figures for the current period.
 * Where a price is needed, it uses the last close from LastTickCache.
 */
package com.garverel.axialfinance.fundamentals2;

import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.portfolios.ExchangeRateCache;
import com.garverel.commun.i18n.Messages;

import org.apache.commons.lang.StringUtils;

public class Ratio {
 
	private int index;
	private String label;
    private String displayName;
    private boolean percent;
    
    public static final Ratio CAPITALISATION  = new Ratio(1, Messages.getLocalizedString("lib.ratio1"), Messages.getLocalizedString("lib.ratio1name"), false);
    public static final Ratio PER  = new Ratio(2, Messages.getLocalizedString("lib.ratio2"), Messages.getLocalizedString("lib.ratio2name"), false);
    public static final Ratio BPA  = new Ratio(3, Messages.getLocalizedString("lib.ratio3"), Messages.getLocalizedString("lib.ratio3name"), false);
    public static final Ratio PC_NET_CA  = new Ratio(4, Messages.getLocalizedString("lib.ratio4"), Messages.getLocalizedString("lib.ratio4name"), true);
    public static final Ratio VAR_PBA  = new Ratio(5, Messages.getLocalizedString("lib.ratio5"), Messages.getLocalizedString("lib.ratio5name"), true);
    public static final Ratio COURS_SUR_ACT_NET_ACTION  = new Ratio(6, Messages.getLocalizedString("lib.ratio6"), Messages.getLocalizedString("lib.ratio6name"), false);
    public static final Ratio VAL_ENT_CA  = new Ratio(7, Messages.getLocalizedString("lib.ratio7"), Messages.getLocalizedString("lib.ratio7name"), false);
    
    public static final Ratio R_NET_CAP_PRO  = new Ratio(8, Messages.getLocalizedString("lib.ratio8"), Messages.getLocalizedString("lib.ratio8name"), true);
    public static final Ratio END_NET_CAP_PRO  = new Ratio(9, Messages.getLocalizedString("lib.ratio9"), Messages.getLocalizedString("lib.ratio9name"), true);
   public static final Ratio RATIO_10  = new Ratio(10, Messages.getLocalizedString("lib.ratio10"), Messages.getLocalizedString("lib.ratio10name"), false);
    
    /**
     * Lists indices 1 to 9 only; RATIO_10 is reachable through fromIndex but not through ALL.
     */
    public static final Ratio[] ALL = new Ratio[] {
    	CAPITALISATION, 
    	PER, 
    	BPA, 
    	PC_NET_CA, 
    	VAR_PBA,
    	COURS_SUR_ACT_NET_ACTION,
    	VAL_ENT_CA,
    	R_NET_CAP_PRO,
    	END_NET_CAP_PRO,
    };
    
    public Ratio(int index, String label, String displayName, boolean percent) {
		super();
		this.index = index;
		this.label = label;
		this.displayName = displayName;
		this.percent = percent;
	}
    
	public int getIndex() {
		return index;
	}
	public String getLabel() {
		return label;
	}
	public String getDisplayName() {
		return displayName;
	}
	public boolean isPercent() {
		return percent;
	}
    /**
     * Returns null outside 1 to 10.
     */
    public static Ratio fromIndex(int index) {
    	switch (index) {
		case 1 :    return CAPITALISATION;
		case 2 :    return PER;
		case 3 :    return BPA;
		case 4 :    return PC_NET_CA;
		case 5 :    return VAR_PBA;
		case 6 :    return COURS_SUR_ACT_NET_ACTION;
		case 7 :    return VAL_ENT_CA;
		case 8 :    return R_NET_CAP_PRO;
		case 9 :    return END_NET_CAP_PRO;
		case 10 :   return RATIO_10;
		}
    	return null;
    }
    
	/**
	 * Returns 0.0 for a null company and for index 10, which has no case. Ratios that would divide
	 * by zero return NaN instead: PER when getBPA(0) is 0, VAR_PBA when getBPA(-1) is 0, and index
	 * 6 when getActNetAction(0) is 0.
	 */
	public double compute(CompanyInfo info) {
		if(info==null) {
			return 0.0;
		}
		// Stays NaN when there is no stock and is passed unchanged to the price-based methods.
		double last = Double.NaN;
		 
		String devise = "";
		if(info.getStock()!=null) {
			last = LastTickCache.getInstance().getClose(info.getStock());
			devise = info.getStock().getDevise();
		}
		// Rate from the application's currency to the stock's currency, or 1 when the stock has no
		// currency. Only case 3 divides by it, so 3.0 at a rate of 1.5 gives 2.0.
		double eur_usd = 1.0;
		if(StringUtils.isNotBlank(devise)) {
		 eur_usd = ExchangeRateCache.getInstance().getRate(ExchangeRateCache.getInstance().getCurrency(), devise);
		} else {
			System.out.println("Devise null pour "+info.getStock());
		}
		
		switch (index) {
			case 1: return info.getRatioCapitalisation(0, last);
			case 2: {
				if(info.getBPA(0)!=0.0) { 
					return info.getPER(0, last);
				}
				return Double.NaN;
			}
			case 3: return info.getBPA(0)/eur_usd;
			case 4: return info.getPcRNetCA(0);
			case 5: {
				if(info.getBPA(-1)!=0.0) {
					return info.getVarPBA(0);
				}
				return Double.NaN;
			}
			case 6 : {
				if(info.getActNetAction(0)!=0.0) {
					return info.getCoursSurActNetAction(0, last);
				}
				return Double.NaN;
			}
				
			case 7 : return info.getValEntCA(0, last);
			case 8 : return info.getRNetCapPro(0);
			case 9 : return info.getEndNetCapPro(0);
			
		}
		return 0.0;
	}
}
