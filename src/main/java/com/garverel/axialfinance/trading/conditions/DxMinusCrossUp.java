/*
 * Detects DXm moving above DXp between bar n+1 and bar n. For each bar the code takes DXp minus
 * DXm. The result is true only when that gap is zero or positive at n+1 and negative at n.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

/**
 * DX minus Cross Up DX plus.
 */
public class DxMinusCrossUp extends Condition
{

    @Override
    public boolean evaluate(Parametres p)
    {
        int n = p.getInt( "n" ); // NOI18N
        Indicateur dxpIndicateur = ContexteBourse.getIndicateurFactory().getIndicateur( "DXp" ); // NOI18N
        double dxpUn = dxpIndicateur.evaluate( n, p );
        // This fresh set carries only n+1 and Periode, so both indicators read bar n+1 with the
        // same period as bar n.
        Parametres pDxp = new Parametres();
        pDxp.setInt( "n", n + 1 ); // NOI18N
        pDxp.setInt( "Periode", p.getInt( "Periode" ) ); // NOI18N
        double dxpZero = dxpIndicateur.evaluate( n + 1, pDxp );
        Indicateur dxmIndicateur = ContexteBourse.getIndicateurFactory().getIndicateur( "DXm" ); // NOI18N
        // Here the Un values belong to bar n and the Zero values to bar n+1.
        double dxmDiffUn = (dxpUn - dxmIndicateur.evaluate( n, p ));
        double dxmDiffZero = (dxpZero - dxmIndicateur.evaluate( n + 1, pDxp ));
        // Example: bar n+1 has DXp 25 and DXm 20, a gap of 5. Bar n has DXp 18 and DXm 22, a gap
        // of -4, so the cross is reported. Equal values at n give a gap of 0 and report nothing.
        return dxmDiffZero >= 0 && dxmDiffUn < 0;
    }

    @Override
    public String getCode()
    {
        return "DXmcutupDXp"; // NOI18N
    }

    @Override
    public String getFormula()
    {
        return "DXm(n, Periode) ➚ DXp(n, Periode)"; // NOI18N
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
        paramPeriode.setNumber( 14 );

        return new Parameter[]{paramN, paramPeriode};
    }
}
