/*
 * Tests whether the percentage change from the BPAA indicator value at offset n to the company's
 * BPA figure is at or below a threshold. The threshold is the hidden Seuil(%), with a default of
 * 4. computeBpa loads company information for the stock in the evaluation context and throws
 * ArithmeticException when none exists; evaluate turns that into false. The last change computed
 * is reported by getNumber.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.stocksmanager.model.Stock;

/**
 * EVOBPA <= Seuil.
 */
public class EvoBpaBelowRule extends Condition {

    /**
     * Percentage change computed by the last successful evaluate; it keeps its earlier value when
     * company information is missing.
     */
    private double evoBpaChange;

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0);
        param1.setNumber(0);

        Parameter param2 = new Parameter("Seuil(%)", ParamType.DOUBLE);
        param2.setKey("Seuil(%)");
        param2.setVisible(false);
        param2.setNumber(4);

        return new Parameter[]{param1, param2};
    }

    @Override
    public boolean evaluate(Parametres parametres) {

        final int n = parametres.getInt("n");
        final double seuil = parametres.getDouble("Seuil(%)");
        final Indicateur bpa = ContexteBourse.getIndicateurFactory()
            .getIndicateur("BPAA");

        try {
            final double oval = computeBpa();
            final double prev = bpa.evaluate(n, parametres);
            // Dividing by the absolute value keeps the sign meaning "increase". For example, prev
            // 2.0 and oval 2.2 give +10%, and prev -2 and oval -1 give +50%. With Seuil 4, both
            // cases fail.
            evoBpaChange = 100 * ((oval - prev) / Math.abs(prev));
            return evoBpaChange <= seuil;
        } catch (ArithmeticException e) {
            // no financial data for the stock
            return false;
        }

    }

    @Override
    public Number getNumber() {
        return evoBpaChange;
    }

    @Override
    public String getCode() {
        return "BPABPAinf";
    }

    @Override
    public String getFormula() {
        return "EVOBPA <= Seuil(%)";
    }

    @Override
    public int getKind() {
        return 5;
    }

    /**
     * Runs a new CompanyDao lookup on every evaluate and returns getBPA(1) from the loaded
     * information. A null result becomes ArithmeticException, which evaluate catches.
     */
    private double computeBpa() {
        final Stock stock = ContexteEvaluation.getInstance().getStock();
        final CompanyInfo info = new CompanyDao().loadByStock(stock);
        if(info == null) {
            throw new ArithmeticException("Pas de datafin pour " + stock);
        }
        return info.getBPA(1);
    }

}
