/*
 * Lets the user pick .sigax files and imports the signal found in each one. Each file goes through
 * ImportExportUtils, first to read a Signal from the zip and then to import it. A file that yields
 * no signal produces an error message naming that file, and processing continues with the next
 * file. A single completion message ends the run either way.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.dialogs.FileImportDialog;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Importe des signaux depuis des fichiers .sigax.
 */
public class SignalImporter extends FileImportDialog {

    public SignalImporter(Frame owner) {
        super(owner);
    }

    @Override
    protected String getConfigKey() {
        // Same key as SignalExporter, so import and export share one stored configuration entry.
        return "adrepsignal";
    }

    @Override
    protected String getTitle() {
        return Messages.getLocalizedString("lib.importsignal");
    }

    @Override
    protected String getExtension() {
        return "sigax";
    }

    @Override
    protected void importFiles(File[] files) {
        for (File file : files) {
            Signal signal = ImportExportUtils.readSignalFromZip(file);
            // A null result from readSignalFromZip is the only case reported as a wrong file, and
            // it does not stop the loop over the remaining files.
            if (signal != null) {
                // The second argument is passed as null for every imported signal.
                ImportExportUtils.importSignal(signal, null);
            } else {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                        Messages.getLocalizedString("mes.filewrong") + " : " + file.getName(),
                        Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Shown once after the loop, even if every file failed or the array was empty.
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                Messages.getLocalizedString("word.finished"),
                Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
    }
}
