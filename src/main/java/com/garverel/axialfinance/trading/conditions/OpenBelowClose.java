/*
 * Tests whether the open at offset n is at most the close at offset q. Each price comes from its
 * own indicator, and each indicator is given the offset that matches its own lookup.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

public class OpenBelowClose extends Condition {

    public OpenBelowClose() {
    }

    // return the parameters defaults.
    @Override
    public Parameter[] getParameters() {
        Parameter[] parameters=null;
        Parameter p=null;
        Double d;

        int i=0;
        parameters=new Parameter[2];
        p=new Parameter("n",ParamType.INT);
        p.setKey("n"); d=0d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        p=new Parameter("q",ParamType.INT);
        // q has a minimum of 1, so by default the close comes from one offset further back than
        // the default n of 0.
        p.setKey("q"); d=1d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        return(parameters);
    }

    @Override
    public String getCode() {
        return "OPENinfCLO";
    }

    @Override
    public String getFormula() {
        return "OPEN(n) <= CLO(q)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean evaluate(Parametres in) {
        int n=in.getInt("n");
        int q=in.getInt("q");
        Indicateur ind1=ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        double open=ind1.evaluate(n,in);
        // CLO reads n from its Parametres, so a new object sets n to q; reusing in would give CLO
        // the open's offset under that key.
        Parametres param= new Parametres();
        param.setInt("n",q);
        ind1=ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        double clo=ind1.evaluate(q,param);
        // Example: an open of 99.5 at n against a close of 100 at q gives true, and equal prices
        // also give true.
        return open<=clo;
    }
}
