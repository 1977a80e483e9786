/*
 * Library dialog that fetches one named indicator archive from a remote category path and
 * registers it, handling code clashes and unreadable archives the same way as the file import
 * dialog.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.dialogs.CodeRenameDialog;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.axialfinance.trading.dialogs.LibraryImportDialog;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LibraryIndicatorDialog extends LibraryImportDialog {
    
    public LibraryIndicatorDialog(String category, String title) {
        super(category, title);
    }
    
    public LibraryIndicatorDialog(String category, String title, JFrame owner) {
        super(category, title, owner);
    }
    
    @Override
    protected void importLibrary(String name) {
        // The path /library/<category>/<name> is escaped as a whole before download; category
        // trend and name rsi.indax give /library/trend/rsi.indax when nothing needs escaping.
        File zipFile = downloadFile(ImportExportUtils.escapeName("/library/" + category + "/" + name), name, true);
        ScriptIndicateur indicator = ImportExportUtils.readIndicatorFromZip(zipFile);
        if (indicator != null) {
            // A clash informs the user, and the rename dialog's code is applied only if one is
            // entered; the indicator is registered either way.
            if (!ImportExportUtils.isCodeFree(indicator.getCode())) {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                        Messages.format("mes.codeusedrep", indicator.getCode()),
                        Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
                CodeRenameDialog crd = new CodeRenameDialog(indicator);
                crd.showDialog();
                String newCode = crd.getEnteredCode();
                if (newCode != null) {
                    indicator.setCode(newCode);
                }
            }
            ScriptIndicatorSeries series = new ScriptIndicatorSeries(indicator);
            ImportExportUtils.registerIndicator(indicator, series);
        } else {
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                Messages.getLocalizedString("mes.filewrong") + " : " + zipFile.getName(),
                Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    @Override
    protected void onImportDone() {
    }
    
}
