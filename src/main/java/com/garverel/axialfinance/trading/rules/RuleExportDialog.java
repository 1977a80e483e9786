/*
 * Exports a rule as a single .rglax archive named after the rule's tag, bundling the rule's own
 * file with the signal files it refers to. export receives a target folder, builds the file list
 * through getRuleFiles, hands it to createArchive and then shows a localized confirmation message.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NameSanitizer;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.dialogs.AbstractExportDialog;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/** Export d'une règle et de tous les signaux dont elle a besoin dans un fichier .rglax. */
public class RuleExportDialog extends AbstractExportDialog<Strategy2> {

  public RuleExportDialog(Frame parent, Strategy2 rule) {
    super(parent, rule);
  }

  @Override
  protected String getConfigKey() {
    return "adrepregle";
  }

  @Override
  protected void export(String dossier, Strategy2 rule) {
    // Fichier d'export nommé d'après le libellé de la règle, avec
    // les fichiers de signaux nécessaires.
    createArchive(dossier + File.separator
        + NameSanitizer.sanitize("Regle-" +rule.getTag()) + "."
        + "rglax", getRuleFiles(rule));
    JOptionPane.showMessageDialog(owner, Messages.getLocalizedString("word.exported"), Messages.getLocalizedString("word.message"), JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Maps each signal name returned by readPersonalSignals to <data path>/signaux/<name>.xml and
   * adds the rule file last. The files are not checked for existence here.
   */
  public List<File> getRuleFiles(Strategy2 rule) {
    File ruleFile = RuleFiles.getRuleFile(rule);
    List<String> signalFileNames = readPersonalSignals(ruleFile);
    List<File> files = new ArrayList<File>();

    for (String signalFileName : signalFileNames) {
      File signalFile = new File(ContexteBourse.getDataPath(), "signaux/" + signalFileName + ".xml");
      files.add(signalFile);
    }

    files.add(ruleFile);
    return files;
  }
}
