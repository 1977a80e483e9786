/*
 * Builds a chart panel with three regions: a top bar, a central drawing area and an optional
 * bottom strip. The top bar holds a 25-pixel nav button and the info menu on the left, an origin
 * label in the middle and the graph toolbar on the right. The central area places the
 * mouse-handling painter and the ruler side by side. `initGraph` must run before
 * `updateOriginLabel`, because the label only exists once `initGraph` has built the origin panel.
 * `updateOriginLabel` shows the chart's start date in UTC, with the time for intraday
 * periodicities and the date alone for daily ones.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartMenuBar;
import com.garverel.axialfinance.graphiques.chart.GraphToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ForexPerfoChartPanel extends AbstractGraphPanel {

  public ForexPerfoChartPanel() {
    super();
  }

  private JLabel originLabel;
  /**
   * Both formats start in the JVM default zone and are only switched to UTC by `initGraph`.
   */
  private DateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
  private DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

  @Override
  public void initGraph(BaseChartPanel graphPanel) {
    graph = graphPanel;

    graphSettings = graph.getSettings();

    // Without UTC, a start date of 00:00 UTC would show as 19:00 on the previous day in a zone
    // five hours behind UTC.
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    setLayout(new BorderLayout());

    infoPanel = new DisplayMenu(graph);
    sidePanel = new GraphToolBar();
    sidePanel.init(graph);

    rightPanel = createHeader(infoPanel);

    // This call creates `originLabel`, so `updateOriginLabel` cannot be used before this point.
    JPanel centerPanel = createOriginPanel();

    /*
     * topPanel holds the left and right components (buttons, menus,...) with
     * the origin label centered between them
     */
    topPanel = new JPanel(new BorderLayout());

    topPanel.add(rightPanel, BorderLayout.WEST);
    topPanel.add(centerPanel, BorderLayout.CENTER);
    topPanel.add(sidePanel, BorderLayout.EAST);

    add(topPanel, BorderLayout.NORTH);

    // Main panel holds the painter and the ruler
    mainPanel = new JPanel(new MigLayout("ins 0, gap 0, fill, hidemode 1"));
    mainPanel.setBackground(Color.WHITE);

    painter = new GraphMouseHandler(graphPanel);
    ruler = new ForexPerfoPainter(graphSettings, graph);

    // `push` on the painter makes it take all spare space, so the ruler only fills its own cell.
    mainPanel.add(painter, "grow, push");
    mainPanel.add(ruler, "grow");

    add(mainPanel, BorderLayout.CENTER);
    // Bottom panel
    JPanel bottomCenterPanel = createCenterPanel();

    bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.add(bottomCenterPanel, BorderLayout.CENTER);
    bottomPanel.add(new JPanel(), BorderLayout.EAST);

    // The bottom panel is always built but only attached if the grid was on at init time; nothing
    // here adds it later.
    if (graphSettings.isShowGrid()) {
      add(bottomPanel, BorderLayout.SOUTH);
    }

    infoPanel.refreshMenu();

    // `componentResized` below is a no-op, so resize events reaching this panel do nothing here.
    this.addComponentListener(this);

  }

  @Override
  protected JPanel createHeader(final ChartMenuBar infoPanel) {
    JPanel hdr = new JPanel(new MigLayout("ins 0", "[]2[]2[]"));
    hdr.setOpaque(false);
    hdr.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
    hdr.add(createNavButton(), "width :25:25, height :25:25");
    hdr.add(infoPanel);

    return hdr;
  }

  public void updateOriginLabel() {
    // For a periodicity that is neither intraday nor daily, the label keeps its previous text,
    // which is empty at first.
    if (graph.getSettings().getPeriodicite().isIntraday()) {
      originLabel.setText("Origine : " + dateTimeFormat.format(graph.getSettings().getStartDate()));
    }
    else if (graph.getSettings().getPeriodicite().isDaily()) {// Display only
      // the date
      originLabel.setText("Origine : " + dateFormat.format(graph.getSettings().getStartDate()));
    }
  }

  @Override
  public void componentResized(ComponentEvent e) {
    // nop
  }

  private JPanel createOriginPanel() {
    // We put a label in the centre of the panel so that it's always
    // centered
    JPanel titlePanel = new JPanel();
    titlePanel.setLayout(new MigLayout("ins 0, fillx", "[center]", "[center]"));
    titlePanel.setOpaque(false);
    // Empty labels with `pushy` flank the origin label so that it stays centred vertically.
    titlePanel.add(new JLabel(), "pushy");

    originLabel = new JLabel();
    titlePanel.add(originLabel);
    titlePanel.add(new JLabel(), "pushy");

    return titlePanel;
  }

}
