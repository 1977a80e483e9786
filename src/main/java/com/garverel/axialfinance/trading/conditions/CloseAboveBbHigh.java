/*
 * Tests whether the close at offset n is at or above the BBH indicator value at the same offset.
 * Both indicators receive the caller's Parametres unchanged, so BBH takes its period, deviation
 * and price field from the same keys that getParameters declares.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class CloseAboveBbHigh extends Condition {

    public CloseAboveBbHigh() {
    }

    @Override
    public Parameter[] getParameters(){
        Parameter[] parameters=null;
        Parameter p=null;
        Double d;

        int i=0;
        parameters=new Parameter[4];
        p=new Parameter("n",ParamType.INT);
        p.setKey("n"); d=0d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        p=new Parameter("Periode",ParamType.INT);
        // Periode must be at least 1 and defaults to 14.
        p.setKey("Periode"); d=1d;    p.setMinimum(d);    d=14d;    p.setNumber(d);   parameters[i++]=p;
        p=new Parameter("StDev",ParamType.DOUBLE);
        p.setKey("StDev"); d=0d;    p.setMinimum(d);   p.setVisible(false);    p.setNumber(2d);   parameters[i++]=p;
        p=new Parameter("Type",ParamType.PRIX);
        // The parameter is labelled Type but stored under the key Prix, so lookups must use Prix;
        // it defaults to the close.
        p.setKey("Prix");     p.setValue(PriceField.CLOSE);                            parameters[i++]=p;
        return(parameters);
    }

    @Override
    public String getCode() {
        return "CLOsupBBH";
    }

    @Override
    public String getFormula() {
        return "CLO(n) >= BBH(n, Periode, StDev, Type)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean evaluate(Parametres in) {
        int n=in.getInt("n");
        Indicateur ind1=ContexteBourse.getIndicateurFactory().getIndicateur("CLO"); double clo=ind1.evaluate(n,in);
        ind1=ContexteBourse.getIndicateurFactory().getIndicateur("BBH");	double bb=ind1.evaluate(n,in);
        // Equality counts as a hit: a close of 105 against a BBH of 105 returns true.
        return clo>=bb;
    }
}
