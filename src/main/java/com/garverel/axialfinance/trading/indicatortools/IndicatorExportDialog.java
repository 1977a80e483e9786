/*
 * Export dialog for one indicator: it packs the indicator's stored XML definition into a
 * single-file archive with the indax extension in the chosen folder, then confirms with a message.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NameSanitizer;
import com.garverel.axialfinance.trading.dialogs.AbstractExportDialog;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.Collections;

import javax.swing.JOptionPane;

public class IndicatorExportDialog extends AbstractExportDialog<Indicateur> {
    
    public IndicatorExportDialog(Frame parent, Indicateur item) {
        super(parent, item);
    }
    
    @Override
    protected String getConfigKey() {
        // Same key as the import dialog returns.
        return "adrepindic";
    }
    
    @Override
    protected void export(String indicDir, Indicateur indic) {
        File indicXml = new File(ContexteBourse.getDataPath(), "indicateurs" + File.separator + indic.getCode() + ".xml");
        // Only the Indic- prefix and the code pass through the sanitizer, and the dot and
        // extension are appended afterwards, so code ABC gives Indic-ABC.indax if ABC needs no
        // change.
        String dest = indicDir + File.separator + NameSanitizer.sanitize("Indic-" + indic.getCode()) + "." + "indax";
        createArchive(dest, Collections.singletonList(indicXml));
        JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("word.exported"),
                Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
    }
    
}
