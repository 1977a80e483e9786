/*
 * Tests whether the Trend indicator at bar n falls below the negative of SeuilPc, and stores the
 * reading so getNumber can return it afterwards. The indicator gets a new parameter set carrying
 * only n, Periode and Prix taken from the caller.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Condition that checks if a Trend is Below a given threshold
 *
 */
public class TrendBelowThreshold extends Condition
{

    /**
     * Holds the last Trend value read by evaluate. It is 0.0 before the first call and is replaced
     * by each later call.
     */
    private double   trendValue;

    @Override
    public boolean evaluate(Parametres p)
    {
        // Paramètres
        int n = p.getInt("n");
        // Other keys in p, SeuilPc included, are not passed to the indicator.
        Parametres trendParams = new Parametres();
        trendParams.setInt("n", p.getInt("n")); // NOI18N
        trendParams.setInt("Periode", p.getInt("Periode")); // NOI18N
        trendParams.setInt("Prix", p.getInt("Prix")); // NOI18N
        trendValue = ContexteBourse.getIndicateurFactory().getIndicateur("Trend").evaluate(n, trendParams); // NOI18N

        // Example: SeuilPc 2 makes the bound -2, so a trend of -2.5 gives true and exactly -2
        // gives false. The default of 0 makes any negative trend true, and a negative SeuilPc
        // moves the bound above zero.
        return trendValue < -p.getDouble("SeuilPc"); // NOI18N
    }

    @Override
    public Number getNumber() {
        return trendValue;
    }
    
    @Override
    public String getCode()
    {
        return "TendanceInf"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        // The formula text calls the threshold Seuil, while evaluate reads the key SeuilPc.
        return "Trend(n, Periode) < -Seuil(%)"; // NOI18N
    }

    @Override
    public int getKind()
    {
        return 0;
    }

    @Override
    public Parameter[] getParameters()
    {
        // Paramètre n
        Parameter paramN = new Parameter( "n", ParamType.INT );
        paramN.setKey( "n" ); // NOI18N
        paramN.setMinimum( 0 );
        paramN.setNumber( 0 );

        // Paramètre Periode
        Parameter paramPeriode = new Parameter( "Periode", ParamType.INT );
        paramPeriode.setKey( "Periode" ); // NOI18N
        paramPeriode.setMinimum( 1 );
        paramPeriode.setNumber( 10 );

        // Type de prix
        Parameter paramPrix = new Parameter( "Type", ParamType.PRIX );
        // The display name is Type but the key is Prix, which evaluate reads as an int.
        paramPrix.setKey( "Prix" ); // NOI18N
        paramPrix.setValue( PriceField.CLOSE );

        // Paramètre variable
        Parameter paramSeuilPc = new Parameter( "SeuilPc", ParamType.DOUBLE );
        paramSeuilPc.setKey( "SeuilPc" ); // NOI18N
        paramSeuilPc.setMinimum( -Double.MAX_VALUE );
        paramSeuilPc.setNumber( 0 );

        return new Parameter[]{paramN, paramPeriode, paramPrix, paramSeuilPc};
    }
}
