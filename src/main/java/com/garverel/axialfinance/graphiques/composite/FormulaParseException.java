package com.garverel.axialfinance.graphiques.composite;

/**
 * This exception is thrown when parse errors are encountered.
 * The parser creates it in its method generateException.
 */
public class FormulaParseException extends Exception {

	private static final long serialVersionUID = 1L;

/**
   * This constructor is used by the method "generateException"
   * in the parser.  Calling this constructor generates
   * a new object of this type with the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage" set.
   */
  public FormulaParseException(Token currentTokenVal,
                        int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal) {
    // The message is built before the fields are set, which is why buildMessage is static and
    // takes everything as arguments.
    super(buildMessage(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    this.currentToken = currentTokenVal;
    this.expectedTokenSequences = expectedTokenSequencesVal;
    this.tokenImage = tokenImageVal;
  }

  /**
   * The following constructors leave the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage" unset.
   */

  public FormulaParseException() {
    super();
  }

  /** Constructor with message. */
  public FormulaParseException(String message) {
    super(message);
  }

  /**
   * Requires currentToken.next to be non-null and each sequence to be non-empty. A sequence not
   * ending in kind 0 gets "..." after it. Up to the longest sequence's length of tokens after
   * currentToken are echoed, stopping at kind 0.
   */
  private static String buildMessage(Token currentToken,
                        int[][] expectedTokenSequences,
                        String[] tokenImage)
  {
    String eol = System.getProperty("line.separator", "\n");
    StringBuffer expected = new StringBuffer();
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
      }
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected.append("...");
      }
      expected.append(eol).append("    ");
    }
    String retval = "Encountered \"";
    Token tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      if (i != 0) retval += " ";
      if (tok.kind == 0) {
        retval += tokenImage[0];
        break;
      }
      retval += " " + tokenImage[tok.kind];
      retval += " \"";
      retval += addEscapes(tok.image);
      retval += " \"";
      tok = tok.next;
    }
    // The position reported is that of the first token after the last consumed token.
    retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
    retval += "." + eol;
    if (expectedTokenSequences.length == 1) {
      retval += "Was expecting:" + eol + "    ";
    } else {
      retval += "Was expecting one of:" + eol + "    ";
    }
    retval += expected.toString();
    return retval;
  }

  /**
   * This is the last token that has been consumed successfully.  If
   * this object has been created due to a parse error, the token
   * following this token is the first error token.
   */
  public Token currentToken;

  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a sequence of tokens (by their ordinal
   * values) that is expected at this point of the parse.
   */
  public int[][] expectedTokenSequences;

  /**
   * This is a reference to the "tokenImage" array of the
   * parser within which the parse error occurred.
   */
  public String[] tokenImage;

  /**
   * The end of line string for this machine.
   */
  protected String lineSeparator = System.getProperty("line.separator", "\n");

  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  static String addEscapes(String str) {
    StringBuffer retval = new StringBuffer();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
        // NUL characters are dropped from the output.
        case 0 :
          continue;
        case '\b':
          retval.append("\\b");
          continue;
        case '\t':
          retval.append("\\t");
          continue;
        case '\n':
          retval.append("\\n");
          continue;
        case '\f':
          retval.append("\\f");
          continue;
        case '\r':
          retval.append("\\r");
          continue;
        case '\"':
          retval.append("\\\"");
          continue;
        case '\'':
          retval.append("\\\'");
          continue;
        case '\\':
          retval.append("\\\\");
          continue;
        default:
          if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("\\u" + s.substring(s.length() - 4));
          } else {
            retval.append(ch);
          }
          continue;
      }
    }
    return retval.toString();
  }

}
