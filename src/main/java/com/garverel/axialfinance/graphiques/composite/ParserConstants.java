package com.garverel.axialfinance.graphiques.composite;

/**
 * Token kinds of the value grammar read by {@link TokenManager2} and {@link ValueParser}: those of
 * the formula grammar ({@link TokenManager}), with "/" as 11, "*" as 12, and a lone "$" as 15.
 */
public interface ParserConstants {

  /** Printable image of each kind, used in error messages. */
  String[] tokenImage = {
    "<EOF>", "\" \"", "\"\\t\"", "\"\\r\"", "<NUMBER>", "<DIGIT>", "\"\\n\"", "<LETTER>", "<VARIABLE>",
    "\"+\"", "\"-\"", "\"/\"", "\"*\"", "\"(\"", "\")\"", "\"$\"",
  };
}
