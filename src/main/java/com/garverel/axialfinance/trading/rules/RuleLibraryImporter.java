/*
 * Downloads one archive from the library folder of the current category, reads its signals and
 * then its rule, and registers the rule. importLibrary stores the rule in importedRule, and
 * onImportDone later announces that same rule to registry listeners as IMPORTED. The field is the
 * only link between the two calls.
 */
package com.garverel.axialfinance.trading.rules;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.axialfinance.trading.dialogs.LibraryImportDialog;

public class RuleLibraryImporter extends LibraryImportDialog {

	private Strategy2 importedRule;

	/**
	 * Constructeur
	 * @param titre
	 */
	public RuleLibraryImporter(String titre, String category) {
		super(titre, category);
	}

	/**
	 * Constructeur
	 * @param titre
	 */
	public RuleLibraryImporter(String titre, String category, JFrame frame) {
		super(titre, category, frame);
	}

	/**
	 * Dé-zip, parse les strategies pour en recréer une,
	 */
	@Override
	protected void importLibrary(String filename) {

		// The whole path /library/<category>/<filename> is escaped before the download.
		File file = downloadFile(ImportExportUtils.escapeName("/library/"+category+"/"+filename), filename, false);

		Map<String, String> parameterMap = new HashMap<>();
		String remoteid = RuleFiles.newRuleCode();
		ImportExportUtils.importSignalsFromZip(file, parameterMap);
		importedRule = ImportExportUtils.readRuleFromZip(remoteid, file, parameterMap);

		// créé une strategy sauvegardable
		if (importedRule != null) {
			// Unlike the file import, a mode 2 rule keeps its mode and is still registered; any
			// other mode becomes 1.
			if (importedRule.getMode() != 2) {
				importedRule.setMode(1);
			}
			RuleRegistry.getInstance().createRuleEntry(importedRule);
		}
	}

	@Override
	protected void onImportDone(  ) {
		// Null when the archive yielded no rule, in which case no listener is notified.
		if(importedRule!=null) {
			RuleRegistry.getInstance().notifyListeners(this, ModelListener.ChangeType.IMPORTED, importedRule);
		}
	}
}
