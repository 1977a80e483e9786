package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GridLinePainter;
import com.garverel.axialfinance.graphiques.commons.AxisScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.drawing.LevelLabelPainter;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.axialfinance.trading.strategies.TradeRecord;
import com.garverel.axialfinance.trading.strategies.equity.PositionSummary;
import com.garverel.axialfinance.trading.strategies.equity.StrategyGraphics;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Indicateur affichant les signaux d'une strategie sur le titre.
 * Les signaux sont indiques sur la courbe de l'indicateur.
 *
 */
public class StrategySignalIndicator extends BaseIndicator {
    
  /** Les config. */
  private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();
    
  /**
   * Instantiates a new indicateur de run.
   */
  public StrategySignalIndicator() {
    code = "EQC";
    seriesData = new List[] { ticks };
    lineStyles = getLineStyles();
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getPrecision()
 */
  @Override
  public int getPrecision() {
    return 7;
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getParameters()
 */
  @Override
  public Parameter[] getParameters() {
    return new Parameter[] {};
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getLineStyles()
 */
  @Override
  public LineStyle[] getLineStyles() {
    return new LineStyle[] {
        new LineStyle(Messages.getLocalizedString("word.style"), ChartType.LINE_UNI,
            getDefaultColor(), getLineWidth(), LineStyle.DASH0)
    };
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getLineTypes(int)
 */
  @Override
  public ChartType[] getLineTypes(int dataIndex) {
    return new ChartType[] { ChartType.LINE_UNI };
  }

  /* (non-Javadoc)
 * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#getDrawingStyle()
 */
  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("double");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(false);
    return plotSettings;
  }

    /* (non-Javadoc)
     * @see com.garverel.axialfinance.graphiques.indicators.BaseIndicator#calculate(com.garverel.axialfinance.graphiques.chart.ChartPanel, com.garverel.axialfinance.trading.Parametres)
     */
  /**
   * {@inheritDoc}
   */
    @Override
  public void calculate(ChartPanel chart, Parametres params) {
    // le calcul de ces donnees depend de la strategie simulee, celle-ci est simulee
    // apres l'actualisation des donnees graphique par l'utilisateur.
    // Le calcul de l'indicateur ne peut pas se faire lors de la mise a jour des donnees graphiques,
    // ce calcul est effectue lors des repaint dans paintAt.
    // Rien ne s'affichera si aucune simulation strategique n'existe.
  }

  /**
   * Calcule et trace la courbe de la strategie donnee ainsi que ses signaux.
   */ 
 @Override
  public void paintAt(ChartPanel chart, Graphics2D g, Parametres para, int dataSerie,
      GraphIndicatorFormat format) {
    // The pane after dataSerie holds this indicator, so its top, height, grid and level labels all
    // use dataSerie + 1.
    this.chart = chart;
    this.priceData = chart.getTicks();
    int indicTop = chart.getPaneTop(dataSerie + 1);
    int indicHeight = chart.getPaneHeight(dataSerie + 1);
    StrategyRun strategy = (StrategyRun) chart.getPanes().getStrategyRun(); 
    // With no strategy run the scale collapses to 0..0, and the bare label is drawn only while the
    // crosshair is shown.
    if (strategy == null) {
      maxValue = 0;
      minValue = 0;
      if (chart.hasCrosshair()) {
        drawLabel(g, indicTop, "");
      }
      return;
    }
    useAltPrice = settings.getBoolean("strategy.graph.second.echver", true);
    boolean showPl = settings.getBoolean("strategy.graph.second.equpot", true);
    
    Color color = format.getLineStyle().getColorMono();
    List<StrategySignal> signals = strategy.getEntries();
    List<PositionSummary> positions = strategy.getIndicators();
    // An empty signal, position or tick list ends the paint here. This also keeps positions.get(0)
    // and priceData.valueAt(0) below from reading an empty list.
    if (signals == null || signals.isEmpty() || positions.isEmpty() || priceData.size() == 0) {
      maxValue = 0;
      minValue = 0;
      drawLabel(g, indicTop, "");
      return;
    }
    Stock stock = strategy.getStock();

    boolean sameStock = chart.getStock().getId() == stock.getId();
    // La date du premier tick doit etre coherente
    // avec la date de la premiere position ! 
    // Pourquoi reconstituer des series completes pour le facteur de performance ?
    // si les donnees sont coherentes ?
    boolean sameDates = positions.get(0).getDate().equals(priceData.valueAt(0).getDate());
    sameDates = true;

    boolean samePeriod = strategy.getPeriodicity() == chart.getPeriodicite();
    int width = chart.getGraphWidth(); // taille de la vignette indicateur en pixels.

    // Points are placed by tick index, so a run on another stock or periodicity would land on the
    // wrong bars. Only the label is drawn then.
    if (!sameStock || !sameDates || !samePeriod) {
      maxValue = 0;
      minValue = 0;
      drawLabel(g, indicTop, "");
      return;
    }
    // computeSeries also sets maxValue and minValue. It must run before the grid, the level labels
    // and every toScreenY call below.
    this.ticks = computeSeries(positions, showPl);
    GridLinePainter gridPainter;
    // Indique l'affichage de l'axe des valeurs a droite.
    chart.getPanes().getIndicatorAt(dataSerie).getChart().setVisible(useAltPrice);

    gridPainter = (GridLinePainter) ContexteBourse.getComponentManager().get("quad.horiz.second");
    gridPainter.setStepCount(format);
    gridPainter.drawGridLines(g, chart, width, chart.getVisibleBars(), dataSerie + 1);
    LevelLabelPainter painter;
    painter = new LevelLabelPainter(format);

    painter.drawLevelLabels(g, chart, maxValue, minValue, dataSerie + 1);

    drawLabel(g, indicTop, strategy.getStrategy().getLibelle());
    drawLine(ticks, g, color, indicTop, indicHeight);
    TradeRecord equity = strategy.getStats();

    boolean isddField = settings.getBoolean("strategy.graph.second.boxMaxDrawDown", true);
    if (isddField) {
      drawDrawDownBox(equity, g, color, indicTop, indicHeight);
    }
    // signaux de la strategie
    drawSignals(signals, g, indicTop, indicHeight);
    // The series is rebuilt on each repaint, because calculate() computes nothing for this
    // indicator.
    ticks.clear();
  }

  /**
   * Rend la visuel de la courbe.
   */
  private void drawLine(List<Double> prices, Graphics2D g, Color color, int indicTop,
      int indicHeight) {
    // addPoint appends from npoints = 0, so the presized arrays only reserve room. Null values are
    // skipped, and the polyline joins the points on either side of a gap.
    Polygon line = new Polygon(); // contour courbe prix
    line.xpoints = new int[prices.size()];
    line.ypoints = new int[prices.size()];
    for (int tickIndex = 0; tickIndex < prices.size(); tickIndex++) {
      Double prix = prices.get(tickIndex);
      if (prix != null) {
        line.addPoint(PointMapper.toX(chart, tickIndex),
            toScreenY(indicTop, indicHeight, getValueOf(prices, tickIndex)));
      }
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(color);
    g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
  }

  /**
   * Trace les differents signaux de la strategieEquity.
   * @param g : graphics
   * @param indicTop : position en y du cadre indicateur
   * @param indicHeight : hauteur du cadre indicateur
   * @param signals : liste des signaux de la strategieEquity
   */
  private void drawSignals(List<StrategySignal> signals, Graphics2D g, int indicTop,
      int indicHeight) {
    boolean showCurrentVal = settings.getBoolean("strategy.graph.second.boxLabel", true);
    boolean showArrow = settings.getBoolean("strategy.graph.second.arrow", true);
    boolean isSigField = settings.getBoolean("strategy.graph.second.boxVoidSignal", true);
    int tickIndex;
    for (StrategySignal signal : signals) {
      // Signals are matched by date in the series of the chart periodicity. A negative index means
      // the date has no tick and the signal is skipped.
      tickIndex = StrategyGraphics.indexOfTickDate(
          priceData.getTicksFor(chart.getPeriodicite()), signal.getDate());
      if (tickIndex < 0) {
        continue; // Cette date de signalSignal n'est pas connue dans la serie des cours.
      }
      int x = PointMapper.toX(chart, tickIndex); // position en x du tick.
      // The marker sits on the plotted curve at the signal's tick, not on the price.
      int y = toScreenY(indicTop, indicHeight, getValueOf(ticks, tickIndex));
      if (signal.getState() == StrategySignal.SignalState.EXECUTED) {
        StrategyGraphics.drawTradeLabel(
            signal, g, x, y, y, showArrow, showCurrentVal); // execute
        continue;
      }
      if (signal.getState() == StrategySignal.SignalState.SIGNAL) {
        StrategyGraphics.drawOrderLabel(
            signal, g, chart, x, y, y, showArrow, showCurrentVal); // signalSignal en attente
        continue;
      }
      if (signal.getState() == StrategySignal.SignalState.PASS) {
        if (isSigField) {
          StrategyGraphics.drawPositionLabel(
              signal, g, chart, x, y, y, showArrow, showCurrentVal); // signal a trou
        }
        continue;
      }
      if (signal.getState() == StrategySignal.SignalState.NO_EXECUTED) {
        StrategyGraphics.drawStatusMarker(
            signal, g, chart, x, y, y, showArrow, showCurrentVal); // trade non execute.
      }
    }
  }

  /**
   * Trace le rectangle du drawdown.
   * @param g : graphics
   * @param indicHeight : hauteur du cadre de graphique.
   */
  private void drawDrawDownBox(
      TradeRecord equity, Graphics2D g, Color color, int indicTop, int indicHeight) {
    // Style permettant de rendre la ligne en pointille.
    g.setColor(color);
    // A dash array of {2} gives 2 px drawn and 2 px skipped.
    float[] stroke = new float[1];
    stroke[0] = 2;
    g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 5.0f, stroke, 0.0f));
    // On trace le rectangle qui donne la mesure du DrawDown.
    // ----------------------------------
    int indexMax = StrategyGraphics.indexOfTickDate(
        priceData.getTicksFor(chart.getPeriodicite()), equity.getStartDate());
    int indexCreux = StrategyGraphics.indexOfTickDate(
        priceData.getTicksFor(chart.getPeriodicite()), equity.getEndDate());
    
    double cours2 = getValueOf(ticks, indexCreux);
    double cours1 = getValueOf(ticks, indexMax);
    int x1 = PointMapper.toX(chart, indexMax);
    int y1 = toScreenY(indicTop, indicHeight, cours1);
    int x2 = PointMapper.toX(chart, indexCreux);
    int y2 = toScreenY(indicTop, indicHeight, cours2);
    try {
      // gere les erreurs si le dessin doit se faire au dela de la taille de la vignette.
      Rectangle clip = g.getClipBounds();
      // The clip spans the full graph width and twice the pane height from indicTop. The caller's
      // clip is put back just after drawing.
      Rectangle drawDowClipBound = new Rectangle(0, indicTop, chart.getGraphWidth(),
          indicHeight + indicHeight); 
      g.setClip(drawDowClipBound);
      // The gauge shows the gap between the two plotted values when exit prices are plotted, and
      // the stats profit otherwise.
      if (useAltPrice) {
        StrategyGraphics.drawDdmGauge(g, x1, y1, x2, y2, cours1 - cours2);
      } else {
        StrategyGraphics.drawDdmGauge(g, x1, y1, x2, y2, equity.getProfit());
      }
      g.setClip(clip);
    } catch (Exception ex) {
      // L'affichage de l'indicateur seule est ecrasé par l'affichage du titre du graphique.
    }
    // Retour au style de trace pour les courbes.
    g.setStroke(new BasicStroke(1.0f));
  }

  /**
   * Ajoute ou retire la/les valeurs necessaires pour une serie pleine.
   * @param positions liste des positions de la strategieEquity
   * @return la liste completee
   */
  private List<Double> computeSeries(List<PositionSummary> positions, boolean showPl) {
    List<Double> series = new ArrayList<>();
    // les dates de debut des series etant differentes, on doit parfois
    // supprimer des indicateurs.
    Tick firstTick = priceData.valueAt(0);
    PositionSummary firstPosition = positions.get(0);
    int tickIndex = 0;
    int dateIndex = 0;
    // This aligns the two series on their first common date. If ticks start earlier, shift is the
    // tick index of the first position. If positions start earlier, shift is minus the position
    // index of the first tick. For example, a first position at tick 3 gives shift 3, so tick 3
    // reads positions[0].
    if (firstTick.getDate().before(firstPosition.getDate())) {
      tickIndex = StrategyGraphics.indexOfTickDate(
          priceData.getTicksFor(chart.getPeriodicite()), firstPosition.getDate());
    } else if (firstTick.getDate().after(firstPosition.getDate())) {
      dateIndex = StrategyGraphics.indexOfDate(positions, firstTick.getDate());
    }
    int shift = tickIndex - dateIndex;

    double maxPrix = -Double.MAX_VALUE;
    double minPrix = Double.MAX_VALUE;
    
    PositionSummary position;
    int firstIndex = chart.getScale().getFirstIndex();
    int lastIndex = chart.getScale().getLastIndex();
    double lastPlot = 0; // valeur d'affichage de la position precedente.
    double val = 0;
    for (int tickIndex2 = 0; tickIndex2 < priceData.size(); tickIndex2++) {
      try {
        // An index outside positions throws, and the catch adds null. The series therefore always
        // keeps one entry per tick, and its index equals the tick index.
        position = positions.get(tickIndex2 - shift);
        double currentPlot = getPlotPrice(position);
        val = currentPlot;
        if (tickIndex2 == 0) {
          lastPlot = currentPlot;
        }
        boolean showNextPointPlot = false; // affichage du valeur suivante.
        // Without P/L mode every position is plotted. Otherwise only the first, open, reversed and
        // last positions are plotted, and the rest are null. An open position repeats the previous
        // value, so the curve stays flat while a trade is held.
        if (!showPl) {
          series.add(val);
          showNextPointPlot = true;
        } else if ((tickIndex2 == shift)
            || position.isOpen()
            || position.isReversed()
            || (tickIndex2 == shift + positions.size() - 1)) {
          if (position.isOpen()) {
            val = lastPlot;
          }
          series.add(val);
          showNextPointPlot = true;
        }
        if (! showNextPointPlot) {
          series.add(null);
        }
        // gestion affichage echelle echelle.
        // valeur suppl de calculee au deplacement du curseur ONGLET "echelles".
        // tickIndex de debut et de fin par exemple : first=current+shiftRight, 
        // final=current-shiftLeft. 
        if (tickIndex2 < firstIndex - 2 || tickIndex2 > lastIndex + 5) {
          // en dehors du champ d'application des echelles maxima.
          lastPlot = currentPlot;
          continue;
        }
        if (maxPrix < currentPlot) {
          maxPrix = currentPlot;
        }
        if (minPrix > currentPlot) { // si le prix inferieur au min
          minPrix = currentPlot;
        }
        lastPlot = currentPlot;
      } catch (Exception e) {
        series.add(null);
      }
    }
    // calcul l'echelle.
    double margin = Math.abs(maxPrix - minPrix) * 0.05;
    axisScale = new AxisScale();
    axisScale.setPercent(this.plotSettings.isVisible());
    axisScale.setRange(maxPrix + margin, minPrix - margin);
    maxValue = axisScale.getMax();
    minValue = axisScale.getMin();
    return series;
  }

  private boolean useAltPrice;
  private double getPlotPrice(PositionSummary position) {
    // Driven by the "strategy.graph.second.echver" preference read in paintAt, which must be set
    // before computeSeries.
    if (useAltPrice) {
      return position.getExitPrice();
    }
    return position.getFees();
  }

  /**
   * Retourne la position en y correspondante au prix donne par rapport
   * a l'echelle du graphique.
   * @param indicTop position en y du cadre indicateur
   * @param indicHeight hauteur du cadre indicateur
   * @param y valeur a placer
   * @return la position en y a l'ecran
   */
  private int toScreenY(int indicTop, int indicHeight, double y) {
    // maxValue maps to indicTop and minValue to indicTop + indicHeight. For example, max 110, min
    // 100, height 200 and value 105 give indicTop + 100.
    return indicTop + (int) Math.round(
        indicHeight * ((maxValue - y) / (maxValue - minValue)));
  }

  /** 
   * Etiquette afficheur nom de l'indicateur.
   * @param g
   * @param y position en Y du cadre de l'indicateur.
   * @param curVal libelle de la strategie. (peut etre vide)
   */
  private void drawLabel(Graphics2D g, int y, String curVal) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
    String text = getLabel() + " : " + Messages.getLocalizedString("word.strategy") + " " + curVal;
    // Calcule la position du (x,y) du texte.
    // Taille effective du titre.    
    int height = (int) g.getFont().getStringBounds("Indic", g.getFontRenderContext()).getHeight();

    g.setColor(chart.getTextColor());
    g.setFont(chart.getFont());
    TextLayout mLayout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
    // The baseline sits height - 2 px below the pane top, so the text stays inside the pane.
    mLayout.draw(g, 5f, (float) (y + height - 2));
    int width = (int) mLayout.getBounds().getHeight();
    // fixe les dimensions du cadre de l'etiquette de l'indicateur.
    this.bounds = new Rectangle(3, y - height - 2, 
        (int) mLayout.getBounds().getWidth() + 5, width + 2);
  }

}
