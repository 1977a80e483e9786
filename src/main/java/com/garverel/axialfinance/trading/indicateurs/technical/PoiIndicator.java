package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

/**
 * Returns the pre-opening price of the context's stock from the recap repository; the bar argument
 * only feeds the undefined result.
 */
public class PoiIndicator extends BaseIndicator {

    // Cette méthode renvoie le code de l'indicateur
    @Override
    public String getCode(){return "POI";}

    // indique le type d'indicateur
    @Override
    public int getType(){return 0;}

    @Override
    public Parameter[] getArrayParams() {
        return new Parameter[]{};
    }

    @Override
    public double evaluate(int n, Parametres paramsIn) {
        Recap recap = RecapRepository.getInstance().getRecap(context().getStock());
        // A missing recap or a missing pre-open gives an undefined value with a reason.
        if(recap != null && recap.getPreOpen() != null){
            return recap.getPreOpen().getCours();
        }
        return undefinedWithReason(n, "Pas de cours de préouverture");
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        format.setThickness(0);
        return format;
    }
}
