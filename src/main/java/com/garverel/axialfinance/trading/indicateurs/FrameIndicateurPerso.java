/*
 * Dialog for creating or editing a script-defined indicator. initIndicateur fills the form fields,
 * graph style and parameter list from an Indicateur, or from a blank one built by
 * createIndicateur, and the record action turns them back into a ScriptIndicateur plus a matching
 * ScriptIndicatorSeries. The inherited editable flag picks the path: when set, a new indicator is
 * registered as CREATED with a fresh graph style; otherwise the loaded one is unregistered, reset
 * in JsScriptEngine and replaced as UPDATED. isValid gates both recording and verify, and verify
 * only defines the script on trial and resets it. The mode set by setModeIndic decides the type
 * given to new indicators.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.dialogs.IndicatorEditorDialog;
import com.garverel.commun.i18n.Messages;

import java.util.Collections;
import java.util.Date;

import javax.swing.JFrame;

import org.mozilla.javascript.JavaScriptException;

@SuppressWarnings("serial")
public class FrameIndicateurPerso extends IndicatorEditorDialog {

	/**
	 * Indicator loaded into the form; updateIndicateur unregisters and resets this instance, then
	 * replaces it with the rebuilt one.
	 */
	private Indicateur indicateur;
	/**
	 * Compared against IndicateursEditor.MODE_INDICATEURS (type Indicateur.TEN) and MODE_STOPS
	 * (type Indicateur.TWELVE); any other value gives Indicateur.ZERO.
	 */
	private int mode;
	/**
	 * Set by any parameter table edit and passed to updateGraph, so the view factory learns
	 * whether parameters changed; nothing in this class clears it.
	 */
	private boolean paramsUpdated;

	public FrameIndicateurPerso(JFrame parent, String titre, boolean modal, boolean resizable) {
		super(parent, titre, modal, resizable);
	}

	@Override
	protected boolean isIndicator() {
		return true;
	}

	public void setModeIndic(int mode) {
		this.mode = mode;
	}

	/**
	 * Starts a new indicator with a single visible INT parameter keyed "n", value 0 and minimum 0,
	 * with empty code, name, script and comment and a fresh graph style, then loads it into the
	 * form through initIndicateur.
	 */
	public void createIndicateur() {
		Parameter[] params = new Parameter[1];
		Parameter param0 = new Parameter("param0", ParamType.INT);
		param0.setKey("n");
		param0.setVisible(true);
		param0.setNumber(0.0);
		param0.setMinimum(0.0);
		params[0] = param0;
		int type = Indicateur.ZERO;
		if (mode == IndicateursEditor.MODE_INDICATEURS) type = Indicateur.TEN; else if (mode == IndicateursEditor.MODE_STOPS) type = Indicateur.TWELVE;
		ScriptIndicateur newIndic = new ScriptIndicateur("", "", params, "", "", "", type, createGraphStyle());
		initIndicateur(newIndic);
	}

	/**
	 * When editable, the graphics panel gets a fresh style; otherwise it edits a separate
	 * GraphIndicatorFormat built by copyFormat rather than the indicator's own format object. The
	 * parameter list is cleared before the indicator's array is added, so no earlier rows survive.
	 */
	public void initIndicateur(Indicateur indicateur) {
		this.indicateur = indicateur;
		codeField.setText(indicateur.getCode());
		nameField.setText(indicateur.getLibelle());
		formulaPane.setText(indicateur.getExpression());
		descriptionArea.setText(indicateur.getComment());
		if (graphicsPanel != null) {
			if (editable) graphStyle = createGraphStyle(); else graphStyle = copyFormat(indicateur.getFormatGrapheIndic());
			graphicsPanel.initFormat(graphStyle);
		}
		items.clear();
		Parameter[] params = indicateur.getArrayParams();
		Collections.addAll(items, params);
	}

	/**
	 * Superclass handling runs first, then the flag records that parameters changed for the next
	 * update.
	 */
	@Override
	public void paramUpdated(boolean cycleUpdate, int row) {
		super.paramUpdated(cycleUpdate, row);
		paramsUpdated = true;
	}

	/**
	 * editable selects between adding a new indicator and replacing the loaded one.
	 */
	@Override
	protected void recordLibrary() {
		if (editable) createIndicateurFromForm(); else updateIndicateur();
	}

	/**
	 * Builds the indicator and its chart series from the same values and registers both; the
	 * dialog closes only if both calls succeed, otherwise the exception message is shown and the
	 * form stays open. The date is the current time in PriceFormats' dash format.
	 */
	private void createIndicateurFromForm() {
		if (isValid()) {
			String code = codeField.getText();
			String name = nameField.getText();
			String script = formulaPane.getText();
			String comment = descriptionArea.getText();
			String date = PriceFormats.getDashDate().format(new Date());
			int type = Indicateur.ZERO;
			if (mode == IndicateursEditor.MODE_INDICATEURS) type = Indicateur.TEN; else if (mode == IndicateursEditor.MODE_STOPS) type = Indicateur.TWELVE;
			// Parameters are renamed before being copied into the array, so the stored indicator
			// and the series both see names param0, param1 and so on by list position.
			renameParams();
			Parameter[] params = new Parameter[items.size()];
			for (int i = 0; i < items.size(); i++) params[i] = items.get(i);
			Indicateur indicateur = new ScriptIndicateur(code, name, params, script, comment, date, type, graphStyle);
			ScriptIndicatorSeries indicSerie = new ScriptIndicatorSeries(code, name, params, script, comment, date, type, graphStyle);
			try {
				ContexteBourse.getIndicateurFactory().addIndicateur(indicateur, IndicateurListener.IndicateurChange.CREATED, this);
				ContexteBourse.getIndicateurViewFactory().addGraph(indicSerie);
				dialog.dispose();
			} catch (Exception ex) {
				javax.swing.JOptionPane.showMessageDialog(dialog, ex.getMessage(), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Keeps the loaded indicator's type rather than the mode's. The old instance is unregistered
	 * and reset in the script engine before the rebuilt one is added; a reset failure is only
	 * printed and does not stop the update.
	 */
	private void updateIndicateur() {
		if (isValid()) {
			String code = codeField.getText();
			String name = nameField.getText();
			String script = formulaPane.getText();
			String comment = descriptionArea.getText();
			String date = PriceFormats.getDashDate().format(new Date());
			int type = indicateur.getType();
			renameParams();
			Parameter[] params = new Parameter[items.size()];
			for (int i = 0; i < items.size(); i++) params[i] = items.get(i);
			ContexteBourse.getIndicateurFactory().unregister(indicateur);
			try {
				JsScriptEngine.getInstance().resetIndicator(indicateur);
			} catch (JavaScriptException ex) {
				ex.printStackTrace();
			}
			indicateur = new ScriptIndicateur(code, name, params, script, comment, date, type, graphStyle);
			ScriptIndicatorSeries indicSerie = new ScriptIndicatorSeries(code, name, params, script, comment, date, type, graphStyle);
			try {
				ContexteBourse.getIndicateurFactory().addIndicateur(indicateur, IndicateurListener.IndicateurChange.UPDATED, this);
				ContexteBourse.getIndicateurViewFactory().updateGraph(indicSerie, paramsUpdated);
			} catch (Exception ex) {
				// Unlike creation, the message goes through describeErrorLine, and the return
				// skips closing so the script can be corrected and recorded again.
				javax.swing.JOptionPane.showMessageDialog(dialog, describeErrorLine(ex.getMessage()), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return;
			}
			editable = true;
			dialog.dispose();
		}
	}

	/**
	 * Checks a script without keeping it: a throwaway indicator under code "XXX", with no comment,
	 * date or graph format, is defined in the engine, the outcome is reported, and the definition
	 * is reset whether or not it succeeded. Parameters are not renamed first, unlike in the record
	 * paths.
	 */
	@Override
	protected void verify() {
		if (isValid()) {
			Parameter[] params = new Parameter[items.size()];
			for (int i = 0; i < items.size(); i++) params[i] = items.get(i);
			String code = "XXX";
			String name = nameField.getText();
			String script = formulaPane.getText();
			int type = Indicateur.ZERO;
			if (mode == IndicateursEditor.MODE_INDICATEURS) type = Indicateur.TEN; else if (mode == IndicateursEditor.MODE_STOPS) type = Indicateur.TWELVE;
			Indicateur indicateur = new ScriptIndicateur(code, name, params, script, "", "", type, null);
			try {
				JsScriptEngine.getInstance().defineIndicator(indicateur);
				javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("word.accepted"), Messages.getLocalizedString("word.info"), javax.swing.JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ex) {
				javax.swing.JOptionPane.showMessageDialog(dialog, describeErrorLine(ex.getMessage()), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			}
			try {
				JsScriptEngine.getInstance().resetIndicator(indicateur);
			} catch (JavaScriptException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in order and the first failure shows its message and returns false. Code length
	 * (at least 4 characters after trimming, so "ABC" fails) and code uniqueness in the script
	 * engine apply only when editable; the name must be non-blank, the script at least 3
	 * characters after trimming, each parameter needs a non-blank key and a type, and no two keys
	 * may match after trimming, so "n" and " n " count as duplicates.
	 */
	@Override
	protected boolean isValid() {
		String code = codeField.getText().trim();
		if (editable && code.length() < 4) {
			javax.swing.JOptionPane.showMessageDialog(dialog, Messages.format("mes.xcharsmin", "" + 4), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		JsScriptEngine factory = JsScriptEngine.getInstance();
		boolean definedIndicator = factory.isDefined(code);
		if (editable && definedIndicator) {
			javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.codeused"), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (nameField.getText().trim().length() < 1) {
			javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.enterwrong"), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (formulaPane.getText().trim().length() < 3) {
			javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.wrongscript"), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (Parameter param : items) {
			if (param.getKey().trim().isEmpty() || param.getType() == null) {
				javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.wrongparam"), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Compares each parameter with every later one, so n parameters take n(n-1)/2 comparisons.
		for (int i = 0; i < items.size(); i++) {
			Parameter param0 = items.get(i);
			for (int j = i + 1; j < items.size(); j++) {
				Parameter param1 = items.get(j);
				if (param0.getKey().trim().equals(param1.getKey().trim())) {
					javax.swing.JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.dupliparam"), Messages.getLocalizedString("word.error"), javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	private void renameParams() {
		// Every parameter, including the first, is named by its list position, so the first is
		// always "param0".
		for (int i = 0; i < items.size(); i++) items.get(i).setName("param" + i);
	}

	/**
	 * Builds a new format carrying only visibility, thickness, title and line styles, the last
	 * through DashUtils.copyStyles; any other property keeps GraphIndicatorFormat's default.
	 */
	private GraphIndicatorFormat copyFormat(GraphIndicatorFormat origine) {
		GraphIndicatorFormat destination = new GraphIndicatorFormat();
		destination.setVisible(origine.isVisible());
		destination.setThickness(origine.getThickness());
		destination.setTitle(origine.getTitle());
		destination.setLineStyles(DashUtils.copyStyles(origine.getLineStyles()));
		return destination;
	}

}
