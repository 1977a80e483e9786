/*
 * Computes rounded vertical-axis bounds and a shared tick step from a list of StockValues, for up
 * to three scales. load always fills the primary scale from getValue(). For CURB2 or CURB3 it also
 * fills the tertiary or the secondary scale from getPreviousValue(). Every computation goes
 * through calculScale, which writes into shared scratch fields that load copies out straight after
 * each call. For each scale, a boolean switch that starts true decides whether the getters return
 * these computed values or the bounds and counts set by hand through the setters.
 */
package com.garverel.axialfinance.fundamentals;

import java.util.List;

import com.garverel.axialfinance.fundamentals2.CurbType;
import com.garverel.axialfinance.fundamentals2.StockValues;

public class ScaleCalculator {

        /* **********************
         * Utilisation
         ************************
         */
        public void load(List<StockValues> arr, CurbType modele)
        {
                // The list is kept by reference and read only by the calculScale calls made during
                // this load. A null list makes the size() call inside calculScale throw a
                // NullPointerException.
                tableauStockValues = arr;

                // The primary scale uses getValue(). Its results are copied out at once because
                // the next calculScale call overwrites scaleHT, scaleBB, nbDivHT, nbDivBB and
                // stepDiv.
                calculScale(1);
                scale1HT = scaleHT;
                scale1BB = scaleBB;
                scale1Div = nbDivHT;
                scale1DivB = nbDivBB;
                stepBoxHaut = stepDiv;

                // CURB2 and CURB3 both scan getPreviousValue() but store into different slots:
                // CURB2 feeds the tertiary getters and CURB3 the secondary ones. Any other type
                // recomputes only the primary scale, so the other slots keep whatever an earlier
                // load left, or zero if none ran.
                if (modele == CurbType.CURB2)
                {
                        calculScale(2);
                        scaleLogHT = scaleHT;
                        scaleLogBB = scaleBB;
                        scaleLogDiv = nbDivHT;
                        scaleLogDivB = nbDivBB;
                        stepLog = stepDiv;
                }
                if (modele == CurbType.CURB3)
                {
                        calculScale(2);
                        scale2HT = scaleHT;
                        scale2BB = scaleBB;
                        scale2Div = nbDivHT;
                        scale2DivB = nbDivBB;
                        stepBoxBas = stepDiv;
                }

        }

        /**
         * Hand-entered settings. The boolean switches automatic scaling on or off for a scale;
         * start and end give the bottom and top used when it is off; the total count divides that
         * span into steps.
         */
        public void setPrimaryActive(boolean b){ scale1marqueur = b; };
        public void setPrimaryStart(double a){scale1Debut = a;};
        public void setPrimaryEnd(double a){scale1Fin = a;};
        public void setPrimaryTotalCount(int a){nbDivisions1 = a;};
        /**
         * Sets the number of divisions below zero for the manual primary scale. getPrimaryCount
         * derives the part above zero as total minus this value, and nbrDiv2A and nbrDivLogA play
         * the same role for the other two scales.
         */
        public void nbrDiv1A(int a){nbDivisions1A = a;};
        public void setSecondaryActive(boolean b){ scale2marqueur = b; };
        public void setSecondaryStart(double a){scale2Debut = a;};
        public void setSecondaryEnd(double a){scale2Fin = a;};
        public void setSecondaryTotalCount(int a){nbDiv2 = a;};
        public void nbrDiv2A(int a){nbDiv2A = a;};
        public void setTertiaryActive(boolean b){ scaleLogMarqueur = b; };
        public void setTertiaryStart(double a){scaleLogDebut = a;};
        public void setTertiaryEnd(double a){scaleLogFin = a;};
        public void setTertiaryTotalCount(int a){nbDivLog = a;};
        public void nbrDivLogA(int a){nbDivLogA = a;};

        /**
         * Every getter chooses computed or manual data from its scale's switch. The manual step is
         * the span divided by the total count: start -10, end 40 and count 5 give 10. A count of
         * zero gives infinity or NaN through double division rather than an exception.
         */
        public double getPrimaryStep(){ if (scale1marqueur)  return stepBoxHaut;  else return (scale1Fin - scale1Debut)/(double)nbDivisions1; };
        public boolean isPrimaryActive(){ return scale1marqueur; };
        public double getPrimaryTop(){ if (scale1marqueur)  return scale1HT;  else return scale1Fin; };
        public double getPrimaryBottom(){ if (scale1marqueur)  return scale1BB;  else return scale1Debut; };
        /**
         * The computed total is the divisions above zero plus those below, e.g. 8 + 1 = 9 for an
         * axis running from -5 to 40 with step 5.
         */
        public int getPrimaryTotalCount(){ if (scale1marqueur)  return scale1Div + scale1DivB;   else return nbDivisions1; };
        /**
         * The computed value is the number of steps below zero; the manual value is whatever
         * nbrDiv1A last set.
         */
        public int getPrimaryCountB(){ if (scale1marqueur)  return scale1DivB;  else return nbDivisions1A; };
        /**
         * The manual count above zero is total minus the below-zero count, e.g. total 9 and 1
         * below give 8.
         */
        public int getPrimaryCount(){ if (scale1marqueur)  return scale1Div;  else return nbDivisions1 - nbDivisions1A; };

