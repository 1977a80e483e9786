/*
 * Evaluates the PRX indicator at offset n with the caller's parameters, and is true when its value
 * is at or below Seuil. The value is kept for getNumber, which returns 0.0 until evaluate has run.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

/**
 * Prix inférieur ou égal à un seuil 
 */
public class PrxBelowThreshold extends Condition 
{
    private double prxValue;

    public PrxBelowThreshold ()
    {
    }

    /** Indicateur PRX(n)
     */
    @Override
    public boolean evaluate (Parametres p)
    {
        int n = p.getInt ("n"); // NOI18N
        // Seuil must be stored as a Double, since the cast fails on any other boxed type.
        double seuil = (Double) p.get ("Seuil");
        // p goes to PRX unchanged, so its Prix entry travels with n.
        prxValue = ContexteBourse.getIndicateurFactory().getIndicateur  ("PRX").evaluate (n, p);
        return prxValue <= seuil;
    }
    
    /**
     * 
     * @return les informations à afficher
     */
    @Override
    public Number getNumber ()
    {
        return prxValue;
    }

    @Override
    public String getCode ()
    {
        return "PRXInf"; // NOI18N
    }
    
    @Override
    public String getFormula ()
    {
        // Only the word for price is localized; the rest of the formula text is fixed.
        return "PRX(n, "
                + Messages.getLocalizedString ("word.price") + ") <= "
            + "Seuil";
    }
    
    @Override
    public int getKind ()
    {
        return 0;
    }

    @Override
    public Parameter [] getParameters ()
    {
        Parameter p1 = new Parameter ("n", ParamType.INT); // NOI18N
        p1.setKey ("n"); // NOI18N
        p1.setMinimum (0);
        p1.setNumber (0);
        
        // Price field parameter, preset to the close and stored under the key Prix. Seuil below is
        // hidden and defaults to 0.
        Parameter p1b = new Parameter ("Type", ParamType.PRIX);
        p1b.setKey ("Prix");
        p1b.setValue (PriceField.CLOSE);

        Parameter p2 = new Parameter ("Seuil", ParamType.DOUBLE); // NOI18N
        p2.setKey ("Seuil"); // NOI18N
        p2.setVisible (false);
        p2.setNumber (0);
        
        return new Parameter [] {p1, p1b, p2};
    }
}
