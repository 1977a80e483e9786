package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.List;

/**
 * Indicateur des 3 bougies breakout.
 */
public class ThreeBarBreakout extends BarSignalIndicator {

  public ThreeBarBreakout() {
    code = "TBI";
    seriesData = new List[]{signals};
    lineStyles = getLineStyles();
  }

  @Override
  public LineStyle[] getLineStyles() {

    return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.TROIS_BOUGIES, getDefaultColor(), 1.0f, LineStyle.DASH0)};

  }

  @Override
  public ChartType[] getLineTypes(int n) {

    return new ChartType[]{ChartType.TROIS_BOUGIES};
  }

  /**
   * Methode de description des parametres de cet indicateur.
   *
   * @return parametres
   */
  @Override
  public Parameter[] getParameters() {

    Parameter par1 = new Parameter("param1", ParamType.INT);
    par1.setKey(periodParam);
    par1.setNumber(15.0);
    par1.setVisible(true); // visible

    Parameter par2 = new Parameter("param2", ParamType.INT);
    par2.setKey(minRetrParam);
    par2.setNumber(15.0);
    par2.setVisible(true); // visible

    Parameter par4 = new Parameter("param4", ParamType.DOUBLE);
    par4.setKey(maxBgParam);
    par4.setNumber(15.0);
    par4.setVisible(false); // invisible

    Parameter par5 = new Parameter("param5", ParamType.INT);
    par5.setKey(minMmParam);
    par5.setNumber(6.0);
    par5.setVisible(true); // visible

    // The parameter list skips param3; only the period, retracement and minimum average settings
    // are visible.
    return new Parameter[]{par1, par2, par4, par5};
  }

  @Override
  protected void calculateBar(int debut, int periode, double periode_retr, double bg, double beneficesMax) {
    // Walks every bar from debut; each bar can at most append one signal, and the state of the
    // last signal decides what happens next.
    for (int i = debut; i < priceData.size(); i++) {

      // Moyenne de reference et detection du motif sur la barre courante.
      if (priceData.tickAt(i) != null) {
        // Null ticks are skipped here, so referencePrices and signalHistory keep their previous
        // content at that index.
        referencePrices.set(i, getMovingAverage(i, lookback));
        int patterned = detectPattern(i, periode, periode_retr);
        signalHistory.set(i, patterned);
      }

      // Etat du dernier signal : verrouille s'il est FIXED.
      TradeSignal lastSignal;
      boolean isLocked = false;
      if (signals.size() == 0) {
        lastSignal = null;
      } else {
        lastSignal = signals.get(signals.size() - 1);
        // A FIXED last signal locks the search: no new pattern is looked for until it becomes an
        // order, is cancelled or expires.
        if (lastSignal.getStatus() == TradeSignal.SignalStatus.FIXED) {
          isLocked = true;
        }
      }

      if (signalHistory.size() > i - 2) {

        if (!isLocked) {
          // Recherche d'un nouveau signal a partir du motif detecte deux barres plus tot :
          // 1 pour un signal Short, -1 pour un signal Long.
          if (i > 3) {
            // The pattern stored two bars back marks the first of the three candles; i > 3 keeps i
            // - 2 and the three-bar lookback inside the series.
            int s = signalHistory.get(i - 2);
            boolean vertePrecedent = (s == -1);
            boolean rougePrecedent = (s == 1);
            if (rougePrecedent) {
              if (isPatternValid(i, TradeSignal.SIDE_SHORT, periode, bg, beneficesMax)) {
                lastSignal = resolveDirection(i, TradeSignal.SIDE_SHORT, TradeSignal.SignalStatus.FIXED);
                signals.add(lastSignal);
                // Since i never reaches priceData.size() inside the loop, the countdown starts
                // here only when debut > 0.
                if (debut > 0 || i == priceData.size()) {
                  startFixationCountdown();
                }
              }
            } else if (vertePrecedent) {
              if (isPatternValid(i, TradeSignal.SIDE_LONG, periode, bg, beneficesMax)) {
                lastSignal = resolveDirection(i, TradeSignal.SIDE_LONG, TradeSignal.SignalStatus.FIXED);
                signals.add(lastSignal);
                if (debut > 0 || i == priceData.size()) {
                  startFixationCountdown();
                }
              }
            }
          }
        } // Fin positionnement signal si non verrouille.

        // Traitement du signal verrouille.
        else {

          // Nombre de barres depuis la barre du signal, et sens du signal.
          int joursEcarts = barsSinceDate(i, lastSignal.getTick().getDate());
          int barsUp = lastSignal.getIndex();

          // On the signal bar itself the levels are recomputed, and the signal is cancelled if the
          // pattern no longer holds.
          if (joursEcarts == 0) {
            // Pattern encore valide ?
            if (isPatternValid(i, barsUp, periode, bg, beneficesMax)) {
              // Actualiser les niveaux internes.
              setLevels(lastSignal, barsUp);
            } else { // Signal cancelled
              lastSignal.setStatus(TradeSignal.SignalStatus.CANCELLED);
              stopFixationCountdown();
            }
          } else if (joursEcarts == 1 || joursEcarts == 2 || joursEcarts == 3) {
            // Dans les trois barres suivantes : ordre declenche ou signal invalide.
            placeOrderIfTriggered(i, barsUp);
          } else // Signal expired
            if (joursEcarts > 3) {
              lastSignal = resolveDirection(i, barsUp, TradeSignal.SignalStatus.INVALID);
              signals.add(lastSignal);
              stopFixationCountdown();
            }
        } // Fin traitement de signal verrouille.
      } // Fin sur traitement de la series des barres.
    } // Fin de la boucle des barres.
  }

  /**
   * Determiner si l'ordre a ete declenche ou si le signal est invalide.
   * la sauvegarde dans la liste des signaux s'opere dans cette methode.
   *
   * @param i      i, tick actuel
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   */
  private void placeOrderIfTriggered(int i, int bougie) {

    boolean isInvalidated = isInvalidated(i, bougie);
    // Invalidation wins over entry: a bar that both crosses the entry level and breaks the stop
    // gives an INVALID signal, not an ORDER.
    if (isEntryTriggered(i, bougie) && !isInvalidated) {
      // Signal positionne.
      TradeSignal signal = resolveDirection(i, bougie, TradeSignal.SignalStatus.ORDER);
      signals.add(signal);
    } else if (isInvalidated) {
      // Le tick depasse le niveau de stop : signal invalide.
      TradeSignal signal = resolveDirection(i, bougie, TradeSignal.SignalStatus.INVALID);
      signals.add(signal);
      stopFixationCountdown();
    }
  }

  /**
   * Determine si l'ordre a ete declenche.
   *
   * @param i      i, tick actuel
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   * @return true si l'ordre declenche, sinon false.
   */
  private boolean isEntryTriggered(int i, int bougie) {
    Tick tock = priceData.tickAt(i);
    if (bougie == TradeSignal.SIDE_LONG) {
      // Travail Long.
      if (chart.getStock().isType(SegmentType.FRX)) {
        // FRX instruments use the raw level; others pass it through nudgeUp or nudgeDown before
        // comparing.
        return tock.getHigh() >= lowWatermark + pipSize;
      } else {
        return tock.getHigh() >= nudgeUp(lowWatermark + pipSize);
      }
    } else if (bougie == TradeSignal.SIDE_SHORT) {
      // Travail Short.
      if (chart.getStock().isType(SegmentType.FRX)) {
        return tock.getLow() <= highWatermark - pipSize;
      } else {
        return tock.getLow() <= nudgeDown(highWatermark - pipSize);
      }
    }
    return false;
  }

  /**
   * Le tick actuel depasse le niveau de stop du signal.
   *
   * @param i      i, tick actuel
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   * @return true si le signal est invalide, sinon false.
   */
  private boolean isInvalidated(int i, int bougie) {
    Tick tock = priceData.tickAt(i);
    if (bougie == TradeSignal.SIDE_LONG) {
      // Travail Long.
      if (chart.getStock().isType(SegmentType.FRX)) {
        // Long stop is one pip below the three-candle low, short stop one pip above the
        // three-candle high, as set in setLevels.
        return tock.getLow() < highWatermark - pipSize;
      } else {
        return tock.getLow() < nudgeDown(highWatermark - pipSize);
      }
    } else if (bougie == TradeSignal.SIDE_SHORT) {
      // Travail Short.
      if (chart.getStock().isType(SegmentType.FRX)) {
        return tock.getHigh() > lowWatermark + pipSize;
      } else {
        return tock.getHigh() > nudgeUp(lowWatermark + pipSize);
      }
    }
    return false;
  }

  /**
   * Verifie le motif des trois bougies et memorise le plus haut et le plus bas des trois.
   *
   * @param i      i, tick actuel
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   * @return true si le pattern est valide, sinon false.
   */
  private boolean isPatternValid(int i, int bougie, int periode, double bg, double beneficesMax) {
    Tick tock = priceData.tickAt(i);
    Tick ttock = priceData.tickAt(i - 1);
    Tick tttock = priceData.tickAt(i - 2);

    // Pointe de la premiere bougie sur la periode demandee.
    if (!isPeakOver(i - 2, bougie, periode)) {
      return false;
    }

    // Plus haut et plus bas des trois bougies.
    lowWatermark = Math.max(tock.getHigh(), Math.max(ttock.getHigh(), tttock.getHigh()));
    highWatermark = Math.min(tock.getLow(), Math.min(ttock.getLow(), tttock.getLow()));

    // Hauteur totale des trois bougies limitee.
    final double maxInSupport = bg;
    // Rejects the pattern when the total three-candle range exceeds bg; for example highs up to
    // 110 and lows down to 100 give 10, accepted when bg is 15.
    boolean isWide = lowWatermark - highWatermark <= maxInSupport;

    // Long : les deux dernieres bougies ne cassent pas le plus bas de la premiere.
    // Short : les deux dernieres bougies ne cassent pas le plus haut de la premiere.
    boolean topPeaked = (ttock.getLow() >= tttock.getLow() && tock.getLow() >= tttock.getLow());
    boolean topRoomed = (ttock.getHigh() <= tttock.getHigh() && tock.getHigh() <= tttock.getHigh());
    boolean isBoughtHigh = (bougie == TradeSignal.SIDE_LONG) && topPeaked;
    boolean isSoldLow = (bougie == TradeSignal.SIDE_SHORT) && topRoomed;

    boolean isSafe = isStopHit(i, bougie, beneficesMax);
    return (isBoughtHigh || isSoldLow) && isWide && isSafe;
  }

  /**
   * Actualise le prix et le stop loss d'un signal.
   *
   * @param signal le signal a actualiser.
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   */
  private void setLevels(TradeSignal signal, int bougie) {
    // Travail Long.
    if (bougie == TradeSignal.SIDE_LONG) {
      if (chart.getStock().isType(SegmentType.FRX)) {
        signal.setPrice(lowWatermark + pipSize);
        signal.setStopLoss(highWatermark - pipSize);
      } else {
        signal.setPrice(nudgeUp(lowWatermark + pipSize));
        signal.setStopLoss(nudgeDown(highWatermark - pipSize));
      }
    }
    // Travail Short.
    else if (bougie == TradeSignal.SIDE_SHORT) {
      if (chart.getStock().isType(SegmentType.FRX)) {
        signal.setPrice(highWatermark - pipSize);
        signal.setStopLoss(lowWatermark + pipSize);
      } else {
        signal.setPrice(nudgeDown(highWatermark - pipSize));
        signal.setStopLoss(nudgeUp(lowWatermark + pipSize));
      }
    }
  }

  /**
   * Cree un signal de trading pour le tick donne.
   *
   * @param bougie sens du signal (SIDE_LONG ou SIDE_SHORT).
   * @param status statut du signal (Fixed, Order, Cancelled, Invalid).
   * @return un signal de trading base sur le status.
   */
  @Override
  protected TradeSignal resolveDirection(int i, int bougie, TradeSignal.SignalStatus status) {
    TradeSignal signal = new TradeSignal();

    // Every signal from this indicator carries SIGNAL_CODE_A as its label, and its side in its
    // index field.
    signal.setLabel(TradeSignal.SIGNAL_CODE_A); // code pour trois bougies
    signal.setIndex(bougie);
    signal.setStatus(status);
    signal.setTick(priceData.tickAt(i));

    // Travail Long.
    if (bougie == TradeSignal.SIDE_LONG) {
      if (chart.getStock().isType(SegmentType.FRX)) {
        signal.setPrice(lowWatermark + pipSize);
        signal.setStopLoss(highWatermark - pipSize);
      } else {
        signal.setPrice(nudgeUp(lowWatermark + pipSize));
        signal.setStopLoss(nudgeDown(highWatermark - pipSize));
      }
    }
    // Travail Short.
    else if (bougie == TradeSignal.SIDE_SHORT) {
      if (chart.getStock().isType(SegmentType.FRX)) {
        signal.setPrice(highWatermark - pipSize);
        signal.setStopLoss(lowWatermark + pipSize);
      } else {
        signal.setPrice(nudgeDown(highWatermark - pipSize));
        signal.setStopLoss(nudgeUp(lowWatermark + pipSize));
      }
    }

    return signal;
  }

}