        /**
         * Same rules as the primary getters, backed by the CURB3 results when the switch is on.
         */
        public double getSecondaryStep(){ if (scale2marqueur)  return stepBoxBas;  else return (scale2Fin - scale2Debut)/(double)nbDiv2; };
        public boolean isSecondaryActive(){ return scale2marqueur; };
        public double getSecondaryTop(){ if (scale2marqueur)  return scale2HT;  else return scale2Fin; };
        public double getSecondaryBottom(){ if (scale2marqueur)  return scale2BB;  else return scale2Debut; };
        public int getSecondaryTotalCount(){ if (scale2marqueur)  return scale2Div + scale2DivB;  else return nbDiv2; };
        public int getSecondaryCountB(){ if (scale2marqueur)  return scale2DivB;  else return nbDiv2A; };
        public int getSecondaryCount(){ if (scale2marqueur)  return scale2Div;  else return nbDiv2 - nbDiv2A; };

        /**
         * Same rules again, backed by the CURB2 results when the switch is on.
         */
        public double getTertiaryStep(){ if (scaleLogMarqueur)  return  stepLog;  else return (scaleLogFin - scaleLogDebut)/(double)nbDivLog; };
        public boolean isTertiaryActive(){ return scaleLogMarqueur; };
        public double getTertiaryTop(){ if (scaleLogMarqueur)  return scaleLogHT;  else return scaleLogFin; };
        public double getTertiaryBottom(){ if (scaleLogMarqueur)  return scaleLogBB;  else return scaleLogDebut; };
        public int getTertiaryTotalCount(){ if (scaleLogMarqueur)  return scaleLogDiv + scaleLogDivB;  else return nbDivLog; };
        public int getTertiaryCountB(){ if (scaleLogMarqueur)  return scaleLogDivB;  else return nbDivLogA; };
        public int getTertiaryCount(){ if (scaleLogMarqueur)  return scaleLogDiv;  else return nbDivLog - nbDivLogA; };

