/*
 * Holds one scanned token: its kind, the line and column where it begins and ends, and its text in
 * image. The next link lets the parser chain tokens it has read ahead. Both create factories build
 * a plain Token for any kind.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.Serializable;

public class Token implements Serializable {

  private static final long serialVersionUID = 1L;

  public int kind;
  public int beginLine, beginColumn, endLine, endColumn;
  public String image;
  public Token next;
  public Token specialToken;

  public Object copy() {
    return null;
  }

  public Token() {}
  public Token(int kind)
  {
    this(kind, null);
  }
  public Token(int kind, String image)
  {
    this.kind = kind;
    this.image = image;
  }
  public String toString() { return image; }
  public static Token create(int ofKind, String image)
  {
    switch(ofKind)
    {
      default : return new Token(ofKind, image);
    }
  }
  public static Token create(int ofKind)
  {
    return create(ofKind, null);
  }
}
