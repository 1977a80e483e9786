/*
 * Contract of an indicator: evaluate computes the value at index i with the given Parametres and
 * may throw ArithmeticException, while the getters expose its code, label, comment, date, display
 * flags, parameters, graph format, int type, signature and script expression.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

public interface Indicateur {

	int ZERO = 0;
	int ONE = 1;
	int TWO = 2;
	int THREE = 3;
	int FOUR = 4;
	int FIVE = 5;
	int SIX = 6;
	int SEVEN = 7;
	int EIGHT = 8;
	int TEN = 10;
	int TWELVE = 12;
	int FIFTEEN = 15;
	int TWENTY = 20;
	int THIRTY = 30;
	
	String DEFAULT_CODE = "indax";

	double evaluate(int i, Parametres params) throws ArithmeticException;

	String getCode();
	String getLibelle();
	String getComment();

	String getDate();
	
	boolean isHotListUsable();
	
	boolean isVerticalBands();
	boolean isAssociable();

	Parameter[] getArrayParams();
	
	GraphIndicatorFormat getFormatGrapheIndic();

	int getType();

	String getSignature();

	String getExpression();

}