        /**
         * Finds the largest and smallest value in the list and rounds each outward to a round
         * bound. It then picks one step from the larger side, counts whole steps on each side of
         * zero, and resets both bounds to exact multiples of that step. An n other than 1 or 2
         * leaves both extremes at zero.
         */
        private void calculScale(int n)
        {
                // 1 : valeurs getValue() ; 2 : valeurs getPreviousValue()

                double plus_haut = 0;
                double plus_bas = 0;
                StockValues elem;

                // The extremes start at 0, not at the first element, so the range always includes
                // zero: an all-positive list keeps a bottom of 0, and an all-negative list keeps a
                // top of 0. An empty list ends with bounds 0 and 0, step 0.2 and no divisions.
                for (int i = 1; i <= tableauStockValues.size(); i++)
                {
                        elem = tableauStockValues.get(i - 1);
                        if (n == 1)
                        {
                                if (plus_haut < elem.getValue())
                                {
                                        plus_haut = elem.getValue();
                                }
                                if (plus_bas > elem.getValue())
                                {
                                        plus_bas = elem.getValue();
                                }
                        }
                        else
                                if (n == 2)
                                {
                                        if (plus_haut < elem.getPreviousValue())
                                        {
                                                plus_haut = elem.getPreviousValue();
                                        }
                                        if (plus_bas > elem.getPreviousValue())
                                        {
                                                plus_bas = elem.getPreviousValue();
                                        }
                                }
                }

                // Values above 10000 are clipped, so the rounded top never exceeds 10000; with
                // that cap the top stays 10000, the step is 1000 and there are 10 divisions.
                if (plus_haut > 10000)
                {
                        plus_haut = 10000;
                }

                // Rounds the top up to a multiple whose size grows with the top. For example, 37
                // falls in the under-50 band and becomes 5 * ceil(7.4) = 40, 120 becomes 50 *
                // ceil(2.4) = 150, and 0.7 becomes 0.5 * ceil(1.4) = 1. A top of exactly 0 stays
                // 0.
                scaleHT = 0;
                if (plus_haut < 1)
                {
                        scaleHT = 0.5 * Math.ceil(plus_haut / 0.5);
                }
                else
                        if (plus_haut < 5)
                        {
                                scaleHT = 1.0 * Math.ceil(plus_haut / 1.0);
                        }
                        else
                                if (plus_haut < 20)
                                {
                                        scaleHT = 2.0 * Math.ceil(plus_haut / 2.0);
                                }
                                else
                                        if (plus_haut < 50)
                                        {
                                                scaleHT = 5.0 * Math.ceil(plus_haut / 5.0);
                                        }
                                        else
                                                if (plus_haut < 100)
                                                {
                                                        scaleHT = 10.0 * Math.ceil(plus_haut / 10.0);
                                                }
                                                else
                                                        if (plus_haut < 500)
                                                        {
                                                                scaleHT = 50.0 * Math.ceil(plus_haut / 50.0);
                                                        }
                                                        else
                                                        {
                                                                scaleHT = 100.0 * Math.ceil(plus_haut / 100.0);
                                                        }

                // The bottom is clipped at -10000, mirroring the clip on the top.
                if (plus_bas < -10000)
                {
                        plus_bas = -10000;
                }

                scaleBB = 0;
                // Only a negative bottom is rounded. It uses the same bands as the top on its
                // magnitude and is then negated: -3 becomes -(1 * ceil(3)) = -3 and -0.3 becomes
                // -0.5. A bottom of 0 stays 0.
                if (plus_bas < 0)
                {
                        if (- plus_bas < 1)
                        {
                                scaleBB = - (0.5 * Math.ceil(- plus_bas / 0.5));
                        }
                        else
                                if (- plus_bas < 5)
                                {
                                        scaleBB = - (1 * Math.ceil(- plus_bas / 1.0));
                                }
                                else
                                        if (- plus_bas < 20)
                                        {
                                                scaleBB = - (2 * Math.ceil(- plus_bas / 2.0));
                                        }
                                        else
                                                if (- plus_bas < 50)
                                                {
                                                        scaleBB = - (5 * Math.ceil(- plus_bas / 5.0));
                                                }
                                                else
                                                        if (- plus_bas < 100)
                                                        {
                                                                scaleBB = - (10 * Math.ceil(- plus_bas / 10.0));
                                                        }
                                                        else
                                                                if (- plus_bas < 500)
                                                                {
                                                                        scaleBB = - (50 * Math.ceil(- plus_bas / 50.0));
                                                                }
                                                                else
                                                                {
                                                                        scaleBB = - (100 * Math.ceil(- plus_bas / 100.0));
                                                                }
                }

                // Trouver un step securise
                stepDiv = 0;
                // The step comes from whichever side is larger in magnitude and is then shared by
                // both sides, so ticks counted from zero line up on both sides. Bands run 0.2,
                // 0.5, 1, 2, 5, 10 and so on up to 1000; a top of 40 against a bottom of -3 gives
                // step 5.
                if (scaleHT >= - scaleBB)
                {
                        if (scaleHT < 2)
                        {
                                stepDiv = 0.2;
                        }
                        else
                                if (scaleHT < 5)
                                {
                                        stepDiv = 0.5;
                                }
                                else
                                        if (scaleHT < 10)
                                        {
                                                stepDiv = 1.0;
                                        }
                                        else
                                                if (scaleHT < 20)
                                                {
                                                        stepDiv = 2.0;
                                                }
                                                else
                                                        if (scaleHT < 50)
                                                        {
                                                                stepDiv = 5.0;
                                                        }
                                                        else
                                                                if (scaleHT < 100)
                                                                {
                                                                        stepDiv = 10.0;
                                                                }
                                                                else
                                                                        if (scaleHT < 200)
                                                                        {
                                                                                stepDiv = 20.0;
                                                                        }
                                                                        else
                                                                                if (scaleHT < 500)
                                                                                {
                                                                                        stepDiv = 50;
                                                                                }
                                                                                else
                                                                                        if (scaleHT < 1000)
                                                                                        {
                                                                                                stepDiv = 100;
                                                                                        }
                                                                                        else
                                                                                                if (scaleHT < 2000)
                                                                                                {
                                                                                                        stepDiv = 200;
                                                                                                }
                                                                                                else
                                                                                                        if (scaleHT < 5000)
                                                                                                        {
                                                                                                                stepDiv = 500;
                                                                                                        }
                                                                                                        else
                                                                                                        {
                                                                                                                stepDiv = 1000;
                                                                                                        }
                }
                else
                {
                        // Reached only when the bottom is deeper than the top is high; for
                        // example, a top of 2 with a bottom of -30 lands in the under-50 band and
                        // uses step 5.
                        if (-scaleBB < 2)
                        {
                                stepDiv = 0.2;
                        }
                        else
                                if (-scaleBB < 5)
                                {
                                        stepDiv = 0.5;
                                }
                                else
                                        if (-scaleBB < 10)
                                        {
                                                stepDiv = 1;
                                        }
                                        else
                                                if (-scaleBB < 20)
                                                {
                                                        stepDiv = 2;
                                                }
                                                else
                                                        if (-scaleBB < 50)
                                                        {
                                                                stepDiv = 5;
                                                        }
                                                        else
                                                                if (-scaleBB < 100)
                                                                {
                                                                        stepDiv = 10;
                                                                }
                                                                else
                                                                        if (-scaleBB < 200)
                                                                        {
                                                                                stepDiv = 20;
                                                                        }
                                                                        else
                                                                                if (-scaleBB < 500)
                                                                                {
                                                                                        stepDiv = 50;
                                                                                }
                                                                                else
                                                                                        if (-scaleBB < 1000)
                                                                                        {
                                                                                                stepDiv = 100;
                                                                                        }
                                                                                        else
                                                                                                if (-scaleBB < 2000)
                                                                                                {
                                                                                                        stepDiv = 200;
                                                                                                }
                                                                                                else
                                                                                                        if (-scaleBB < 5000)
                                                                                                        {
                                                                                                                stepDiv = 500;
                                                                                                        }
                                                                                                        else
                                                                                                        {
                                                                                                                stepDiv = 1000;
                                                                                                        }
                }

                // Counts the fewest whole steps that reach the rounded top; with top 40 and step
                // 5, the loop stops at 8. Every branch above sets stepDiv to at least 0.2, so the
                // loop always ends, and a zero top gives zero divisions.
                nbDivHT = 0;
                while (nbDivHT * stepDiv < scaleHT)
                {
                        nbDivHT++;
                }

                nbDivBB = 0;
                // Same count for the part below zero: a bottom of -3 with step 5 needs 1 division.
                while (nbDivBB * stepDiv < - scaleBB)
                {
                        nbDivBB++;
                }

                // Both bounds are rewritten as exact multiples of the step, which can widen them.
                // A top of 150 with step 20 needs 8 divisions and becomes 160, and a bottom of -3
                // with step 5 becomes -5.
                scaleHT = nbDivHT * stepDiv;
                scaleBB = - nbDivBB * stepDiv;

        }


