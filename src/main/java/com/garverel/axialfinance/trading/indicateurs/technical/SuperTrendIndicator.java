package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;
import com.garverel.commons.Tick;

import java.util.HashMap;
import java.util.Map;

/**
 * Trend state machine: the first pass seeds an up/down band state over up to 260 past sessions and
 * stores it in the evaluation context cache under a key built from "SPTA", n, Periode and Ratio.
 * Later calls on a new bar advance that state by one
 * step from the stored values.
 */
public class SuperTrendIndicator extends BaseIndicator {
    private static int upTrend = 1;
    private static int downTrend = -1;

    @Override
    public String getCode() {
        return "SPTA";
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        p2.setNumber(10);

        Parameter p3 = new Parameter("Ratio", ParamType.DOUBLE);
        p3.setKey("Ratio");
        p3.setStep(0.1);
        p3.setNumber(3);
        return (new Parameter[] { p1, p2, p3 });
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periode = p.getInt("Periode");
        double ratio = p.getDouble("Ratio");

        // Si n n'est pas renseigné, on sort immédiatement
        if (tickAccess().getTick(nbJour) == null) {
            return undefined(i);
        }

        return superTrend(nbJour, periode, ratio);
    }

    @Override
    public String getDate() {
        return "17-12-2011";
    }

    @Override
    public int getType() {
        return 6;

    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat elm = new GraphIndicatorFormat();
        elm.setThickness(0);
        return elm;
    }

