/*
 * Imports rule archives chosen in the file dialog, whose config key, title and "rglax" extension
 * are set here, and turns each archive into a registered rule. For each file it first reads the
 * signal definitions, which fills a parameter map. It then parses the rule under a freshly drawn
 * code, using that map. A single completion message appears after the loop.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.dialogs.FileImportDialog;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RuleFileImporter extends FileImportDialog {

	public RuleFileImporter (Frame parent) {
		super(parent);
	}


	@Override
	protected String getConfigKey() {
		return "adrepregle";
	}

	@Override
	protected String getTitle() {
		return Messages.getLocalizedString("lib.importsceenrule");
	}

	@Override
	protected String getExtension() {
		return "rglax";
	}


	/**
	 * Importer les zips
	 * @param files
	 */
	@Override
	protected void importFiles(File[] files) {

		for(File file : files) {
			Map<String, String> parameterMap = new HashMap<>();
			// The code is drawn anew inside the loop, so each archive's rule is built under its
			// own code.
			String ownerName = RuleFiles.newRuleCode();
			// Must run before readRuleFromZip: it fills parameterMap, which the rule reader then
			// receives to translate signal codes.
			ImportExportUtils.importSignalsFromZip(file, parameterMap);
			Strategy2 rule = ImportExportUtils.readRuleFromZip(ownerName, file, parameterMap);
			// Unlike the library import, a rule in mode 2 is rejected here and reported as a wrong file.
			if (rule != null && rule.getMode() != 2) {
				// Accepted rules are forced to mode 1 before registration. A null rule or a mode 2
				// rule goes to the error dialog naming the file, and the loop moves on to the next
				// file.
				rule.setMode(1);
				RuleRegistry.getInstance().createRuleEntry(rule);
			} else {
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.filewrong")
						+ " : " + file.getName(), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// Shown once after all files, even when every file was rejected.
		JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("word.finished"),
				Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
	}



}
