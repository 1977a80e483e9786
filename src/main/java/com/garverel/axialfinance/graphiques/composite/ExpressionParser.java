/*
 * Turns characters from a TokenStream into Tokens for arithmetic expressions. nextToken skips
 * whitespace and handles single-character operators, parentheses and newline directly in
 * startState. Anything else is scanned by runStates, a state machine that tracks active states on
 * a stack split into two halves and remembers the longest match. Characters read past that match
 * are pushed back, and a character that starts no token throws ParseException2 with its position.
 * Token kinds index tokenImage, and kinds outside validTokenMask are skipped.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Analyseur lexical d'expressions arithmétiques.
 */
public class ExpressionParser
        implements TokenManager {

    public PrintStream out = System.out;

    public void setOut(PrintStream out) {
        this.out = out;
    }

    private final int noMatch(int state, long l) {
        switch (state) {
            default:
                break;
        }
        return -1;
    }

    private final int matchAndRun(int state, long l) {
        return runStates(noMatch(state, l), state + 1);
    }

    /**
     * Records the kind and the index of the token's last character, then returns how many
     * characters were consumed; startState passes 0, so each single-character token consumes 1.
     */
    private int setToken(int length, int type) {
        tokenKind = type;
        tokenEnd = length;
        return (length + 1);
    }

    // les types de token correspondent aux indices de tokenImage
    private int startState() {
        // Each case sets the kind whose tokenImage entry is that character; any other character is
        // scanned by runStates, starting from state 0 at position 0.
        switch (currentChar) {
            case 40:
                return setToken(0, 13);
            case 41:
                return setToken(0, 14);
            case 42:
                return setToken(0, 11);
            case 43:
                return setToken(0, 9);
            case 45:
                return setToken(0, 10);
            case 47:
                return setToken(0, 12);
            case 10:
                return setToken(0, 6);
        }
        return runStates(0, 0);
    }

    /**
     * Returns how many characters were read. tokenKind and tokenEnd hold the longest match seen,
     * and on equal length the smallest kind.
     */
    private int runStates(int initState, int pos) {
        int startBound = 0;

        // The stack is used as two halves of six: states for the current character are popped from
        // one half while states for the next character are pushed into the other.
        stackTop = 6;
        int curState = 1;
        stateStack[0] = initState;
        int newState = Integer.MAX_VALUE;
        do {
            // A new stamp for each character lets pushState add a state only once per step; when
            // the stamp would reach Integer.MAX_VALUE, the stamps are reset.
            if (++stamp == Integer.MAX_VALUE) resetStamps();
            // Characters below 64 are tested as bit 1 << c against the masks, characters from 64
            // to 127 as bit c & 63, and higher characters are accepted by no state.
            if (currentChar < 64) {
                final long l = 1L << currentChar;
                do {
                    switch (stateStack[--curState]) {
                        case 0:
                            if ((0x3ff000000000000L & l) != 0L) {
                                // newState keeps the smallest token kind accepted at this
                                // character, so the lower kind wins a tie.
                                if (newState > 4) newState = 4;
                                pushPair(3, 4);
                            } else if (currentChar == 36)
                                pushState(2);
                            break;
                        case 1:
                            if (currentChar == 36)
                                pushState(2);
                            break;
                        case 2:
                            if ((0x3ff000000000000L & l) == 0)
                                break;
                            if (newState > 8)
                                newState = 8;
                            pushState(2);
                            break;
                        case 3:
                            if ((0x3ff000000000000L & l) == 0)
                                break;
                            if (newState > 4)
                                newState = 4;
                            pushPair(3, 4);
                            break;
                        case 4:
                            if (currentChar == 46)
                                pushState(5);
                            break;
                        case 5:
                            if ((0x3ff000000000000L & l) == 0)
                                break;
                            if (newState > 4)
                                newState = 4;
                            pushState(5);
                            break;
                        default:
                            break;
                    }

                } while (curState != startBound);
            } else if (currentChar < 128) {
                final long l = 1L << (currentChar & 63);
                do {
                    switch (stateStack[--curState]) {
                        case 0:
                            if ((0x7fffffe07fffffeL & l) != 0L) {
                                if (newState > 7)
                                    newState = 7;
                            }
                            break;
                        case 2:
                            if ((0x7fffffe87fffffeL & l) == 0)
                                break;
                            if (newState > 8)
                                newState = 8;
                            stateStack[stackTop++] = 2;
                            break;
                        default:
                            break;
                    }
                } while (curState != startBound);
            } else {
                final int hiByte = (currentChar & 0xff) >> 6;
                final long l = 1L << (currentChar & 63);
                do {
                    switch (stateStack[--curState]) {
                        default:
                            if (curState == startBound)
                                break;
                            continue;
                    }
                    break;
                } while (curState != startBound);
            }
            // A match at this position replaces any earlier one, which is why the longest match is
            // kept.
            if (newState != Integer.MAX_VALUE) {
                tokenKind = newState;
                tokenEnd = pos;
                newState = Integer.MAX_VALUE;
            }
            pos++;
            // This swaps the halves: curState takes the fill level of the half just written,
            // stackTop goes back to the old bound, and the bound flips between 0 and 6. On the
            // first pass, pushes to 6 and 7 give curState 8 and a new bound of 6, so scanning goes
            // on; no pushes means curState equals the bound, and scanning stops.
            if ((curState = stackTop) == (startBound = 6 - (stackTop = startBound)))
                return pos;
            try {
                // A read failure ends the scan, keeping the longest match already recorded.
                currentChar = tokenSource.readChar();
            } catch (IOException e) {
                return pos;
            }
        } while (true);
    }

    static final int[] emptyIntArray = new int[0];
    public static final String[] tokenImage = new String[]{"", null, null, null, null, null, "\n", null, null, "+", "-", "*", "/", "(", ")"};

    protected Token buildToken() {
        String image;
        final int beginLine;
        final int beginColumn;
        final int endLine;
        final int endColumn;
        Token t;
        image = tokenImage[tokenKind];
        if (image == null) image = tokenSource.getImage();
        beginLine = tokenSource.getBeginLine();
        beginColumn = tokenSource.getBeginColumn();
        endLine = tokenSource.getEndLine();
        endColumn = tokenSource.getEndColumn();
        t = Token.create(tokenKind, image);
        t.beginLine = beginLine;
        t.endLine = endLine;
        t.beginColumn = beginColumn;
        t.endColumn = endColumn;
        return t;
    }

    int curLexState = 0;
    int defaultLexState = 0;
    int stackTop;
    int stamp;
    int tokenEnd;
    int tokenKind;

    /**
     * Loops until a token of a kind in validTokenMask is built; throws ParseException2 when no
     * token kind matches at the current character.
     */
    public Token nextToken() {
        int err = 0;
        do {
            try { currentChar = tokenSource.beginToken(); }
            catch (IOException e) {
                // End of input yields a token of kind 0, whose image is taken from tokenImage[0].
                tokenKind = 0;
                tokenEnd = -1;
                return buildToken();
            }

            try {
				tokenSource.backup(0);
				// ignore les tabulations, retours chariot et espaces
				while ((currentChar <= 32) && ((0x100002200L & (1L << currentChar)) != 0L)) {
					currentChar = tokenSource.beginToken();
				}
			} catch (IOException e) {
				// Retrying makes beginToken run again; if input is exhausted, it fails and returns
				// the end token.
				continue;
			}

            tokenKind = Integer.MAX_VALUE;
            tokenEnd = 0;
            err = startState();
            // A kind still at MAX_VALUE means nothing matched, so an error is built at the
            // source's end position.
            if (tokenKind == Integer.MAX_VALUE) {
                int errLine = tokenSource.getEndLine();
                int errColumn = tokenSource.getEndColumn();
                String errAfter = null;
                boolean errorAfterEOF = false;
                try {
                    // Reads one more character to see whether the failure is at end of input; if
                    // it is, the column moves past the bad character, or a newline moves to the
                    // next line at column 0.
                    tokenSource.readChar();
                    tokenSource.backup(1);
                } catch (IOException e) {
                    errorAfterEOF = true;
                    errAfter = (err <= 1 ? "" : tokenSource.getImage());
                    if ((currentChar == '\n') || (currentChar == '\r')) {
                        errLine++;
                        errColumn = 0;
                    } else
                        errColumn++;
                }
                if (!errorAfterEOF) {
                    tokenSource.backup(1);
                    errAfter = (err <= 1 ? "" : tokenSource.getImage());
                }
                throw new ParseException2(errorAfterEOF, curLexState, errLine, errColumn, errAfter, currentChar, 0);
            }
            // Characters read past the match are returned to the source; with 4 read and tokenEnd
            // 1, 2 are backed up.
            if (tokenEnd + 1 < err) tokenSource.backup(err - tokenEnd - 1);
            if ((validTokenMask[tokenKind >> 6] & (1L << (tokenKind & 63))) != 0) return buildToken();
        } while (true);
    }

    /**
     * The stamp check stops a state being pushed twice while one character is processed.
     */
    private void pushState(int state) {
        if (stampArray[state] != stamp) {
            stateStack[stackTop++] = state;
            stampArray[state] = stamp;
        }
    }

    private void pushRange(int state, int upper) {
        do {
            stateStack[stackTop++] = emptyIntArray[state];
        } while (state++ != upper);
    }

    private void pushPair(int state1, int state2) {
        pushState(state1);
        pushState(state2);
    }

    /**
     * Stamps and stampArray both start at 0, so the first increment to 1 already differs from
     * every entry.
     */
    public ExpressionParser(TokenStream stream) {
		this.tokenSource = stream;
	}
    
    public ExpressionParser(TokenStream stream, int startState) {
        reset(stream);
		setLexicalState(startState);
	}

	/**
	 * Returns to the default lexical state and resets the stamps so that no state counts as
	 * pushed.
	 */
	public void reset(TokenStream stream) {
        stackTop = 0;
        tokenEnd = 0;
        curLexState = defaultLexState;
        tokenSource = stream;
        resetStamps();
    }

    private void resetStamps() {
        // Every entry differs from the starting stamp, so all states can be pushed again.
        stamp = 0x80000001;
        int i = 6;
        while (i-- > 0) {
            stampArray[i] = 0x80000000;
        }
    }

    public void reset(TokenStream stream, int startState) {
        reset(stream);
        setLexicalState(startState);
    }

    public void setLexicalState(int newState) {
       // stateNames has one entry, so only state 0 is accepted.
       if (newState >= 1 || newState < 0) {
            throw new ParseException2("Error: Ignoring invalid lexical state : " + newState + ". State unchanged.", 2);
       }
        curLexState = newState;
    }

    public static final String[] stateNames = new String[]{"DEFAULT"};
    static final long[] validTokenMask = new long[]{32753L};
    static final long[] skipTokenMask = new long[]{14L};

    protected TokenStream tokenSource;

    private final int[] stampArray = new int[6];
    /**
     * Twelve slots: two halves of six, one for each of the six scanner states.
     */
    private final int[] stateStack = new int[12];

	protected char currentChar;
}
