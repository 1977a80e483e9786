/*
 * Looks up a support level for the context's stock. evaluate checks that a session exists at
 * offset n, then supportAtRank loads the stored analysis through DbdAnalysisDao and returns the
 * value of the support found at rank Rang. Only the presence check uses n, and the support lookup
 * does not depend on it.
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

public class SupportResistanceIndicator extends BaseIndicator {
    @Override
    public String getCode() {
        return "DBDR";
    }
    
    @Override
    public int getType() {
        return(0);
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Rang", ParamType.INT);
        p2.setKey("Rang");
        p2.setMinimum(1);
        p2.setNumber(1);

        return (new Parameter[] { p1, p2 });
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int rang = p.getInt("Rang");
        
        // Si n n'est pas renseigné, on sort immédiatement
        if (tickAccess().getTick(nbJour) == null) {
            return undefined(i);
        }
                
        return supportAtRank(rang);
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
    private double supportAtRank(int rang) {
        Stock stock = context().getStock();

        // A missing stock, a missing analysis or a missing support each return 0 rather than
        // undefined, so 0 means no level was found.
        if (stock == null) {
            return 0;
        }

        DbdAnalysisDao dadao = new DbdAnalysisDao();
        Analysis daly = dadao.loadAnalysis(stock, 2);
        ResSup supp;

        if (daly != null) {
            // Rang starts at 1, as its parameter minimum requires, and the first argument is
            // passed as 0.
            supp = daly.findSupport(0, rang);

            if (supp != null) {
                return supp.getValue();
            }
        }

        // Rang non trouvé
        return 0;
    }
    
    /**
     * Returns false like AbstractStockIndicator, though this class extends BaseIndicator directly.
     */
    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
