/*
 * Swing window that draws the grid: a gapless GridLayout of rows by columns, with each cell
 * wrapping a chart panel under a centred bold title bar. Right-clicking the title bar opens a menu
 * that resizes the grid through GridController.setGridSize, which in turn calls refresh. Once
 * addListeners is called, window state, size and location are written back into GridConfig, and
 * closing the window notifies the listener and refreshes every chart.
 */
package com.garverel.axialfinance.graphiques.grid;

import com.garverel.axialfinance.commons.KeyBindings;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.FrameState;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.SideLinesBorder;
import com.garverel.commun.ui.listeners.ComponentMoveListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class GridFrame extends JFrame {
  private Configuration properties = PreferencesStore.getInstance()
      .getDataConfiguration();
  
  private GridLayout gridLayout;

  private GraphEventListener listener;

  private Logger logger = Logger.getLogger(getClass().getName());

  private GridConfig config;

  private GridController controller;

  public GridFrame(GridController controller) throws HeadlessException {
    this.controller = controller;
    config = (GridConfig) controller.getFrameType();
    setTitle(config.getTitle());
    gridLayout = new GridLayout(config.getRows(), config.getColumns());
    // Zero gaps make the cells touch; the border added in createPanel draws the separators.
    gridLayout.setHgap(0);
    gridLayout.setVgap(0);
    getContentPane().setLayout(gridLayout);
    // Restores the saved window state; any other state leaves the frame in its normal state.
    if (config.getFrameState() == FrameState.ICONIFIED) {
      setExtendedState(ICONIFIED);
    } else if (config.getFrameState() == FrameState.EXTENDED) {
      setExtendedState(MAXIMIZED_BOTH);
    }
  }

  public void setListener(GraphEventListener listener) {
    this.listener = listener;

  }

  public void addListeners() {
    // On close, the listener, if set, receives a "grid" FrameRequest for the controller; every
    // chart is then refreshed whether or not a listener exists.
    addWindowListener(new WindowCloseListener2(e->{
      if (listener != null) {
        listener.onFrameRequest(new FrameRequest(controller, "grid")); 
      }
      controller.refreshAll();
    }));
    // Other states, such as maximised in one direction only, leave the stored state unchanged.
    addWindowStateListener(e -> {
      if (e.getNewState() == Frame.NORMAL) {
        config.setFrameState(FrameState.OPEN);
      } else if (e.getNewState() == Frame.ICONIFIED) {
        config.setFrameState(FrameState.ICONIFIED);
      } else if (e.getNewState() == Frame.MAXIMIZED_BOTH) {
        config.setFrameState(FrameState.EXTENDED);
      }
    });
    // Besides updating the config, the width and height are stored under keys by frame type; these
    // are the keys GridConfig reads for a new grid's default size.
    addComponentListener(new ComponentResizeListener(e -> {
      config.setFrameSize(getSize());
      properties.setProperty("last.dim.w." + config.getType().getCode(),
          getWidth());
      properties.setProperty("last.dim.h." + config.getType().getCode(),
          getHeight());
    }));

    addComponentListener(new ComponentMoveListener(e -> {
      config.setFrameLocation(getLocation());
    }));
  }

  /**
   * GridLayout fills row by row in the order components are added, which matches the [row][column]
   * order of the array. If building one cell throws, that cell is logged and skipped, so later
   * panels shift one slot earlier.
   */
  public void addPanels(BaseChartPanel[][] gridPanels2) {
    for (int i = 0; i < gridPanels2.length; i++) {
      for (int j = 0; j < gridPanels2[i].length; j++) {
        BaseChartPanel panel = gridPanels2[i][j];
        try {
          JPanel graphPanel2 = createPanel(panel);
          this.getContentPane().add(graphPanel2);
        } catch (Exception e) {
          logger
              .warning("Impossible de créer le panelGraphe pour la grille at "
                  + i + "/" + j);
        }
      }
    }
  }

  /**
   * The layout gets the new counts before the panels are re-added, and revalidate and repaint are
   * needed because the contents change while the window is showing.
   */
  public void refresh(BaseChartPanel[][] gridPanels2) {
    gridLayout.setRows(config.getRows());
    gridLayout.setColumns(config.getColumns());
    getContentPane().removeAll();
    this.addPanels(gridPanels2);
    this.revalidate();
    this.repaint();
  }

  private JPanel createPanel(BaseChartPanel cc) {
    final AbstractGraphPanel graphPanel = cc.getGraphPanel();

    // Routes the chart's key bindings to its graph panel with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
    // so shortcuts work while any child of that panel has focus.
    cc.attachContainer(new KeyBindings() {

      @Override
      public void bindKey(KeyStroke keyStroke, Object action) {
        graphPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(keyStroke, action);
      }

      @Override
      public void bindAction(Object action, Action handler) {
        graphPanel.getActionMap().put(action, handler);
      }

    });
    JLabel titleLabel = createTitleLabel(cc);
    // The two empty labels with pushx absorb the spare width on each side, centring the title.
    JPanel titlePanel = new JPanel(new MigLayout("ins 0, fillx", "[center]"));
    titlePanel.add(new JLabel(), "pushx");
    titlePanel.add(titleLabel);
    titlePanel.add(new JLabel(), "pushx");
    titlePanel.addMouseListener(new ContextMenuMouseListener(e2 -> {
      showGridMenu(e2);
    }));
    // Keeps the title bar in step when the chart's frame.title property changes.
    cc.addPropertyListener("frame.title", e -> titleLabel.setText((String) e.getNewValue()));

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(titlePanel, BorderLayout.NORTH);
    panel.add(graphPanel, BorderLayout.CENTER);
    graphPanel.refreshLayout();
    panel.setBorder(new SideLinesBorder(Color.GRAY, false, false,
        true, true));
    return panel;
  }

  private JLabel createTitleLabel(BaseChartPanel cc) {
    JLabel label = new JLabel(" " + cc.getTitle());
    Font font = label.getFont();
    font = font.deriveFont(Font.BOLD);
    label.setFont(font);
    // A chart with an empty stock (id 0) shows only spaces, which leaves the title bar its text
    // height.
    if (cc.getSettings().getStock().getId() == 0) {
      label.setText("    ");
    }
    return label;
  }

  /**
   * Offers one submenu per row count from 1 to 6, each listing column counts from 2 to 6, with
   * singular or plural wording for the rows.
   */
  private void showGridMenu(MouseEvent e2) {
    JPopupMenu popupMenu = new JPopupMenu();
    JMenu columnsMenu = new JMenu(Messages.getLocalizedString("lib.modify.grid") + " ...");
    popupMenu.add(columnsMenu);
    for (int i = 1; i <= 6; i++) {
      final int rows = i;
      JMenu rowsMenu;
      if (i == 1) {
        rowsMenu = new JMenu(i + " " + Messages.getLocalizedString("word.line.c"));
      } else {
        rowsMenu = new JMenu(i + " " + Messages.getLocalizedString("word.lines.c"));
      }
      for (int j = 2; j <= 6; j++) {
        final int cols = j;
        JMenuItem item = new JMenuItem(j + " " + Messages.getLocalizedString("word.columns"));
        // Disables only the current size: with a 1x2 grid, just "1 line / 2 columns" is greyed
        // out.
        item.setEnabled((config.getRows() == rows && config.getColumns() != cols)
            || config.getRows() != rows);
        item.addActionListener(e1 -> {
          // The resize applies only after a listener has been set with setListener.
          if (listener != null) {
            controller.setGridSize(rows, cols);
          }
        });
        rowsMenu.add(item);
      }
      columnsMenu.add(rowsMenu);
    }
    popupMenu.show(e2.getComponent(), e2.getX(), e2.getY());
  }

}
