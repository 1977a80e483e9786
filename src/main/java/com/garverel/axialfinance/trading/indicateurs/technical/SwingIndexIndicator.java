/*
 * Keeps a running swing index in a map cached in the context under this indicator's code. Each
 * evaluate reads and removes the stored sum, adds the swing term of bar n measured against the bar
 * at n+1, stores the new sum and returns it. The result therefore depends on which evaluate calls
 * came earlier in the same context. A missing bar at n gives undefined; a missing bar at n+1
 * throws inside cumulativeSwing and becomes an undefined value with its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

public class SwingIndexIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "ASI";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        return new Parameter[] { p1 };
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {

        //INPUTS
        int n = pp.getInt("n");

        //CHECK INPUT
        Tick tick = tickAccess().getTick(n);
        if(tick==null) {
            return undefined(cur);
        }

        //VALUE
        double value;
        try {
            value = cumulativeSwing(n);
        } catch (Exception e) {
            return undefinedWithCause(cur, e);
        }
        return value;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    //FORMULE(n)=FORMULE(n-1)+RESULTAT(n)
    private double cumulativeSwing(final int cur) {
        Map<String,Object> selfCache = context().getCache(getCode());
        if(selfCache==null) {
            selfCache = new HashMap<>();
            context().addCache(getCode(), selfCache);
        }
        // The stored sum is removed as it is read, so it is present again only once this call
        // stores its result; with no stored sum the total starts at 0.
        double previousValue=consumeDraw(selfCache, cur);
        double K=300; // K is the maximum Price Move value.
        Tick tickOfDay0=tickAccess().getTick(cur);
        Tick tickOfDayPlusOne=tickAccess().getTick(cur+1);

        double H =tickOfDay0.getHigh();
        double L = tickOfDay0.getLow();
        double C =tickOfDay0.getClose();
        double O =tickOfDay0.getOpen();
        double Cn1 = tickOfDayPlusOne.getClose();
        double On1 = tickOfDayPlusOne.getOpen();

        double TrueRangeK = Math.max(Math.abs(H-Cn1), Math.abs(L - Cn1));
        double R=swingResult(cur);

        double drawit = (C - Cn1 + 0.5 *(C-O) + 0.25 * (Cn1-On1));
        // R = 0 would divide by zero, so that bar adds nothing and the previous sum is kept.
        if(R!=0)
        {
            // Example: H 12, L 9, C 11, O 10, next close 10 and next open 9.5 give TrueRangeK 2, R
            // 3.125 and drawit 1.625, so SI = 50 × (2/300) × (1.625/3.125) ≈ 0.173.
            double SI=50 * (TrueRangeK / K) * (drawit / R);
            previousValue += SI;
        }

        selfCache.put("draw", previousValue);

        return previousValue;
    }

    private double swingResult(final int cur) {
        double result=0;
        Tick tickOfDay0=tickAccess().getTick(cur);
        Tick tickOfDayPlusOne=tickAccess().getTick(cur+1);

        double H =tickOfDay0.getHigh();
        double L = tickOfDay0.getLow();
        double C =tickOfDay0.getClose();
        double Cn1 = tickOfDayPlusOne.getClose();
        double On1 = tickOfDayPlusOne.getOpen();

        // findit is the largest of the three distances and equals one of them exactly, so one
        // branch below always sets result; when two distances tie, the first in order wins.
        double findit = Math.max(Math.abs(H -Cn1), Math.max(Math.abs(L -Cn1), H - L));

        if(Math.abs(H -Cn1)== findit)
        {
            result=H - Cn1 - 0.5 * (L - C )+ 0.25 * (Cn1 - On1);
        }
        else if(Math.abs(L -Cn1)== findit)
        {
            result=L - Cn1 - 0.5 * (H - C )+ 0.25 * (Cn1 - On1);
        }
        else if(H-L == findit)
        {
            result=H - L + 0.25 * (Cn1 - On1);
        }
        return result;
    }

    private double consumeDraw(final Map<String,Object> selfCache, final int cur) {
        Double d = (Double) selfCache.remove("draw");
        if(d!=null) {
            return d;
        } else {
            return 0;
        }
    }
}
