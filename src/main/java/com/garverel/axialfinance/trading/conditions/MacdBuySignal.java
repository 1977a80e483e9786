/*
 * Reports a buy when the MACDH reading goes from negative at bar n+1 to zero or above at bar n.
 * Bar n is read with the caller's parameters. Bar n+1 is read with a new set that copies the three
 * periods, so both readings use the same settings.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * MACD Buy Signal Condition class
 *
 */
public class MacdBuySignal extends Condition
{

    @Override
    public boolean evaluate(Parametres p)
    {
        int n = p.getInt( "n" ); // NOI18N
        double macdh1 = ContexteBourse.getIndicateurFactory().getIndicateur(
                "MACDH" ).evaluate( n, p ); // NOI18N
        // Only n+1 and the three periods are copied, so any other key in p is not passed to the
        // bar n+1 reading.
        Parametres macdh2 = new Parametres();
        macdh2.setInt( "n", n + 1 ); // NOI18N
        macdh2.setInt( "PeriodeCt", p.getInt( "PeriodeCt" ) ); // NOI18N
        macdh2.setInt( "PeriodeLt", p.getInt( "PeriodeLt" ) ); // NOI18N
        macdh2.setInt( "PeriodeTr", p.getInt( "PeriodeTr" ) ); // NOI18N
        double valeur = ContexteBourse.getIndicateurFactory().getIndicateur(
                "MACDH" ).evaluate( n + 1, macdh2 ); // NOI18N
        // Example: -0.3 at n+1 and 0.1 at n gives true. Exactly 0.0 at n also counts, but 0.0 at
        // n+1 does not, because that side needs a strictly negative value.
        return (macdh1 >= 0.0 && valeur < 0.0);
    }

    @Override
    public String getCode()
    {
        return "MACDBuy"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "Osc MACD(n, PeriodeCt, PeriodeLt) // Trigger(PeriodeTr)"; // NOI18N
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

        // Paramètre Periode Court Terme
        Parameter paramPeriodeCt = new Parameter( "PeriodeCt", ParamType.INT );
        paramPeriodeCt.setKey( "PeriodeCt" ); // NOI18N
        paramPeriodeCt.setMinimum( 1 );
        // The short, long and trigger periods default to 12, 26 and 9, and each must be at least
        // 1.
        paramPeriodeCt.setNumber( 12 );

        // Paramètre Periode Long Terme
        Parameter paramPeriodeLt = new Parameter( "PeriodeLt", ParamType.INT );
        paramPeriodeLt.setKey( "PeriodeLt" ); // NOI18N
        paramPeriodeLt.setMinimum( 1 );
        paramPeriodeLt.setNumber( 26 );

        // Paramètre Periode Trigger
        Parameter paramPeriodeTr = new Parameter( "PeriodeTr", ParamType.INT );
        paramPeriodeTr.setKey( "PeriodeTr" ); // NOI18N
        paramPeriodeTr.setMinimum( 1 );
        paramPeriodeTr.setNumber( 9 );

        return new Parameter[]{paramN, paramPeriodeCt, paramPeriodeLt,
                    paramPeriodeTr};
    }
}
