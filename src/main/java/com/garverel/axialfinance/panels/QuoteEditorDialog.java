/*
 * Wraps a TickHistoryPanel in a PanelFrame whose title comes from a localized key. The constructor
 * builds the content once and showDialog displays it.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import net.miginfocom.swing.MigLayout;

public class QuoteEditorDialog {
    private PanelFrame dialog = new PanelFrame(Messages.getLocalizedString("lib.edition.cours"));

    public QuoteEditorDialog() {
        this.dialog.getContentPane().setLayout(new MigLayout("ins 0, fill"));
        this.dialog.getContentPane().add(new TickHistoryPanel(), "grow");
    }

    public void showDialog() {
        // Packing first gives the frame its final size, so centering on the platform component
        // uses the right bounds.
        this.dialog.pack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), this.dialog);
        this.dialog.setVisible(true);
    }
}
