/*
 * Compares the RSI at bar n with the RSI at bar p, both with the same Periode, and is true when
 * the first is strictly lower. Each reading gets its own parameter set holding only its bar and
 * the period.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * RSI condition: true when the RSI at period n is below the RSI at period p
 *
 */
public class RsiBelowRsi extends Condition
{

    @Override
    public boolean evaluate(Parametres p)
    {
        // Paramètres
        int n = p.getInt( "n" ); // NOI18N
        // The key "p" names a bar and is unrelated to the variable p that holds all the
        // parameters; its value is stored in k.
        int k = p.getInt( "p" ); // NOI18N
        // Each set pairs the bar index passed to evaluate with the same n key, so the two readings
        // differ only by bar.
        Parametres rsi1Params = new Parametres();
        rsi1Params.setInt( "n", n ); // NOI18N
        rsi1Params.setInt( "Periode", p.getInt( "Periode" ) ); // NOI18N
        Parametres rsi2Params = new Parametres();
        rsi2Params.setInt( "n", k ); // NOI18N
        rsi2Params.setInt( "Periode", p.getInt( "Periode" ) ); // NOI18N

        // Example with the defaults n = 0 and p = 1: an RSI of 40 at bar 0 and 45 at bar 1 gives
        // true. When n equals p, both sides ask for the same bar and period.
        return ContexteBourse.getIndicateurFactory().getIndicateur( "RSI" ).evaluate( n, rsi1Params ) < ContexteBourse.getIndicateurFactory().getIndicateur( "RSI" ).evaluate( k, rsi2Params ); // NOI18N
    }

    @Override
    public String getCode()
    {
        return "RSIinfRSISignal"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "RSI(n, Periode) < RSI(p, Periode)"; // NOI18N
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

        // Paramètre p
        Parameter paramK = new Parameter( "p", ParamType.INT );
        paramK.setKey( "p" ); // NOI18N
        paramK.setMinimum( 0 );
        // p defaults to 1, one bar after n's default of 0.
        paramK.setNumber( 1 );

        // Paramètre Periode
        Parameter paramPeriode = new Parameter( "Periode", ParamType.INT );
        paramPeriode.setKey( "Periode" ); // NOI18N
        paramPeriode.setMinimum( 1 );
        paramPeriode.setNumber( 14 );

        return new Parameter[]{paramN, paramK, paramPeriode};
    }
}
