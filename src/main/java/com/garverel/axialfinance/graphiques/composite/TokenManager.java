package com.garverel.axialfinance.graphiques.composite;

/**
 * Token kinds of the formula grammar read by {@link ExpressionParser} and {@link FormulaParser}: 0
 * end of input, 1-3 skipped blanks, 4 number, 6 new line, 7 letter, 8 $variable, 9 "+", 10 "-",
 * 11 "*", 12 "/", 13 "(", 14 ")".
 */
public interface TokenManager {

  /** Printable image of each kind, used in error messages. */
  String[] tokenImage = {
    "<EOF>", "\" \"", "\"\\t\"", "\"\\r\"", "<NUMBER>", "<DIGIT>", "\"\\n\"", "<LETTER>", "<VARIABLE>",
    "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"(\"", "\")\"",
  };
}
