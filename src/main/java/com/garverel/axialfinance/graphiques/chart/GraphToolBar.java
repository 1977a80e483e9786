/*
 * Base for chart toolbars. init stores the chart panel and its settings, sets up the layout, then
 * calls setupContent, which is empty here, so subclasses choose which of the button factories to
 * use and place. The factories build buttons for indicators, refresh, horizon zoom, the drawing
 * cursor, support and resistance entry, help, and the day-by-day pair. Most of them only return
 * the button, but createZoomButton also adds its own. Day-by-day actions check the "DBD"
 * subscription type on every click and show an information message when it is not valid. The
 * analysis viewer and the support/resistance dialog are kept in ContexteBourse, so repeated clicks
 * reuse one window.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.icons.PencilIcon;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.panels.AnalysisViewer;
import com.garverel.axialfinance.panels.DayByDayPane;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class GraphToolBar extends JPanel {
    protected BaseChartPanel graphPanel;
    protected ChartPanel graphModel;
    protected Logger log = Logger.getLogger(getClass().getName());
    /**
     * The data configuration is read when the toolbar is constructed; it supplies the segment
     * style defaults used by createObject.
     */
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    /**
     * The shared 25x25 preferred size used by the square icon buttons.
     */
    protected Dimension buttonSize = new Dimension(25, 25);
    /**
     * Stays null unless a subclass assigns it, and updateIcon does nothing while it is null.
     */
    protected AbstractButton indicatorButton;

    public GraphToolBar() {
    }

    /**
     * Must be called before any factory method, because they all read graphPanel or graphModel,
     * which the no-argument constructor leaves null.
     */
    public void init(BaseChartPanel graphPanel) {
        this.graphPanel = graphPanel;
        this.graphModel = graphPanel.getSettings();

        setLayout(new MigLayout("ins 0, hidemode 3"));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 2));
        // setupContent is called last, so subclass overrides can rely on the fields and the layout
        // already being set.
        setupContent();
    }

    protected void setupContent() {
    }

    /**
     * The new object's style comes from "thicksegment" (default 2.0), "dashsegment" (default 0)
     * and "colorsegment" (default 0) in the data configuration.
     */
    protected ObjetGraphique createObject(int indicator) {
        ObjetGraphique objectGraph = new ObjetGraphique(indicator);
        objectGraph.getStyle().setThickness(config.getFloat("thicksegment", 2.0f));
        objectGraph.getStyle().setDashStyle(config.getInt("dashsegment", 0));
        objectGraph.getStyle().setColorRGB(config.getInt("colorsegment", 0));
        return objectGraph;
    }

    protected JButton createIndicatorsButton() {
        final JButton button;
        // On a commodities platform the button shows an icon; otherwise it shows localized text.
        if (PlatformInfo.isCommodities()) {
            button = new JButton(Icons.indicatorsIcon.getIcon());
        } else {
            button = new JButton(Messages.getLocalizedString("word.indics"));
        }
        button.setFocusable(false);
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setHorizontalTextPosition(SwingConstants.LEADING);
        button.setToolTipText(Messages.getLocalizedString("tip.frmgraphe24"));

        // Every press builds a fresh indicator dialog parented to the button's window. The
        // dialog's indicators are refreshed before it is shown.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Window parent = (Window) button.getTopLevelAncestor();
                IndicatorDialog dialog = new IndicatorDialog(parent, graphPanel);
                dialog.refreshIndicators();
                dialog.show();
            }
        });
        return button;
    }

    protected JButton createRefreshButton() {
        final JButton button = new JButton(Icons.deleteIcon.getIcon());
        button.setToolTipText(Messages.getLocalizedString("tip.frmgraphe14"));
        button.setPreferredSize(buttonSize);
        // Refreshes the chart area with true as its argument.
        button.addActionListener(e -> graphPanel.getChartArea().refresh(true));
        return button;
    }

    protected AbstractButton createZoomButton() {
        DropDownToggle popupButton = new DropDownToggle();
        // The icon starts at number 0. updateIcon later replaces it from the model's label step,
        // but only if a subclass stores this button as indicatorButton.
        popupButton.setIcon(Icons.numberIcon(0));
        popupButton.setPopupMenu(new HorizonPopupMenu(graphPanel, popupButton));
        popupButton.setToolTipText(Messages.getLocalizedString("tip.frmgraphe21"));
        popupButton.setPreferredSize(new Dimension(35,25));
        // This factory adds the button to the toolbar itself, so the caller only needs the
        // returned reference.
        add(popupButton);
        return popupButton;
    }

    protected AbstractButton createCursorButton() {
        ChartPopupMenu menu = new ChartPopupMenu(graphPanel);
        DropDownToggle button =
                new DropDownToggle(new PencilIcon(19, 19, ColorPalette.getButtonIconColor()), menu);
        button.setToolTipText(Messages.getLocalizedString("tip.frmgraphe22"));
        button.setPreferredSize(new Dimension(30, 25));
        return button;
    }

    protected JButton createResSupButton() {
        JButton button = new JButton(Icons.resSupIcon.getIcon());
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(Messages.getLocalizedString("tip.frmgraphe18"));
        button.setPreferredSize(buttonSize);
        // Handling mousePressed rather than an action event opens the frame on press, for any
        // mouse button.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showResSupFrame();
            }
        });
        return button;
    }

    protected JButton createHelpButton() {
        JButton button = new JButton(Icons.helpIcon.getIcon());
        button.setToolTipText(Messages.getLocalizedString("menu.frmgraphe.helpecran"));
        button.setPreferredSize(buttonSize);
        button.addActionListener(e -> {
            HelpManager.openUserGuide("framegraph");
        });
        return button;
    }

    protected JPanel createDbdPanel() {
        JPanel dbdPanel = new JPanel(new MigLayout("ins 0", "[]", "[center]1[center]"));
        dbdPanel.setOpaque(false);
        dbdPanel.setBorder(BorderFactory.createEmptyBorder());

        final JToggleButton dbdButton = new JToggleButton("DBD");
        dbdButton.setFont(FontFactory.getSmallFont());
        dbdButton.setForeground(new Color(16, 120, 178));
        dbdButton.setMargin(new Insets(0, 0, 0, 0));
        dbdButton.setToolTipText(Messages.getLocalizedString("tip.daybyday1"));
        // With a valid subscription, the toggle's state is saved as the "dbd" boolean setting and
        // the chart area is repainted to apply it.
        dbdButton.addActionListener(e -> {
            if (new SubscriptionDao().isValidType("DBD")) {
                graphPanel.getSettings().setBooleanSetting("dbd", dbdButton.isSelected());
                graphPanel.getChartArea().repaint();
            } else {
                JOptionPane.showMessageDialog(this, Messages.getLocalizedString("mes.abonwrong"),
                        Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
            }
        });

        final JButton analyseButton = new JButton("Ana.");
        analyseButton.setFont(FontFactory.getSmallFont());
        analyseButton.setForeground(new Color(16, 120, 178));
        analyseButton.setMargin(new Insets(0, 0, 0, 0));
        analyseButton.setToolTipText(Messages.getLocalizedString("tip.daybyday2"));
        analyseButton.addActionListener(e -> {
            if (new SubscriptionDao().isValidType("DBD")) {
                // One analysis viewer is shared through ContexteBourse. It is created and moved to
                // (-20, -20) on first use, then reused, and each click loads this chart's stock
                // into it.
                AnalysisViewer analysePane = ContexteBourse.getFrameShowAnalyse();
                if (analysePane == null) {
                    analysePane = new DayByDayPane();
                    analysePane.moveTo(-20, -20);
                    ContexteBourse.setFrameShowAnalyse(analysePane);
                }
                analysePane.loadStock(graphModel.getStock());
                analysePane.show();
            } else {
                JOptionPane.showMessageDialog(this, Messages.getLocalizedString("mes.abonwrong"),
                        Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        dbdPanel.add(dbdButton, "width :30:30, height :12:12, wrap");
        dbdPanel.add(analyseButton, "width :30:30, height :12:12");

        // The toggle starts selected only if the stored "dbd" setting is true and the subscription
        // check also passes.
        dbdButton.setSelected(graphPanel.getSettings().getBooleanSetting("dbd") && new SubscriptionDao().isValidType("DBD"));
        return dbdPanel;
    }

    protected void updateIcon() {
        if (indicatorButton != null)
            indicatorButton.setIcon(Icons.numberIcon(graphModel.getLabelStep()));
    }

    protected void showResSupFrame() {
        // On the first call a dialog is built, its panel is initialised with this chart's stock,
        // and the dialog is stored under "FrameEnterResSup" and shown. Later calls rebind the
        // stored dialog to this chart and bring it to the front without initialising the panel
        // again.
        ResSupDialog dialog = (ResSupDialog) ContexteBourse.get("FrameEnterResSup");
        if (dialog == null) {
            StockResSupPanel panel = new StockResSupPanel();
            dialog = new ResSupDialog(graphPanel, panel, true);
            panel.initialize(graphModel.getStock());
            ContexteBourse.put("FrameEnterResSup", dialog);
            dialog.show();
        } else {
            dialog.bindChart(graphPanel);
            dialog.bringToFront();
        }
    }
}
