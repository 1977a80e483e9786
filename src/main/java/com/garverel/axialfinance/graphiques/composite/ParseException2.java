package com.garverel.axialfinance.graphiques.composite;

/**
 * Lexical error of the formula and value scanners: a character that starts no token, or a bad
 * lexical state. It is an Error, as the scanners declare no checked exception.
 */
public class ParseException2 extends Error {

  private static final long serialVersionUID = 1L;

  /**
   * @param reason 0 for a character that starts no token, 2 for a lexical state that does not exist
   */
  public ParseException2(String message, int reason) {
    // reason is not kept, so it cannot be read back from the exception.
    super(message);
  }

  public ParseException2(boolean eofSeen, int lexState, int line, int column, String after, char c, int reason) {
    this(describe(eofSeen, line, column, after, c), reason);
  }

  private static String describe(boolean eofSeen, int line, int column, String after, char c) {
    // At end of input the character is left out; otherwise it is shown escaped with its code, so a
    // tab appears as "\t" (9).
    String found = eofSeen ? "<EOF>" : "\"" + escape(String.valueOf(c)) + "\" (" + (int) c + ")";
    return "Lexical error at line " + line + ", column " + column + ".  Encountered: " + found + ", after : \""
        + escape(after) + "\"";
  }

  private static String escape(String s) {
    StringBuilder b = new StringBuilder();
    for (char ch : s.toCharArray()) {
      switch (ch) {
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        default:
          if (ch < 0x20 || ch > 0x7e) {
            b.append(String.format("\\u%04x", (int) ch));
          } else {
            b.append(ch);
          }
      }
    }
    return b.toString();
  }
}
