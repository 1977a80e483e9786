/*
 * Import dialog that lets the user pick indax files and registers each indicator found in them.
 * Every file is read separately. A taken code triggers a rename prompt, an unreadable file gets an
 * error naming it, and one closing message is shown after the whole batch.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.dialogs.CodeRenameDialog;
import com.garverel.axialfinance.trading.dialogs.FileImportDialog;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

public class IndicatorImportDialog extends FileImportDialog {
    
    public IndicatorImportDialog(Frame parent) {
        super(parent);
    }
    
    @Override
    protected String getConfigKey() {
        return "adrepindic";
    }
    
    @Override
    protected String getTitle() {
        return Messages.getLocalizedString("lib.importindic");
    }
    
    @Override
    protected String getExtension() {
        // Matches the extension the export dialog puts on its archive names.
        return "indax";
    }
    
    @Override
    protected void importFiles(File[] chosen) {
        for (File file : chosen) {
            ScriptIndicateur indicator = ImportExportUtils.readIndicatorFromZip(file);
            if (indicator != null) {
                // On a code clash the user is told first, then asked for a new code; if the rename
                // dialog yields null, the indicator keeps its original code and is still
                // registered below.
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
                    Messages.getLocalizedString("mes.filewrong") + " : " + file.getName(),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Shown once after the loop, whatever the outcome of each file.
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
            Messages.getLocalizedString("word.finished"),
            Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
    }
    
}
