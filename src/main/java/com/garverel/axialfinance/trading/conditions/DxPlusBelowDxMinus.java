/*
 * Reports whether DXp is strictly below DXm at bar n. Both indicators come from the shared factory
 * and get the caller's parameters, so the n and Periode in p apply to each.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * DXpinfDXm condition: true when DX+ is below DX- at period n
 *
 */
public class DxPlusBelowDxMinus extends Condition
{

    @Override
    public boolean evaluate(Parametres p)
    {
        int n = p.getInt( "n" ); // NOI18N
        // The comparison is strict, so equal readings such as 20 and 20 give false.
        return ContexteBourse.getIndicateurFactory().getIndicateur(
                "DXp" ).evaluate( n, p ) < ContexteBourse.getIndicateurFactory().getIndicateur( "DXm" ).evaluate( n, p ); // NOI18N
    }

    @Override
    public String getCode()
    {
        return "DXpinfDXm"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "DXp(n, Periode) < DXm(n, Periode)"; // NOI18N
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

        // Paramètre Période
        Parameter paramPeriode = new Parameter( "Periode", ParamType.INT );
        paramPeriode.setKey( "Periode" ); // NOI18N
        paramPeriode.setMinimum( 1 );
        // Periode must be at least 1 and defaults to 14, and the same value reaches both
        // indicators through p.
        paramPeriode.setNumber( 14 );

        return new Parameter[]{paramN, paramPeriode};
    }
}
