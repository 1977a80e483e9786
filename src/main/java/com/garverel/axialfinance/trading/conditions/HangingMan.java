package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicatortools.PerformanceCalculator;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;

/**
 * Une condition qui est vraie si une bougie de type pendu est trouvée. Une bougie de type
pendu est caractérisée par le fait que elle se trouve uniquement dans une tendance haussière car une bougie de type pendu pendante signale un renversement de tendance et elle a un corps minuscule (blanc ou noir) sur la partie supérieure du prix avec un
ombre basse plus longue (au moins deux fois plus longue que le corps) avec peu ou pas d'ombre supérieure mèche.

 */

public class HangingMan extends Condition{

    /**
     * Détermine si les 2 dernières barres ont formé l'occurrence de ce signal ou non.
     */
    @Override
    public boolean  evaluate(Parametres parametres) {
        Indicateur close = ContexteBourse.getIndicateurFactory().getIndicateur("CLO");
        Indicateur open = ContexteBourse.getIndicateurFactory().getIndicateur("OPEN");
        Indicateur low = ContexteBourse.getIndicateurFactory().getIndicateur("LOW");
        Indicateur high = ContexteBourse.getIndicateurFactory().getIndicateur("HIGH");

        double value = 0;
        int n = parametres.getInt("n");
        double body = 0;
        Parametres param = new Parametres();
        param.setInt("n", n + 1);
        // Bar n is the candidate candle; only close and open are read for bar n + 1, the bar
        // before it, so it can be compared with the candle.
        double nextclose  = close.evaluate(n, parametres);
        double nextopen  = open.evaluate(n, parametres);
        double nextlow  = low.evaluate(n, parametres);
        double nexthigh  = high.evaluate(n, parametres);
        double nextclose1  = close.evaluate(n + 1, param);
        double nextopen1  = open.evaluate( n + 1, param);
        body = Math.abs(nextclose - nextopen);

        // The return is measured from bar n over five bars. The body tests below run only when it
        // is above 0.95, which stands for the uptrend this pattern needs.
        PerformanceCalculator pc = new PerformanceCalculator(n, 5, 0, ContexteEvaluation.getInstance().getTickAccess());
        value = pc.computeReturn(1);

        if (value > 0.95){
            // A white candle must open at or above both the close and the open of bar n + 1, so
            // its body sits at the top of the range.
            if (nextclose > nextopen  && nextopen >= nextclose1 && nextopen >= nextopen1 ){
                // With a white body the lower shadow runs from open down to low and must be more
                // than twice the body. Example: open 10, low 7, body 1 passes (3 > 2).
                if ((nextopen - nextlow ) > 2 * body){
                    // The body must still be at least an eighth of the lower shadow, so a
                    // doji-like candle with almost no body is rejected.
                    if (body >= (0.125 * (nextopen-nextlow)))
                        if (nexthigh - nextclose <= 0.1 * (nextopen-nextlow))
                            return true;
                }
            }else if (nextclose < nextopen && nextopen > nextclose1 && nextopen >= nextopen1 ){
                // With a black body the lower shadow runs from close down to low, so the same
                // tests use close where the white branch uses open.
                if ((nextclose - nextlow ) > 2 * body){
                    if (body >= (0.125 * (nextclose-nextlow)))
                        if (nexthigh - nextopen <= 0.1 * (nextclose-nextlow))
                            return true;
                }
            }
        }

        return false;
    }

    @Override
    public String getCode() {
        return "Pendu";
    }

    @Override
    public String getFormula() {
        return "HangingMan(n)";
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter n = new Parameter("n",ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        return new Parameter[]{n};
    }
}
