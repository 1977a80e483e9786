/*
 * Tests whether the KAGI indicator at bar n returns exactly 2.0 and keeps that reading so
 * getNumber can report it after the test. getNumber only gives a meaningful value once evaluate
 * has run.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * {@link Condition} on a KAGI reversal: true when the KAGI indicator
 * evaluates to 2.
 */
public class KagiReversal2 extends Condition
{

    /**
     * Holds the last value read by evaluate. It is 0.0 until the first call and is overwritten by
     * each later call on the same instance.
     */
    private double   kagiValue;

    @Override
    public boolean evaluate(Parametres p)
    {
        int n = p.getInt( "n" ); // NOI18N
        kagiValue = ContexteBourse.getIndicateurFactory().getIndicateur( "KAGI" ).evaluate( n, p ); // NOI18N
        // This is exact double equality, so 1.999 or 2.001 gives false.
        return kagiValue == 2.0;
    }
    
    @Override
    public Number getNumber() {
        return kagiValue;
    }  

    @Override
    public String getCode()
    {
        return "KAGIRH"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "KAGI(n, Mode, Seuil) reverse ➚"; // NOI18N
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

        // Paramètre Unités
        Parameter paramUnites = new Parameter( "Unités", ParamType.UNITE );
        paramUnites.setKey( "Unités" ); // NOI18N
        // evaluate never reads Unités or Seuil itself; they reach the KAGI indicator only inside
        // p.
        paramUnites.setValue( PriceUnit.DEVISE );

        // Paramètre Seuil
        Parameter paramSeuil = new Parameter( "Seuil", ParamType.DOUBLE );
        paramSeuil.setKey( "Seuil" ); // NOI18N
        paramSeuil.setNumber( 2.0 );
        // Seuil defaults to 2.0, and its minimum of -Double.MAX_VALUE lets any finite negative
        // value through.
        paramSeuil.setMinimum( -Double.MAX_VALUE );

        return new Parameter[]{paramN, paramUnites, paramSeuil};
    }
}
