/*
 * Recognises formulas by recursive descent over a linked list of tokens read from an
 * ExpressionParser. nextExpression reads one expression followed by a kind-6 token or the end kind
 * 0. parseExpression and parseTerm chain kinds 9/10 and 11/12 (in TokenManager2's tokenImages
 * these are "+", "-", "/", "*") with right recursion, parseFactor allows a leading kind 10, and
 * parsePrimary takes kind 4, kind 8 or a bracketed expression. Every choice is made by a speculate
 * method that peeks up to two tokens ahead, after which expect consumes them. Nothing is built:
 * the methods return or throw FormulaParseException, and each peek is logged in lookaheadCache so
 * generateException can list what could have come next.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FormulaParser implements TokenManager {

    /**
     * After one expression the next token must be kind 6 or end-of-input kind 0. Only expect moves
     * currentToken; the speculate calls leave it where it is.
     */
    public final void nextExpression() throws FormulaParseException {
        parseExpression();
        if (speculateStart(2)) {
            expect(6);
        }
        else {
            // Neither kind fits, so expect(-1) throws generateException's report whenever the next
            // token's kind is not -1; that report lists the kinds the cached lookaheads were
            // trying.
            if (!speculateUnit(2)) {
                expect(-1);
                throw new FormulaParseException();
            }
            expect(0);
        }
    }

    /**
     * Parses term ((9 | 10) expression)*. The operand after an operator is a nested
     * parseExpression call, so for "a + b - c" the outer loop runs once and the nested call
     * consumes "b - c". Chains therefore nest to the right, and stack depth grows with the number
     * of operators.
     */
    public final void parseExpression() throws FormulaParseException {
        parseTerm();
        while (true)
            if (speculateList(2)) {
                if (speculateOperand(2)) {
                    expect(9);
                    parseExpression();
                    continue;
                }
                if (speculateSuffix(2)) {
                    expect(10);
                    parseExpression();
                    continue;
                }
                expect(-1);
                throw new FormulaParseException();
            }
            else {
                break;
            }
    }

    /**
     * Same shape as parseExpression, one level down: factor ((11 | 12) term)*, with each operand
     * handled by a recursive parseTerm.
     */
    public final void parseTerm() throws FormulaParseException {
        parseFactor();
        while (true)
            if (speculateSum(2)) {
                if (speculateSeq(2)) {
                    expect(11);
                    parseTerm();
                    continue;
                }
                if (speculateTerm(2)) {
                    expect(12);
                    parseTerm();
                    continue;
                }
                expect(-1);
                throw new FormulaParseException();
            }
            else {
                break;
            }
    }

    /**
     * A factor is an optional kind-10 token followed by a primary. The kind-10 branch is tried
     * first because speculateAtom cannot start with kind 10.
     */
    public final void parseFactor() throws FormulaParseException {
        if (speculateRest(2)) {
            expect(10);
            parsePrimary();
        }
        else if (speculateAtom(2))
            parsePrimary();
        else {
            expect(-1);
            throw new FormulaParseException();
        }
    }

    /**
     * A primary is exactly one kind-4 token, one kind-8 token, or kind 13, expression, kind 14. A
     * missing kind 14 makes expect throw.
     */
    public final void parsePrimary() throws FormulaParseException {
        if (speculateNumber(2)) {
            expect(4);
        }
        else if (speculateParen(2)) {
            expect(13);
            parseExpression();
            expect(14);
        }
        else if (speculateRef(2)) {
            expect(8);
        }
        else {
            expect(-1);
            throw new FormulaParseException();
        }
    }

    /**
     * All thirteen speculate methods share this shape. They start the scan at currentToken with a
     * budget of xla tokens and run a scan that returns true on a mismatch. They succeed when the
     * scan completes, or when LookaheadSuccess reports that the budget ran out on matching tokens.
     * finally always logs the attempt under an index from 0 to 12, which must stay equal to the
     * matching case in processLookaheads.
     */
    private boolean speculateStart(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanStart(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(0, xla); }
    }

    private boolean speculateUnit(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanRoot(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(1, xla); }
    }

    private boolean speculateList(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanRepeat(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(2, xla); }
    }

    private boolean speculateOperand(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanPrefix(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(3, xla); }
    }

    private boolean speculateSuffix(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanNumeric(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(4, xla); }
    }

    private boolean speculateSum(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanCompound(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(5, xla); }
    }

    private boolean speculateSeq(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanFactorSeq(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(6, xla); }
    }

    private boolean speculateTerm(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanSeqTail(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(7, xla); }
    }

    private boolean speculateRest(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanFactorAlt(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(8, xla); }
    }

    private boolean speculateAtom(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanUnit(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(9, xla); }
    }

    private boolean speculateNumber(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanLiteral(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(10, xla); }
    }

    private boolean speculateParen(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanChoice(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(11, xla); }
    }

    private boolean speculateRef(int xla) {
        lookahead = xla; lastPos = scanPos = currentToken;
        try { return !scanAtomTail(); }
        catch(LookaheadSuccess ls) { return true; }
        finally { cacheLookahead(12, xla); }
    }

    /**
     * Scan methods return true for "does not match". A sequence fails at its first failing part.
     * An alternative that saves tk rewinds scanPos after each failed branch and fails only when
     * every branch fails.
     */
    private boolean scanUnit() {
        if (scanDeep())
        return true;
        return false;
    }

    private boolean scanStart() {
        if (scanToken(6)) { return true; }
        return false;
    }

    /**
     * Alternative (kind 10 then primary) | primary, so it scans one whole factor. scanFirst and
     * scanSuffix simply delegate here.
     */
    private boolean scanSumTail() {
        Token tk = scanPos;
        if (scanFactorAlt()) {
            scanPos = tk;
            if (scanUnit()) {
            return true;
            }
        }
        return false;
    }

    /**
     * Example with next tokens "- (" and budget 2: kind 10 matches and the budget drops to 1. In
     * scanDeep, scanToken(4) reads "(" at the frontier, the budget drops to 0, and it mismatches.
     * After the rewind, scanToken(13) steps onto "(" again without spending budget, matches at
     * lastPos with budget 0, and throws LookaheadSuccess, so speculateRest returns true.
     */
    private boolean scanFactorAlt() {
        if (scanToken(10)) { return true; }
        if (scanDeep()) { return true; }
        return false;
    }

    private boolean scanFirst() {
        if (scanSuffix()) { return true; }
        return false;
    }

    private boolean scanSeqTail() {
        if (scanToken(12)) { return true; }
        if (scanSuffix()) { return true; }
        return false;
    }

    /**
     * Alternative (kind 11 then factor) | (kind 12 then factor).
     */
    private boolean scanCompound() {
        Token tk = scanPos;
        if (scanFactorSeq()) {
            scanPos = tk;
            if (scanSeqTail()) {
            return true;
            }
        }
        return false;
    }

    private boolean scanFactorSeq() {
        if (scanToken(11)) { return true; }
        if (scanSuffix()) { return true; }
        return false;
    }

    private boolean scanAtomTail() {
        if (scanToken(8)) { return true; }
        return false;
    }

    private boolean scanSuffix() {
        if (scanSumTail()) { return true; }
        return false;
    }

    /**
     * Checks kind 13 and then only a factor, not a whole expression. With a budget of two tokens,
     * the factor's first token is the last one examined anyway.
     */
    private boolean scanChoice() {
        if (scanToken(13)) { return true; }
        if (scanFirst()) { return true; }
        return false;
    }

    /**
     * Primary alternatives in parsePrimary's order: kind 4, then kind 13 ..., then kind 8.
     */
    private boolean scanDeep() {
        Token tk = scanPos;
        if (scanLiteral()) {
            scanPos = tk;
            if (scanChoice()) {
                scanPos = tk;
                if (scanAtomTail()) {
                return true;
                }
            }
        }
        return false;
    }

    private boolean scanLiteral() {
        if (scanToken(4)) { return true; }
        return false;
    }

    private boolean scanRoot() {
        if (scanToken(0)) { return true; }
        return false;
    }

    private boolean scanNumeric() {
        if (scanToken(10)) { return true; }
        if (scanFirst()) { return true; }
        return false;
    }

    /**
     * Alternative (kind 9 then factor) | (kind 10 then factor).
     */
    private boolean scanRepeat() {
        Token tk = scanPos;
        if (scanPrefix()) {
            scanPos = tk;
            if (scanNumeric()) {
            return true;
            }
        }
        return false;
    }

    private boolean scanPrefix() {
        if (scanToken(9)) { return true; }
        if (scanFirst()) { return true; }
        return false;
    }

    private final int[] la1Tokens = new int[0];

    private static int[] la1Masks;

    private static void initLa1Tables() {
        la1Masks = new int[ 0 ];
        
    }
    /**
     * One chain of logged attempts per speculation index. Chains grow only when all their entries
     * are still live (see cacheLookahead).
     */
    private final CachedLookahead[] lookaheadCache = new CachedLookahead[13];

    /**
     * True only while processLookaheads replays scans, making scanToken record the token kinds it
     * tries.
     */
    private boolean recording = false;

    private int currentExpansion[];

    /**
     * Kind that expect failed to find, or -1 for none. generateException reads it and then clears
     * it.
     */
    private int expectedKind = -1;

    private int nextTokenKind;

    public ExpressionParser tokenSource;
    public Token currentToken;
    public Token nextToken;
    /**
     * scanPos is the token the scan stands on. lastPos is the farthest token reached in the
     * current speculation; only steps past it spend budget.
     */
    private Token scanPos;
    private Token lastPos;
    private int lookahead;

    static {
        initLa1Tables();    }

    TokenStream charStream;

    /**
     * Count of tokens consumed by expect or getNextToken. It stamps cache entries so stale ones
     * can be told apart.
     */
    private int nGen;
    /** Constructor with InputStream. */
    public FormulaParser(InputStream stream) {
        this(stream, null);
    }
    /** Constructor with InputStream and supplied encoding */
    public FormulaParser(InputStream stream, String encoding) {
        // The checked encoding failure is rethrown unchecked so the constructor declares no
        // exceptions.
        try { charStream = new TokenStream(stream, encoding, 1, 1); }
        catch(UnsupportedEncodingException e1) { throw new RuntimeException(e1); }
        tokenSource = new ExpressionParser(charStream);
        // currentToken starts as an empty Token whose next link is filled on demand, so the first
        // real token is currentToken.next.
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    public void reInit(InputStream stream) {
        reInit(stream, null);
    }

    public void reInit(InputStream stream, String encoding) {
        try {
            charStream.reInit(stream, encoding, 1, 1);
        }
        catch(UnsupportedEncodingException e1) { throw new RuntimeException(e1); }
        tokenSource.reset(charStream);
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < 0; ++i) la1Tokens[i] = -1;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    /** Constructor. */
    public FormulaParser(Reader stream) {
        charStream = new TokenStream(stream, 1, 1);
        tokenSource = new ExpressionParser(charStream);
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    /** Reinitialise. */
    public void reInit(Reader stream) {
        charStream.reInit(stream, 1, 1);
        tokenSource.reset(charStream);
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    /** Constructor with generated Token Manager. */
    public FormulaParser(ExpressionParser tokenSource) {
        this.tokenSource = tokenSource;
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    /** Reinitialise. */
    public void reInit(ExpressionParser tokenSource) {
        this.tokenSource = tokenSource;
        currentToken = new Token();
        nextTokenKind = -1;
        nGen = 0;
        for (int i = 0; i < lookaheadCache.length; ++i) {
            lookaheadCache[i] = new CachedLookahead();
        }
    }

    /**
     * Moves to the next token, reusing any already linked by a lookahead, and returns it if its
     * kind matches. On a mismatch currentToken is restored before throwing, so the exception's
     * currentToken.next is the offending token.
     */
    private Token expect(int kind) throws FormulaParseException {
        Token oldToken = currentToken;
        if (currentToken.next != null) currentToken = currentToken.next;
        else currentToken = currentToken.next = tokenSource.nextToken();
        nextTokenKind = -1;
        if (currentToken.kind == kind) {
            ++nGen;
            // This runs on every 101st matched token. Entries whose generation has passed lose
            // their token reference, and the rest are kept.
            if (++indexCache > 100) {
                indexCache = 0;
                for (int i = 0; i < lookaheadCache.length; ++i) {
                    for (CachedLookahead c = lookaheadCache[i]; c != null; c = c.next) {
                        if (c.nGen < nGen) c.token = null;
                    }
                }
            }
            return currentToken;
        }
        currentToken = oldToken;
        expectedKind = kind;
        throw generateException();
    }

    /**
     * A single shared Error instance, thrown by scanToken and caught in the speculate methods and
     * processLookaheads to stop a scan as soon as the budget is used up on matches.
     */
    private static final class LookaheadSuccess extends java.lang.Error {}
    private final LookaheadSuccess lookaheadSignal = new LookaheadSuccess();

    /**
     * Advances scanPos one token and returns true on a kind mismatch.
     */
    private boolean scanToken(int kind) {
        // At the frontier: spend one unit of budget and fetch or reuse the next token. Away from
        // the frontier (after a rewind), the step revisits a token already fetched in this
        // speculation and costs nothing.
        if (scanPos == lastPos) {
            --lookahead;
            if (scanPos.next == null) {
                lastPos = scanPos = scanPos.next = tokenSource.nextToken();
            } else {
                lastPos = scanPos = scanPos.next;
            }
        } else {
            scanPos = scanPos.next;
        }
        if (recording) {
            // Counts how many tokens past currentToken the scan stands on (1 = the next token),
            // which addPathToken uses as the position within a path.
            int i = 0; Token tok = currentToken;
            while (tok != null && tok != scanPos) {
                ++i; tok = tok.next;
            }
            if (tok != null) {
                addPathToken(kind, i);
            }
        }
        if (scanPos.kind != kind) return true;
        // The budget is exhausted exactly on the farthest token and it matched, so the lookahead
        // as a whole has succeeded.
        if (lookahead == 0 && scanPos == lastPos) throw lookaheadSignal;
        return false;
    }

    public final Token getNextToken() {
        if (currentToken.next != null) currentToken = currentToken.next;
        else currentToken = currentToken.next = tokenSource.nextToken();
        nextTokenKind = -1;
        ++nGen;
        return currentToken;
    }

    /**
     * Returns the token index steps ahead of currentToken, fetching as needed: 0 gives
     * currentToken, 1 the next token. It consumes nothing.
     */
    public final Token getToken(int index) {
        Token t = currentToken;
        for (int i = 0; i < index; ++i) {
            if (t.next != null) t = t.next;
            else t = t.next = tokenSource.nextToken();
        }
        return t;
    }

    private int nextKind() {
        if ((nextToken = currentToken.next) == null)
            return nextTokenKind = (currentToken.next = tokenSource.nextToken()).kind;
        return nextTokenKind = nextToken.kind;
    }

    private List<int[]> expansions = new ArrayList<int[]>();

    private int[] currentPath = new int[100];

    private int pathLength;

    /**
     * Builds expected-token paths from replayed scans: index is the scanned token's distance from
     * currentToken. Positions of 100 or more are ignored because currentPath has 100 slots.
     */
    private void addPathToken(int kind, int index) {
        if (index >= 100) return;
        // The scan went one token further, so the path grows. For example, with pathLength 1, kind
        // 13 at index 2 makes the path [k, 13].
        if (index == pathLength + 1) {
            currentPath[pathLength++] = kind;
        }
        else if (pathLength != 0) {
            currentExpansion = new int[pathLength];
            for (int j = 0; j < pathLength; ++j)
                currentExpansion[j] = currentPath[j];
            next: for (int[] oldPath : expansions) {
                if (oldPath.length != currentExpansion.length) continue;
                for (int j = 0; j < currentExpansion.length; ++j) {
                    if (oldPath[j] != currentExpansion[j]) continue next;
                }
                expansions.add(currentExpansion);
                break;
            }
            // The scan moved back to an earlier position after a rewind, so the path is cut to
            // index tokens and its last slot is overwritten. Index 0, used by generateException,
            // only ends the current path.
            if (index != 0) {
                currentPath[(pathLength = index) - 1] = kind;
            }
        }
    }

    /**
     * Collects expected sequences into expansions: first the kind expect missed as a one-token
     * sequence, then paths recorded by replaying live cached lookaheads. The final addPathToken(0,
     * 0) ends the last path.
     */
    public FormulaParseException generateException() {
        expansions.clear();
        // One flag per kind 0 to 14. An expectedKind of 15 or more would fall outside this array.
        boolean[] la1tokens = new boolean[15];
        if (expectedKind >= 0) {
            la1tokens[expectedKind] = true;
            expectedKind = -1;
        }
        for (int i = 0; i < 0; ++i) {
            if (la1Tokens[i] == ((nGen))) {
                for (int j = 0; j < 32; ++j) {
                    if ((la1Masks[i] & (1<<j)) != 0) {
                        la1tokens[j] = true;
                    }
                }
            }
        }
        for (int i=0; i<15; ++i) {
            if (la1tokens[i]) {
                currentExpansion = new int[1]; currentExpansion[0] = i;
                expansions.add(currentExpansion);
            }
        }
        pathLength = 0; processLookaheads(); addPathToken(0, 0);
        int[][] exptokseq = new int[expansions.size()][];
        for (int i = 0; i < expansions.size(); i++) {
            exptokseq[i] = expansions.get(i);
        }
        // currentToken is the last consumed token; FormulaParseException reads the bad token from
        // its next link.
        return new FormulaParseException(currentToken, exptokseq, tokenImage);
    }

    public final void enableTracing() {
    }

    public final void disableTracing() {
    }

    /**
     * Replays every cache entry whose generation is still ahead of nGen, starting from its saved
     * token and budget, with recording on. A LookaheadSuccess abandons the rest of that index's
     * chain, but the outer loop moves on to the next index.
     */
    private void processLookaheads() {
        recording = true;
        for (int i = 0; i < 13; ++i) {
            try {
                CachedLookahead c = lookaheadCache[i];
                do {
                    if (c.nGen > nGen) {
                        lookahead = c.amount; lastPos = scanPos = c.token;
                        switch (i) {
                        case 0: scanStart(); break;
                        case 1: scanRoot(); break;
                        case 2: scanRepeat(); break;
                        case 3: scanPrefix(); break;
                        case 4: scanNumeric(); break;
                        case 5: scanCompound(); break;
                        case 6: scanFactorSeq(); break;
                        case 7: scanSeqTail(); break;
                        case 8: scanFactorAlt(); break;
                        case 9: scanUnit(); break;
                        case 10: scanLiteral(); break;
                        case 11: scanChoice(); break;
                        case 12: scanAtomTail(); break;
                        }
                    }
                    c = c.next;
                } while (c != null);
            } catch(LookaheadSuccess ls) { }
        }
        recording = false;
    }

    private int indexCache = 0;

    /**
     * Reuses the first entry in the chain whose generation is no longer ahead of nGen, or appends
     * one when every entry is live. The stored generation is nGen plus the tokens the scan
     * actually spent.
     */
    private void cacheLookahead(int index, int xla) {
        CachedLookahead c;
        for (c = lookaheadCache[index]; c.nGen > nGen; c = c.next) {
            if (c.next == null) {
                c = c.next = new CachedLookahead();
                break;
            }
        }
        // Example: nGen 5, xla 2, and the scan ended with lookahead 1 (one token used), so c.nGen
        // becomes 6. processLookaheads will replay this entry while nGen is still 5.
        c.nGen = nGen + xla - lookahead; c.token = currentToken;
        c.amount = xla;
    }


    /**
     * One logged speculation: the generation it stays relevant until, the token it started from,
     * its budget, and the next entry for the same index.
     */
    static final class CachedLookahead {
        int nGen;

        Token token;

        int amount;

        CachedLookahead next;
    }}
