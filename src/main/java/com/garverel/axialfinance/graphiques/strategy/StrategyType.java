/*
 * Predefined multi-leg option strategy kinds, each paired with a display label and a factory that
 * turns a colour into an icon. Most labels are read from Messages when the enum initialises; the
 * two synthetic kinds use fixed text. Some kinds share a letter shape: call-spread buy and
 * put-spread sell both use LetterF, and call-spread sell and put-spread buy both use LetterZ, so
 * the icon alone does not tell them apart.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.commons.largeicons.LetterAFlat;
import com.garverel.axialfinance.commons.largeicons.LetterAThin;
import com.garverel.axialfinance.commons.largeicons.LetterAWide;
import com.garverel.axialfinance.commons.largeicons.LetterE;
import com.garverel.axialfinance.commons.largeicons.LetterF;
import com.garverel.axialfinance.commons.largeicons.LetterJ;
import com.garverel.axialfinance.commons.largeicons.LetterM;
import com.garverel.axialfinance.commons.largeicons.LetterU;
import com.garverel.axialfinance.commons.largeicons.LetterV;
import com.garverel.axialfinance.commons.largeicons.LetterW;
import com.garverel.axialfinance.commons.largeicons.LetterY;
import com.garverel.axialfinance.commons.largeicons.LetterZ;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.Icon;

/**
 * Liste des types prédéfinis de stratégies multi-titres
 */
public enum StrategyType {
	
	/**
	 * Labels are looked up once, when the enum class initialises; a later locale change does not
	 * update them.
	 */
	STRADDLE_BUY(Messages.getLocalizedString("lib.straddle.buy"), color -> new LetterV(color)),
	STRADDLE_SELL(Messages.getLocalizedString("lib.straddle.sell"), color -> new LetterAThin(color)),
	STRANGLE_BUY(Messages.getLocalizedString("lib.strangle.buy"), color -> new LetterU(color)),
	STRANGLE_SELL(Messages.getLocalizedString("lib.strangle.sell"), color -> new LetterAWide(color)),
	PUT_SYNTH("Put synthetique", color -> new LetterJ(color)),
	CALL_SYNTH("Call synthetique", color -> new LetterE(color)),
	CALL_SPREAD_BUY(Messages.getLocalizedString("lib.callspread.buy"), color -> new LetterF(color)),
	CALL_SPREAD_SELL(Messages.getLocalizedString("lib.callspread.sell"), color -> new LetterZ(color)),
	PUT_SPREAD_BUY(Messages.getLocalizedString("lib.putspread.buy"), color -> new LetterZ(color)),
	PUT_SPREAD_SELL(Messages.getLocalizedString("lib.putspread.sell"), color -> new LetterF(color)),
	BUTTERFLY_BUY(Messages.getLocalizedString("lib.butterfly.buy"), color -> new LetterAFlat(color)),
	BUTTERFLY_SELL(Messages.getLocalizedString("lib.butterfly.sell"), color -> new LetterY(color)),
	CONDOR_BUY(Messages.getLocalizedString("lib.condor.buy"), color -> new LetterW(color)),
	CONDOR_SELL(Messages.getLocalizedString("lib.condor.sell"), color -> new LetterM(color));

	private String label;
	/**
	 * Each apply builds a new icon instance in the given colour.
	 */
	private Function<Color, Icon> iconFactory;
	
	StrategyType(String label, Function<Color,Icon> iconFactory) {
		this.label = label;
		this.iconFactory = iconFactory;
	}

	public String getLabel() {
		return label;
	}
	
	public Function<Color, Icon> getIconFactory() {
		return iconFactory;
	}

}