    /**
     * Returns the SuperTrend line at nbJour. A result of zero or less is reported as undefined, so
     * a band that falls to 0 or below is never returned.
     */
    protected double superTrend(int nbJour, int priode, double ratio) {
        Tick tick = tickAccess().getTick(nbJour);

        // The true range series is wrapped in a cache because the exponential average reads it
        // many times, once per lookback index.
        CachedSeries serieAmplitude = new CachedSeries(new TrueRange(tickAccess()::getTick).setForward());
        Series serieMoy = new ExponentialWindowAverage(serieAmplitude, priode, priode).setForward();

        double moy = 0;

        try {
            // Moyenne de l'amplitude
            moy = serieMoy.valueAt(nbJour);
        } catch (Exception e) {
            return undefinedWithCause(nbJour, e);
        }

        // Calcul de la borne basse et de la borne haute
        double borneBasse = (((tick.getHigh()+tick.getLow())/2)) - (ratio * moy);
        double borneHaute = (((tick.getHigh()+tick.getLow())/2)) + (ratio * moy);

        double st = 0;

        // The cache is keyed by "SPTA" with nbJour, periode and ratio, so each SuperTrend setting
        // keeps its own stored state in the same context.
        String cleCache = "SPTA_" + nbJour + "_" + priode + "_" + ratio;
        Map cacheSpta = ContexteEvaluation.getInstance().getCache(cleCache);

        // Récupération des données de la mémoire au besoin
        if (cacheSpta == null) {
            // Pas d'initialisation des données en mémoire, requète des n dernieres valeures
            cacheSpta = new HashMap();
            ContexteEvaluation.getInstance().addCache(cleCache, cacheSpta);

            // Pour obtenir toutes les cotations de l'année
            Map spta = new HashMap();
            cacheSpta.put("data", spta);

            int max = 260;
            boolean cac = false;
            int JV = 1;

            // Walks from the oldest offset (nbJour+259) toward nbJour+0. JV records the first
            // offset that has a tick, and that tick seeds the state.
            for (int ijv = 1; ijv <= max; ijv++) {
                // This reassigns tick, so after the loop tick refers to the last tick visited, not
                // the one read at the start.
                tick = tickAccess().getTick(nbJour + max - ijv);
                if (tick != null) {
                    if (cac == false) {
                        JV = ijv;
                        cac = true;
                    }
                    double moyMap = 0;
                    try {
                        // Moyenne de l'amplitude
                        moyMap = serieMoy.valueAt(nbJour+max-ijv);
                    } catch (Exception e) {
                    }

                    // Calcul de la borne basse et de la borne haute pour les 260 jours ouvrés
                    double borneBasseMap = (((tick.getHigh()+tick.getLow())/2)) - (ratio * moyMap);
                    double borneHauteMap = (((tick.getHigh()+tick.getLow())/2)) + (ratio * moyMap);

                    double up = 0 , down = 0;
                    int sens = 0;

                    // Only ticks after the seeding one read the previous state. The seeding tick
                    // stores its own bands with an up trend and then runs the rules below with up,
                    // down and sens all at 0, so none of those branches match.
                    if (ijv > JV) {
                        try {
                            up = ((Double) spta.get("up")).doubleValue();
                            down = ((Double) spta.get("down")).doubleValue();
                            sens = ((Integer) spta.get("sens")).intValue();
                        } catch (Exception e) {
                        }
                    } else {
                        spta.put("up", borneBasseMap);
                        spta.put("down", borneHauteMap);
                        spta.put("sens", upTrend);
                    }

                    /*********************************************************************
                     * Si la cotation est inferieure à la borne basse, on changera de
                     * sens la prochaine fois. En cas de tendance baissière, on retourne
                     * la borne haute. En cas de tendance haussière, on retourne la borne
                     * basse. Dans les autres cas, on retourne la borne basse (tendance
                     * haussière) ou la borne haute (tendance baissière) maximisée ou min
                     * imisée.
                     *********************************************************************/

                    if (sens == upTrend && tick.getClose() < up) {
                        spta.put("sens", downTrend);
                        st = borneHauteMap;
                        spta.put("down", st);
                    } else if (sens == downTrend && tick.getClose() > down) {
                        spta.put("sens", upTrend);
                        st = borneBasseMap;
                        spta.put("up", st);
                    } else if (sens == upTrend) {
                        st = Math.max(borneBasseMap, up);
                        spta.put("up", st);
                    } else if (sens == downTrend) {
                        st = Math.min(borneHauteMap, down);
                        spta.put("down", st);
                    }

                }
            }
            
        } else {
            Map spta = (Map) cacheSpta.get("data");

            // Même barre que l'appel précédent : on renvoie la valeur déjà calculée sans avancer
            if (tick.equals(spta.get("tick"))) {
                double stPrec = ((Double) spta.get("st")).doubleValue();
                return stPrec > 0 ? stPrec : undefined(nbJour);
            }

            // These casts assume the first pass stored all three keys. A missing key would throw a
            // NullPointerException here.
            double up  = ((Double) spta.get("up")).doubleValue();
            double down  = ((Double) spta.get("down")).doubleValue();
            int sens = ((Integer) spta.get("sens")).intValue();

            /***************************************************************************
             * Si la cotation est inferieure à la borne basse, on changera de sens la
             * prochaine fois. En cas de tendance baissière, on retourne la borne haute.
             * En cas de tendance haussière, on retourne la borne basse. Dans les autres
             * cas, on retourne la borne basse (tendance haussière) ou la borne haute
             * (tendance baissière) maximisée ou minimisée.
             ***************************************************************************/

            if (sens == upTrend && tick.getClose() < up) {
                spta.put("sens", downTrend);
                st = borneHaute;
                spta.put("down", st);
            } else if (sens == downTrend && tick.getClose() > down) {
                spta.put("sens", upTrend);
                st = borneBasse;
                spta.put("up", st);
            } else if (sens == upTrend) {
                st = Math.max(borneBasse, up);
                spta.put("up", st);
            } else if (sens == downTrend) {
                st = Math.min(borneHaute, down);
                spta.put("down", st);
            }
        }

        Map donnees = (Map) cacheSpta.get("data");
        donnees.put("tick", tickAccess().getTick(nbJour));
        donnees.put("st", st);

        if (st > 0) {
            return st;
        } else {
            return undefined(nbJour);
        }
    }
}
