/*
 * Returns the value of the support level of rank Rang from the stock's stored analysis. The offset
 * n only decides whether the bar is defined, because the value itself does not depend on it.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.DbdAnalysisDao;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.Stock;

public class SupportLevelIndicator extends BaseIndicator
{
	public String getCode() {	return "DBDS";   }

	public int getType() {		return 0;   }

	public Parameter[] getArrayParams(){
		Parameter pn = new Parameter("n", ParamType.INT);  pn.setKey("n");pn.setMinimum(0);pn.setNumber(0);
		Parameter prank = new Parameter("Rang", ParamType.INT);  prank.setKey("Rang");prank.setMinimum(1);prank.setNumber(1);
		return new Parameter[]{pn,prank};
	}


	public double evaluate(int indice,Parametres param) {
		int n		= param.getInt("n");
		int rang	= param.getInt("Rang");

		if (this.tickAccess().getTick(n)==null) return undefined(indice);

		return getSupportValue(rang);
	}

	public GraphIndicatorFormat getFormatGrapheIndic() {	return new GraphIndicatorFormat();    }

	public boolean isHotListUsable(){return false;}

	/**
	 * Loads the analysis through DbdAnalysisDao on every call. It falls back to 0 when there is no
	 * stock, no stored analysis, or no support of that rank.
	 */
	private double getSupportValue(int rang)
	{
		Stock st = this.context().getStock();
		if (st == null) return 0;			
		Analysis analysis = new DbdAnalysisDao().loadAnalysis(st, 2);
		if (analysis == null) return 0;
		ResSup supportCible = analysis.findSupport(1, rang);
		return (supportCible == null) ? 0:supportCible.getValue();			
	}
}