        // Donnees saisies
        private List<StockValues> tableauStockValues;
        /**
         * Tertiary-scale inputs. The switch starts true, so the getters report computed values
         * until setTertiaryActive(false) is called.
         */
        private boolean scaleLogMarqueur = true;
        private double scaleLogDebut, scaleLogFin;
        private int nbDivLog, nbDivLogA;

        /**
         * The primary switch also starts true. Its manual counts, nbDivisions1 and nbDivisions1A,
         * are declared further down with the computed fields but are set only by
         * setPrimaryTotalCount and nbrDiv1A.
         */
        private boolean scale1marqueur = true;
        private double scale1Debut, scale1Fin;

        /**
         * The secondary switch starts true as well; its manual step divides the start-to-end span
         * by nbDiv2.
         */
        private boolean scale2marqueur = true;
        private double scale2Debut, scale2Fin;
        private int nbDiv2, nbDiv2A;

        // Donnees Calculees
        private double scale1HT, scale1BB, stepBoxHaut;
        /**
         * scale1Div and scale1DivB hold the division counts above and below zero copied from the
         * primary calculScale call in load.
         */
        private int scale1Div, scale1DivB, nbDivisions1, nbDivisions1A;

        /**
         * Secondary results, filled only by a CURB3 load and otherwise left at their earlier
         * values.
         */
        private double scale2HT, scale2BB, stepBoxBas;
        private int scale2Div, scale2DivB;

        /**
         * Tertiary results, filled only by a CURB2 load and otherwise left at their earlier
         * values.
         */
        private double scaleLogHT, scaleLogBB, stepLog;
        private int scaleLogDiv, scaleLogDivB;

        // Donnees resultantes
        private double scaleHT, scaleBB, stepDiv;
        /**
         * Division counts above and below zero from the latest calculScale call; load copies them
         * into one scale's fields before the next call replaces them.
         */
        private int nbDivHT, nbDivBB;
}
