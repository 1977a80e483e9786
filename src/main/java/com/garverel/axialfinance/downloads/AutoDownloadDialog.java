/*
 * Builds a dialog that lists every known exchange with a checkbox showing its saved
 * automatic-download state. Ticking or unticking a box persists the choice at once and, when
 * unticking, asks the controller to stop that exchange's download. Other code writes progress to
 * the dialog through appendReport. A restart button relaunches the controller when it is idle.
 * Build the dialog with the constructor first, then call show; the report area exists as soon as
 * the constructor returns.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.ExchangeDownAutoDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Exchange;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class AutoDownloadDialog {

    private DialogFrame dialog;
    private JTextArea reportArea;
    private Container parent;
    /**
     * May be null: the checkbox listener skips stopping in that case.
     */
    private AutoDownloader controller;

    /**
     * Panel order is message, exchange list, report label, report pane. createReportPane assigns
     * reportArea here, so appendReport works once construction ends.
     */
    public AutoDownloadDialog(AutoDownloader controller, Container parent) {

        this.parent = parent;
        this.dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.downauto"), parent);
        Icons.applyIcon(dialog, Icons.gridSmallIcon);
        this.controller = controller;

        JPanel panel = new JPanel(new MigLayout("ins 0, wrap 1, fill"));
        panel.add(createMessageArea(), "height 50px, growx, gapbottom 1r");
        panel.add(createExchangeList(), "growx, gapleft 1u");
        panel.add(new JLabel(Messages.getLocalizedString("word.report") + " :"), "gaptop 1u");
        panel.add(createReportPane(), "growx");

        JButton closeBtn = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeBtn.addActionListener(new CloseWindowAction(dialog));
        dialog.addCentre(panel);
        dialog.addBas(createRestartButton(), closeBtn);
    }

    private JTextArea createMessageArea()
    {
        JTextArea msg = new JTextArea(Messages.getLocalizedString("mes.frmdownauto"));
        msg.setLineWrap(true);
        msg.setEditable(false);
        msg.setWrapStyleWord(true);
        msg.setOpaque(false);
        return msg;
    }

    private JComponent createExchangeList() {

        // Loaded once and shared by every checkbox listener, which adds and updates entries in
        // place so that later clicks see earlier ones.
        final Map<Integer, DownloadSetting> states = new ExchangeDownAutoDao().loadDownloadStates();
        final JPanel panel = new JPanel(new MigLayout("ins 0, fill, wrap 1, gapy 0"));
        for (final Exchange exchange : ExchangeRepository.getInstance().getAllExchanges()) {
            DownloadSetting state = states.get(exchange.getId());
            final JCheckBox checkBox = new JCheckBox(exchange.getNom(ContexteBourse.getLocale().getLanguage()));
            checkBox.setMargin(new Insets(0, 0, 0, 0));
            // An exchange with no saved entry starts unticked.
            checkBox.setSelected(state != null && state.isSelected());
            checkBox.addActionListener(event -> {
                // Looked up again instead of reusing the state above. A first click on an exchange
                // with no entry stores a default entry, and a second click must find that stored
                // entry. For example, ticking an unsaved exchange creates the entry (epoch date,
                // not paused), marks it selected and saves it as enabled.
                DownloadSetting state1 = states.get(exchange.getId());
                if (state1 == null) {
                    state1 = new DownloadSetting();
                    state1.setSelected(false);
                    state1.setLastDownload(new Date(0));
                    state1.setPaused(false);
                    states.put(exchange.getId(), state1);
                }
                state1.setSelected(checkBox.isSelected());
                // Each click is written through a fresh DAO immediately; the dialog has no save
                // step.
                new ExchangeDownAutoDao().setDownloadEnabled(exchange, state1.isSelected());
                if (!state1.isSelected() && controller != null) {
                    // Arrêter le téléchargement si la bourse est désactivée
                    controller.stopDownload(exchange );
                }
            });
            panel.add(checkBox);
        }

        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(20);

        // Fixed preferred size, so a long exchange list scrolls rather than growing the dialog.
        scroll.setPreferredSize(new Dimension(150, 160));
        return scroll;

    }

    private JScrollPane createReportPane()
    {
        reportArea = new JTextArea();
        reportArea.setLineWrap(true);
        reportArea.setWrapStyleWord(true);
        reportArea.setEditable(false);
        JScrollPane scrollpane = new JScrollPane(reportArea);
        scrollpane.setPreferredSize(new Dimension(150, 150));
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return scrollpane;
    }

    private JButton createRestartButton() {
        JButton restartBtn = Buttons.createButton(Messages.getLocalizedString("verb.restart"));
        
        restartBtn.addActionListener(event -> {
        	// A restart is allowed only when the controller is idle. Otherwise an error dialog is
        	// shown over the platform window.
        	if (!controller.isRunning()) {
        		appendReport("\n" + Messages.getLocalizedString("word.hour") + " : " + PriceFormats.getTime().format(new Date()) + "  Relance download");
        	    controller.restart();
        	}
        	else {
        		JOptionPane.showMessageDialog(
        			   ContexteBourse.getPlatform(),  
        			   Messages.getLocalizedString("mes.downautoon"), 
        			   Messages.getLocalizedString("word.error"),
        			   JOptionPane.ERROR_MESSAGE);
        	}
        });

        // The button is still built with its listener; only its visibility depends on the mode.
        if (!PlatformInfo.isDayByDay()) {
        	// Hidden unless the platform is in day-by-day mode
        	restartBtn.setVisible(false);
        }
        return restartBtn;
    }

    public void show() {
        dialog.setPack();
        // The fixed 500x450 size replaces whatever size packing produced.
        dialog.setSize(500, 450);
        WindowPlacement.centerOnComponent(parent, dialog);
        dialog.setVisible(true);
    }
    
    public void appendReport(String mes)
    {
        // The newline separator is added only once the area holds non-blank text, so the report
        // never starts with a blank line. For example, appending "a" and then "b" gives "a\nb".
        // The restart message carries its own leading "\n", so it adds an extra blank line.
        if (reportArea.getText().trim().isEmpty()) {
            reportArea.append(mes);
        } else {
            reportArea.append("\n" + mes);
        }
    }

}
