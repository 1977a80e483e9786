package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The Graph Registry responsible for all graphs and objects (reperes and lines and indicators).
 */
public abstract class GraphRegistry {

  protected Map<String, Indicator> graphs;
  protected Logger log;

  public GraphRegistry() {
    // Keys are indicator codes, so registering two indicators with the same code keeps only the
    // last one.
    graphs = Collections.synchronizedMap(new HashMap<String, Indicator>());
    log = Logger.getLogger(getClass().getName());
  }

  /**
   * Recuperer le graphique demande.
   *
   * @param key Le nom du graphique.
   * @return Le graphique demande.
   */
  public Indicator getGraph(String key) {
    return graphs.get(key);
  }

  /**
   * Indicateur enregistre sous ce code, null s'il n'y en a pas. Les graphes l'enveloppent dans un
   * IndicatorWrapper, qui en cree sa propre instance.
   */
  public Indicator create(String code) {
    return getGraph(code);
  }

  public Indicator createIndicator(String code) {
    return getGraph(code);
  }

  public Indicator findIndicator(String code) {
    return getGraph(code);
  }

  /**
   * Recuperer la totalite des graphiques enregistres.
   *
   * @return La totalite des graphiques.
   */
  public Collection<Indicator> getAllGraphs() {
    // Returns the live view of the synchronized map; iterating it while another thread changes the
    // map needs a lock on the map.
    return graphs.values();
  }

  /**
   * Enregistrer des graphiques.
   *
   * @param graph Le graphique a enregistrer, un indicateur (avec le nom).
   */
  public void addGraph(Indicator graph) {
    graphs.put(graph.getCode(), graph);
  }

  /**
   * Enregistre la vue d'un indicateur importe.
   */
  public void addView(Indicator view) {
    addGraph(view);
  }

  public void removeGraph(Indicator value) {
    graphs.remove(value.getCode());
  }

  /**
   * Supprimer un graphique.
   *
   * @param key Le code du graphique.
   */
  public void removeGraphByName(String key) {
    graphs.remove(key);
  }

  /**
   * Mettre à jour le graphique : il est retire puis enregistre a nouveau, puis mis a jour dans tous les graphes ouverts.
   *
   * @param graph     L'indicateur.
   * @param modify Transmis a la mise a jour de chaque graphe ouvert.
   */
  public void updateGraph(Indicator graph, boolean modify) {
    // Removal before adding replaces any indicator registered under the same code, then every open
    // chart frame is told to refresh it.
    removeGraphByName(graph.getCode());
    addGraph(graph);
    for (BaseFrame frame : ((WorkspaceManager) ContexteBourse.get("ecranModel")).getFramesOfType(FrameType.GRAPHE)) {
      BaseChartPanel chart = (BaseChartPanel) frame;

      // Modification de (s) indicateur/reperes.
      chart.getSettings().getPanes().updateIndicator(graph, modify);
    }
  }

  /**
   * Recuperation des indicateurs sous forme de liste.
   *
   * @return La liste des indicateurs.
   */
  public List<Indicator> getIndicators() {
    return new ArrayList<Indicator>(getAllGraphs());
  }

  public List<Indicator> getIndicatorsFor(Periodicite p) {
    List<Indicator> graphsPeriodicity = new ArrayList<Indicator>();
    Iterator itr = getAllGraphs().iterator();
    while (itr.hasNext()) {
      Indicator g = (Indicator) itr.next();
      // ALIGN_LEFT indicators are treated as drawn on the price chart, ALIGN_RIGHT ones as drawn
      // in a separate pane.
      boolean onChart = g.getDrawingStyle().getThickness() == GraphIndicatorFormat.ALIGN_LEFT;
      if (onChart) {
        // Single-digit precisions are filtered by code and periodicity; common-period precisions
        // are added without either check.
        if (IndicatorLabels.isSingleDigit(g.getPrecision())) {
          // Les codes reconnus par ChartType et MII sont exclus.
          boolean isGraphOnly = true;
          if (ChartType.isNonBasicName(g.getCode()) || "MII".equals(g.getCode())) {
            isGraphOnly = false;
          }
          if (isGraphOnly && g.isAvailableFor(p)) {
            graphsPeriodicity.add(g);
          }
        } else if (IndicatorLabels.isCommonPeriod(g.getPrecision())) {
          graphsPeriodicity.add(g);
        }
      }
    }
    return graphsPeriodicity;
  }

  public List<Indicator> getMainIndicators() {
    List<Indicator> graphsPeriodicity = new ArrayList<Indicator>();
    Iterator itr = getAllGraphs().iterator();
    while (itr.hasNext()) {
      Indicator g = (Indicator) itr.next();
      boolean onChart = g.getDrawingStyle().getThickness() == GraphIndicatorFormat.ALIGN_LEFT;
      if (onChart && IndicatorLabels.isSingleDigit(g.getPrecision())) {
        // Les codes reconnus par ChartType et MII sont exclus.
        boolean isGraphOnly = true;
        if (ChartType.isNonBasicName(g.getCode()) || "MII".equals(g.getCode())) {
          isGraphOnly = false;
        }
        if (isGraphOnly) {
          graphsPeriodicity.add(g);
        }
      }
    }
    return graphsPeriodicity;
  }

  public List<Indicator> getAllIndicators() {
    List<Indicator> graphsPeriodicity = new ArrayList<Indicator>();
    Iterator itr = getAllGraphs().iterator();
    while (itr.hasNext()) {
      Indicator g = (Indicator) itr.next();
      boolean onChart = g.getDrawingStyle().getThickness() == GraphIndicatorFormat.ALIGN_RIGHT;
      if (onChart) {
        if (IndicatorLabels.isSingleDigit(g.getPrecision()) || IndicatorLabels.isCommonPeriod(g.getPrecision())) {
          graphsPeriodicity.add(g);
        }
      }
    }
    return graphsPeriodicity;
  }

  public List<Indicator> getSecondaryIndicators() {
    List<Indicator> graphsPeriodicity = new ArrayList<Indicator>();
    Iterator itr = getAllGraphs().iterator();
    while (itr.hasNext()) {
      Indicator g = (Indicator) itr.next();
      boolean onChart = g.getDrawingStyle().getThickness() == GraphIndicatorFormat.ALIGN_RIGHT;
      if (onChart) {
        if (IndicatorLabels.isSingleDigit(g.getPrecision())) {
          graphsPeriodicity.add(g);
        }
      }
    }
    return graphsPeriodicity;
  }

  public List<Indicator> getSortedGraphs() {
    List<Indicator> graphsPeriodicity = new ArrayList<Indicator>();
    Iterator itr = graphs.values().iterator();
    while (itr.hasNext()) {
      Indicator g = (Indicator) itr.next();
      // Precisions 12 and 30 are excluded from the sorted oscillator list.
      boolean selectedDates = g.getPrecision() == 12 || g.getPrecision() == 30;
      if (g.isOscillator() && !selectedDates) {
        graphsPeriodicity.add(g);
      }
    }
    // Sorted by lower-cased label so the order does not depend on the map's iteration order or on
    // letter case.
    graphsPeriodicity.sort(Comparator.comparing(graph -> graph.getLabel().toLowerCase()));
    return graphsPeriodicity;
  }

}
