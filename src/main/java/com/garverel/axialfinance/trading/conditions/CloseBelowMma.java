/*
 * Compares the close at offset n1 with a simple moving average of tick prices read at offset n2,
 * and returns true when the close is at or below the average. The close comes from the CLO
 * indicator with its own Parametres holding n1. The average is built directly from the evaluation
 * context's tick access over Periode values, not through the indicator factory.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

public class CloseBelowMma extends Condition {

    public CloseBelowMma() {
    }

    @Override
    public Parameter[] getParameters() {
        Parameter[] parameters=null;
        Parameter p=null;
        Double d;

        int i=0;
        parameters=new Parameter[3];
        p=new Parameter("n1",ParamType.INT);
        p.setKey("n1"); d=0d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        p=new Parameter("n2",ParamType.INT);
        p.setKey("n2"); d=0d;    p.setMinimum(d);    p.setNumber(d);   parameters[i++]=p;
        p=new Parameter("Periode",ParamType.INT);
        p.setKey("Periode"); d=1d;    p.setMinimum(d);    d=30d;    p.setNumber(d);   parameters[i++]=p;
        return(parameters);
    }

    @Override
    public String getCode() {
        return "CLOinfMMA";
    }

    @Override
    public String getFormula() {
        return "CLO(n1) <= MMAR(n2, Periode)";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public boolean evaluate(Parametres in) {
        boolean ok=false;

        int n1=in.getInt("n1");
        int n2=in.getInt("n2");

        // The incoming Parametres hold n1 and n2 but no n key, so a separate object supplies n set
        // to n1 for CLO.
        Parametres tempParams = new Parametres(); tempParams.setInt("n",n1);

        double clo=ContexteBourse.getIndicateurFactory().getIndicateur("CLO").evaluate(n1,tempParams);

        // moving average of the tick prices, read at offset n2
        TickPriceSeries pr=new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
        // A new series and average are built on every call; Periode must be at least 1 according
        // to getParameters.
        double mma=new SimpleMovingAverage(pr, in.getInt("Periode")).setForward().valueAt(n2);

        ok=clo<=mma;
        return ok;
    }
}
