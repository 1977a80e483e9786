/*
 * Builds and shows the results window for a strategy run. The window has a frame titled with the
 * strategy label, run id and start date, and the stock name as its heading. Four tabs show the
 * run's results, positions, equities and parameters, and export and close buttons sit below them.
 * Export is enabled only while the positions or equities tab is selected, and its action picks the
 * exporter from the selected tab index.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.strategies.equity.EquityExcelExporter;
import com.garverel.axialfinance.trading.strategies.equity.TradeReportExporter;
import com.garverel.axialfinance.trading.strategies.equity.TradesTablePanel;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Fenetre d'affichage des resultats d'une strategie
 *
 */
public class StrategyReportDialog {

    private PanelFrame dialog;
    private JTabbedPane tabs;
    private JButton exportButton;

    public StrategyReportDialog(StrategyRun engine) {
        super();

        this.dialog = new PanelFrame(Messages.getLocalizedString("titre.frmreportstrat") +
                " " + engine.getStrategy().getLibelle() + " - Ref " + engine.getRunId() +
                " - " + PriceFormats.getSlashDate().format(engine.getStartDate()));

        JLabel titre = new JLabel(engine.getStock().getName());
        titre.setHorizontalAlignment(JLabel.CENTER);
        titre.setFont(FontFactory.getTitleFont());

        StrategyResultPanel resultView = new StrategyResultPanel(engine);
        PositionsTablePanel positionView = new PositionsTablePanel(engine, dialog);
        HtmlViewPanel htmlView = new HtmlViewPanel(engine);
        TradesTablePanel equityView = new TradesTablePanel(engine);

        tabs = new JTabbedPane();
        tabs.addTab(Messages.getLocalizedString("word.results"), resultView);
        tabs.addTab(Messages.getLocalizedString("word.positions"), positionView);
        tabs.addTab("Equities", equityView);
        tabs.addTab(Messages.getLocalizedString("word.params"), htmlView);
        // Indices 1 and 2 are the positions and equities tabs in the order added above, so
        // reordering the tabs means updating this check and the export action; the listener is
        // attached after all tabs exist, so adding them does not fire it before exportButton is
        // assigned.
        tabs.addChangeListener(changeEvent -> exportButton.setEnabled(tabs.getSelectedIndex() == 1 || tabs.getSelectedIndex() == 2));

        JPanel p1 = new JPanel(new GridLayout(1, 1));
        p1.setPreferredSize(new Dimension(700, 500));
        p1.add(tabs);

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));

        exportButton = Buttons.createButton(Messages.getLocalizedString("verb.export"));
        // Starts disabled because the results tab is selected when the window opens.
        exportButton.setEnabled(false);
        exportButton.addActionListener(e -> {
            // Tabs 0 and 3 have nothing to export; index 3 falls through both branches.
            if (tabs.getSelectedIndex() != 0) {
                if (tabs.getSelectedIndex() == 1) {
                    TradeReportExporter exp = new TradeReportExporter(
                            Messages.getLocalizedString("lib.exppositions"),
                            engine);
                    // Positions are exported through a dialog titled with the localized positions
                    // label.
                    exp.showExportDialog();
                } else if (tabs.getSelectedIndex() == 2) {
                    EquityExcelExporter exporter = new EquityExcelExporter(engine);
                    exporter.export();
                }
            }
        });

        dialog.addCentre(titre, p1);
        dialog.addBas(exportButton, closeButton);
    }

    /**
     * Sizes the frame from its content before making it visible.
     */
    public void show() {
        dialog.setPack();
        dialog.setVisible(true);
    }
}
