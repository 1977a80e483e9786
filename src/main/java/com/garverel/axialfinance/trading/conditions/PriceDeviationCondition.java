/*
 * Checks whether the close at bar n lies within Seuil percent of a reference price, which each
 * subclass supplies through referencePrice. The deviation is measured relative to the reference.
 * Any exception from referencePrice makes the result false instead of escaping.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Condition true when the close deviates from a reference price by less than
 * Seuil percent.
 *
 */
public abstract class PriceDeviationCondition extends Condition
{

    @Override
    public boolean evaluate(Parametres params)
    {
        // Paramètre n
        int n = params.getInt( "n" ); // NOI18N
        double deviation = params.getDouble( "Seuil" ); // NOI18N

        // Close
        double close = ContexteBourse.getIndicateurFactory().getIndicateur(
                "CLO" ).evaluate( n, params ); // NOI18N
        try
        {
            double delta = referencePrice( params );
            // Example: a reference of 50 and a close of 49.6 give 100 * 0.4 / 50 = 0.8, below the
            // default 1.0, so the result is true. A reference of 0 yields infinity or NaN rather
            // than an exception, and the comparison is then false for any finite Seuil. A negative
            // Seuil always gives false.
            return Math.abs( 100 * (delta - close) / delta ) < deviation;
        } catch( Exception e )
        {
            return false;
        }
    }

    /**
     * Receives the same params as evaluate, so Rang reaches subclasses this way; evaluate itself
     * never reads Rang.
     */
    protected abstract double referencePrice(Parametres params);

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

        // Paramètre Rang
        Parameter paramRang = new Parameter( "Rang", ParamType.INT );
        paramRang.setKey( "Rang" ); // NOI18N
        paramRang.setMinimum( 1 );
        paramRang.setNumber( 1 );

        // Paramètre variable
        Parameter paramSeuil = new Parameter( "Seuil", ParamType.DOUBLE );
        paramSeuil.setKey( "Seuil" ); // NOI18N
        paramSeuil.setMinimum( -Double.MAX_VALUE );
        paramSeuil.setNumber( 1.0 );

        return new Parameter[]{paramN, paramRang, paramSeuil};
    }
}
