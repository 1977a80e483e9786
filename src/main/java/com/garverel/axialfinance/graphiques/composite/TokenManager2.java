/*
 * Turns characters from a TokenStream into Tokens. getNextToken skips blanks, and startScan maps
 * '\n', brackets and the four operators straight to kinds; other characters go through runNfa, a
 * small state machine that keeps the longest match. makeToken then takes the token's text from
 * tokenImages or the stream and stamps its positions. End of input gives kind 0, and a character
 * that starts no match throws ParseException2.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.IOException;
import java.io.PrintStream;

/** Token Manager. */
public class TokenManager2 implements ParserConstants
{

private final int stateTransition(int pos, long active0)
{
   switch (pos)
   {
      default :
         return -1;
   }
}
private final int moveFromState(int pos, long active0)
{
   return runNfa(stateTransition(pos, active0), pos + 1);
}

/* Records a match of the given kind ending at pos. */
private int markMatch(int pos, int kind)
{
   matchedKind = kind;
   matchPosition = pos;
   // Returns the number of characters consumed. For '(' that is kind 13 with matchPosition 0 and a
   // return of 1, so getNextToken's backup check finds nothing to undo.
   return pos + 1;
}
/**
 * curChar is the first non-blank character of the token. Cases not listed in the switch go to
 * runNfa from state 0.
 */
private int startScan()
{
   switch (curChar)
   {
      case '\n':
         return markMatch(0, 6);
      case '$':
         return startNfaAt(0, 15, 2);
      case '(':
         return markMatch(0, 13);
      case ')':
         return markMatch(0, 14);
      case '*':
         return markMatch(0, 12);
      case '+':
         return markMatch(0, 9);
      case '-':
         return markMatch(0, 10);
      case '/':
         return markMatch(0, 11);
      default :
         return runNfa(0, 0);
   }
}
/**
 * Records kind as a fallback match at pos before reading one more character and running the state
 * machine from state. For "$" with no longer match, runNfa returns 2 while matchPosition stays 0,
 * so getNextToken backs up one character and returns kind 15. If no character follows, the read
 * fails and 1 is returned with kind 15.
 */
private int startNfaAt(int pos, int kind, int state)
{
   matchedKind = kind;
   matchPosition = pos;
   try { curChar = charStream.readChar(); }
   catch (IOException e)
   {
      return pos + 1;
   }
   return runNfa(state, pos+1);
}

/** Token literal values. */
public static final String[] tokenImages = {
"",
null,
null,
null,
null,
null,
"\n",
null,
null,
"+",
"-",
"/",
"*",
"(",
")",
"$",
};

/** Constructor with user supplied TokenStream. */
public TokenManager2(TokenStream stream)
{
   this.charStream = stream;
}

/** Reinitialise parser. */
public void reInit(TokenStream stream)
{
   newStateCnt = 0;
   matchPosition = 0;
   curLexState = defaultLexState;
   charStream = stream;
   resetRounds();
}

/** Builds a token from the current match. */
protected Token makeToken()
{
   // A kind whose fixed image is null takes its text from the stream, so the same kind can carry
   // different text.
   String curImg = tokenImages[matchedKind];
   if (curImg == null)
   {
      curImg = charStream.getImage();
   }
   int beginLine = charStream.getBeginLine();
   int beginColumn = charStream.getBeginColumn();
   int endLine = charStream.getEndLine();
   int endColumn = charStream.getEndColumn();
   Token token = Token.create(matchedKind, curImg);
   token.beginLine = beginLine;
   token.endLine = endLine;
   token.beginColumn = beginColumn;
   token.endColumn = endColumn;
   return token;
}
int matchedKind;
int matchPosition;

/** Get the next token. */
public Token getNextToken()
{
   int curPos = 0;

   for (;;)
   {
      try
      {
         curChar = charStream.beginToken();
      }
      catch (IOException e)
      {
         matchedKind = 0;
         matchPosition = -1;
         return makeToken();
      }

      // Skip tabs, carriage returns and spaces.
      try
      {
         charStream.backup(0);
         while (curChar <= ' ' && (0x100002200L & 1L << curChar) != 0L)
            curChar = charStream.beginToken();
      }
      catch (IOException e1)
      {
         continue;
      }
      // Sentinel meaning "no match yet"; it is still set after startScan only when nothing
      // matched.
      matchedKind = 0x7fffffff;
      matchPosition = 0;

      curPos = startScan();

      if (matchedKind == 0x7fffffff)
         break;
      // Gives back characters read past the longest match. For example, curPos 3 with
      // matchPosition 0 backs up 2.
      if (matchPosition + 1 < curPos)
         charStream.backup(curPos - matchPosition - 1);
      // A kind whose bit is set in jjtoToken is returned; for any other kind the loop starts a new
      // token.
      if ((jjtoToken[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
      {
         return makeToken();
      }
   }
   // No kind matched. The error position and the text read so far are worked out, checking first
   // whether input has ended.
   int error_line = charStream.getEndLine();
   int error_column = charStream.getEndColumn();
   String error_after = null;
   boolean eof = false;
   try { charStream.readChar(); charStream.backup(1); }
   catch (IOException e1) {
      eof = true;
      error_after = curPos <= 1 ? "" : charStream.getImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
      }
      else
         error_column++;
   }
   if (!eof) {
      charStream.backup(1);
      error_after = curPos <= 1 ? "" : charStream.getImage();
   }
   throw new ParseException2(eof, curLexState, error_line, error_column, error_after, curChar, 0);
}

protected char curChar;
/**
 * Restarts the round stamps. jjround starts one above every stateRounds value, so no state counts
 * as already added.
 */
private final void resetRounds()
{
   jjround = 0x80000001;
   for (int i = 6; i-- > 0;)
      stateRounds[i] = 0x80000000;
}
/**
 * Adds state to the next set at most once per character, using jjround as the current round's
 * stamp.
 */
private final void addStateIfNew(int state)
{
   if (stateRounds[state] != jjround)
   {
      stateSet[newStateCnt++] = state;
      stateRounds[state] = jjround;
   }
}
private final void addStateRange(int start, int end)
{
   do
   {
      stateSet[newStateCnt++] = jjStateSet[start];
   } while (start++ != end);
}
private final void addStatePair(int first, int second)
{
   addStateIfNew(first);
   addStateIfNew(second);
}
/**
 * Runs the state machine one character at a time, starting from state, and returns the position
 * just past the last character read. Whenever some state accepts, matchedKind and matchPosition
 * are overwritten, so the longest match survives.
 */
private final int runNfa(int state, int pos)
{
   int startState = 0;
   newStateCnt = 6;
   int i = 1;
   stateSet[0] = state;
   int kind = 0x7fffffff;

   for (;;)
   {
      // Each character is a new round. The stamp is reset before it reaches the largest int.
      if (++jjround == 0x7fffffff)
         resetRounds();
      if (curChar < 64)
      {
         // For characters below 64, class masks are tested at bit curChar; the next branch uses
         // bit curChar - 64.
         long l = 1L << curChar;
         do
         {
            switch(stateSet[--i])
            {
case 3:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  // When several states accept on one character, the lowest kind is kept.
                  if (kind > 4)
                     kind = 4;
                  addStatePair(3, 4);
                  break;
case 5:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 4)
                     kind = 4;
                  addStateIfNew(5);
                  break;
// State 4 accepts nothing itself; it only moves to state 5 on '.'.
case 4:
                  if (curChar == '.')
                     addStateIfNew(5);
                  break;
case 0:
                  if ((0x3ff000000000000L & l) != 0L)
                  {
                     if (kind > 4)
                        kind = 4;
                     addStatePair(3, 4);
                  }
                  else if (curChar == '$')
                     addStateIfNew(2);
                  break;
case 1:
                  if (curChar == '$')
                     addStateIfNew(2);
                  break;
case 2:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 8)
                     kind = 8;
                  addStateIfNew(2);
                  break;
               default : break;
            }
         } while(i != startState);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
case 0:
                  if ((0x7fffffe07fffffeL & l) != 0L)
                  {
                     if (kind > 7)
                        kind = 7;
                  }
                  break;
case 2:
                  if ((0x7fffffe87fffffeL & l) == 0L)
                     break;
                  if (kind > 8)
                     kind = 8;
                  stateSet[newStateCnt++] = 2;
                  break;
               default : break;
            }
         } while(i != startState);
      }
      else
      {
         // No state handles characters from 128 up, so this pass only drains the current set and
         // the machine stops.
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               default : break;
            }
         } while(i != startState);
      }
      if (kind != 0x7fffffff)
      {
         matchedKind = kind;
         matchPosition = pos;
         kind = 0x7fffffff;
      }
      ++pos;
      // stateSet holds two halves of six slots, one read and one written. Swapping startState and
      // newStateCnt between 0 and 6 flips them, and an empty new half ends the scan.
      if ((i = newStateCnt) == (startState = 6 - (newStateCnt = startState)))
         return pos;
      try { curChar = charStream.readChar(); }
      catch(IOException e) { return pos; }
   }
}

static final int[] jjStateSet = {
};


static final long[] jjtoToken = {
   0xfff1L, 
};
static final long[] jjtoSkip = {
   0xeL, 
};
private final int[] stateRounds = new int[6];
private final int[] stateSet = new int[2 * 6];
protected TokenStream charStream;

/** Lexer state names. */
public static final String[] lexStateNames = {
   "DEFAULT", 
};
int curLexState = 0;
int defaultLexState = 0;
int newStateCnt;
int jjround;
/** Constructor. */
public TokenManager2(TokenStream stream, int lexState){
  reInit(stream);
  SwitchTo(lexState);
}

/** Reinitialise parser. */
public void ReInit(TokenStream stream, int lexState)
{
   reInit(stream);
   SwitchTo(lexState);
}

/** Switch to specified lex state. */
public void SwitchTo(int lexState)
{
   // Only state 0 exists; any other value throws ParseException2 and leaves curLexState unchanged.
   if (lexState >= 1 || lexState < 0)
      throw new ParseException2("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
   else
      curLexState = lexState;
}

public PrintStream debugStream = System.out;

public void setDebugStream(PrintStream strm){
  debugStream = strm;
}

}
