/*
 * Opens an export dialog for one signal and writes it as a .sigax archive. The archive is named
 * after the sanitized signal name and contains exactly one file: the signal's XML definition, read
 * from the signaux folder under the data path and named by the signal code. The configuration key
 * is the same one SignalImporter uses.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NameSanitizer;
import com.garverel.axialfinance.trading.dialogs.AbstractExportDialog;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * Exporte un signal dans un fichier .sigax.
 */
public class SignalExporter extends AbstractExportDialog<Signal3> {

    public SignalExporter(Frame owner, Signal3 item) {
        super(owner, item);
    }

    @Override
    protected String getConfigKey() {
        return "adrepsignal";
    }

    @Override
    protected void export(String dossier, Signal3 signal) {
        // Example: a signal named "Trend" with code ABC exports "Signal-Trend" (after
        // NameSanitizer) plus ".sigax" into the chosen folder, containing signaux/ABC.xml taken
        // from the data path.
        createArchive(dossier + File.separator
                + NameSanitizer.sanitize("Signal-" + signal.getName())
                + "." + "sigax",
                Collections.singletonList(
                        new File(ContexteBourse.getDataPath(),
                                "signaux" + File.separator
                                + signal.getCode() + ".xml")));
        // The confirmation appears after createArchive returns, whatever that call did.
        JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("word.exported"),
                Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
    }
}
