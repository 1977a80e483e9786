/*
 * Decides whether bar n and bar n+1 form a bearish engulfing shape, using the close and open
 * indicators from the shared factory. Bar n+1 must close above its open by at least 1% of that
 * open. Bar n must close below its open, and its body must span bar n+1's body and be strictly
 * longer. A return computed over bar n must also exceed 0.95.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

/**
 * Bearish Engulfing Pattern
 *
 */
public class BearishEngulfing extends Condition
{

    @Override
    public boolean evaluate(Parametres p)
    {
        Indicateur closeIndicateur = ContexteBourse.getIndicateurFactory().getIndicateur( "CLO" ); // NOI18N
        Indicateur openIndicateur = ContexteBourse.getIndicateurFactory().getIndicateur( "OPEN" ); // NOI18N

        int n = p.getInt( "n" ); // NOI18N
        // Only n is set here, so any other key in p does not reach the bar n+1 lookups.
        Parametres pClose = new Parametres();
        pClose.setInt( "n", n + 1 ); // NOI18N
        double closeUn = closeIndicateur.evaluate( n + 1, pClose );
        double openUn = openIndicateur.evaluate( n + 1, pClose );
        double closeZero = closeIndicateur.evaluate( n, p );
        double openZero = openIndicateur.evaluate( n, p );

        // trend filter
        boolean upTrend = new PerformanceCalculator( n, 5, 0, ContexteEvaluation.getInstance().getTickAccess() ).computeReturn( 1 ) > 0.95;
        // bearish engulfing
        if( upTrend && (closeUn > openUn) && (closeUn - openUn >= 0.01 * openUn) && (closeZero < openZero) && (openZero >= closeUn) && (openUn >= closeZero) && ((openZero - closeZero) > (closeUn - openUn)) )
        {
            // Example with the trend test passing: bar n+1 opens at 100 and closes at 102, a body
            // of 2 against a 1.0 minimum. Bar n opens at 103 and closes at 99, so 103 >= 102, 100
            // >= 99 and 4 > 2 all hold.
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public String getCode()
    {
        return "BeaEng"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "Bearish Eng(n)"; // NOI18N
    }

    @Override
    public int getKind()
    {
        return 1;
    }

    @Override
    public Parameter[] getParameters()
    {
        // Paramètre n
        Parameter paramN = new Parameter( "n", ParamType.INT );
        paramN.setKey( "n" ); // NOI18N
        paramN.setMinimum( 0 );
        paramN.setNumber( 0 );
        return new Parameter[]{paramN};
    }
}
