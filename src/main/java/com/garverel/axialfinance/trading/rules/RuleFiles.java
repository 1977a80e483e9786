package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.condition.Strategy2;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Fichiers des règles : chaque règle est enregistrée dans "strategies/R.&lt;code&gt;.xml", son code
 * étant un nombre entier.
 */
public class RuleFiles {

	/**
	 * Only static helpers, so no instance is ever made.
	 */
	private RuleFiles() {
	}

	/**
	 * Retourne le fichier d'une règle ; le dossier "strategies" est créé s'il manque.
	 */
	public static File getRuleFile(Strategy2 rule) {
		File dir = new File(ContexteBourse.getDataPath(), "strategies");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The rule's name is its numeric code, so the file is found again from the code alone.
		return new File(dir, "R." + rule.getName() + ".xml");
	}

	/**
	 * Retourne le plus petit code de règle libre, à partir de 1.
	 */
	public static String newRuleCode() {
		Set<String> codes = new HashSet<>();
		for (Strategy2 rule : RuleRegistry.getInstance().allRules()) {
			codes.add(rule.getName());
		}
		int code = 1;
		// Codes that are not plain integers never match, so they block nothing. With codes 1, 2
		// and 4 in use, this returns 3.
		while (codes.contains(String.valueOf(code))) {
			code++;
		}
		return String.valueOf(code);
	}
}
