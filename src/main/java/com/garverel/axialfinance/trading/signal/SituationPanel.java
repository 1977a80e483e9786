/*
 * Imports a signal from the online library for the signal manager window. The library dialog calls
 * importLibrary with the chosen entry's label, which downloads that entry's zip, reads one signal
 * from it and passes it to the shared import routine. If no signal can be read, it shows an error
 * instead.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.axialfinance.trading.dialogs.LibraryImportDialog;
import com.garverel.commun.i18n.Messages;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Dialogue d'import depuis le site internet dans la fenêtre de gestion des signaux.
 *
 */
public class SituationPanel extends LibraryImportDialog {

	public SituationPanel(String catalog, String filename) {
		super(catalog, filename);
	}

	public SituationPanel(String catalog, String filename, JFrame owner) {
		super(catalog, filename, owner);
	}

    @Override
    protected void importLibrary(final String libelle) {
        // The whole path, built from the inherited category field and the label, is escaped before
        // download, not just the label.
        final File zipFile = downloadFile(ImportExportUtils.escapeName("/library/" + category + "/" + libelle), libelle, true);

        final Signal imported = ImportExportUtils.readSignalFromZip(zipFile);
        // A null result means the zip held no readable signal, so the error names the downloaded
        // file.
        if (imported != null) {
            ImportExportUtils.importSignal(imported, null);
        } else {
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                    Messages.getLocalizedString("mes.filewrong") + " : " + zipFile.getName(),
                    Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

	/**
	 * Left empty, so nothing more runs once an import completes.
	 */
	@Override
	protected void onImportDone() {
	}

}
