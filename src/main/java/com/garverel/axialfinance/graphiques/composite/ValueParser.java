/*
 * Checks a token stream against a small grammar by recursive descent and throws
 * FormulaParseException at the first mismatch; the parse methods build no result. Each parse
 * method picks a branch by scanning up to two tokens ahead with a lookahead method, then consumes
 * the chosen tokens. Tokens come from TokenManager2 and are kept as a linked list hanging off
 * token, so lookahead scans and consume reuse tokens already read. Every lookahead records where
 * it started in savedCalls. When an error is raised, those scans are replayed with rescanning set,
 * to gather the token sequences that would have been accepted.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ValueParser implements ParserConstants {
    public TokenManager2 tokenManager;
    TokenStream charStream;
    /**
     * Last consumed token, whose next chain holds tokens already read ahead; it starts as an empty
     * sentinel Token before the first real one.
     */
    public Token token;
    /**
     * Cached kind of the token after token, set by peekKind and reset to -1 whenever token moves.
     */
    private int nextKind;
    /**
     * During a lookahead, scanToken walks the chain, while scanStart marks the furthest token read
     * in this scan; advanceMatch only spends lookahead budget when it steps past scanStart.
     */
    private Token scanToken;
    private Token scanStart;
    /**
     * Tokens still allowed in the current scan; reaching 0 on a matching frontier token ends the
     * scan as a success.
     */
    private int lookahead;
    /**
     * Counts successful consumes and advances; saved lookaheads compare against it to tell whether
     * they looked past the current position.
     */
    private int generation;

    /**
     * Whole input: an expression followed by a token of kind 6 or kind 0; anything else after the
     * expression raises an error.
     */
    public final void parse() throws FormulaParseException {
        parseExpression();
        if (lookaheadEnd(2)) {
            consume(6);
        } else if (lookaheadEmptyInput(2)) {
            consume(0);
        } else {
            consume(-1);
            throw new FormulaParseException();
        }
    }

    /**
     * A term list, then any number of continuations chosen by the next two tokens. A 9 or 10
     * followed by the start of a factor recurses into another expression; 9, 10, 11 or 12 followed
     * by kind 0 consumes just that pair. Example: for tokens 9 then 0, lookaheadNested fails on
     * the second token and lookaheadSuffix fails on the first. lookaheadBlock then matches both,
     * so 9 and 0 are consumed.
     */
    public final void parseExpression() throws FormulaParseException {
        parseTerms();
        while (true) {
            if (lookaheadProgram(2)) {
                if (lookaheadNested(2)) {
                    consume(9);
                    parseExpression();
                } else if (lookaheadSuffix(2)) {
                    consume(10);
                    parseExpression();
                } else if (lookaheadBlock(2)) {
                    consume(9);
                    consume(0);
                } else if (lookaheadCall(2)) {
                    consume(10);
                    consume(0);
                } else if (lookaheadPrefix(2)) {
                    consume(11);
                    consume(0);
                } else if (lookaheadLiteral(2)) {
                    consume(12);
                    consume(0);
                } else {
                    consume(-1);
                    throw new FormulaParseException();
                }
            } else {
                return;
            }
        }
    }

    /**
     * A factor followed by any number of 12 or 11 tokens, each continuing into another term list
     * through recursion. A 12 or 11 not followed by a factor start ends the loop and is left for
     * parseExpression, which accepts it before kind 0.
     */
    public final void parseTerms() throws FormulaParseException {
        parseFactor();
        while (true) {
            if (lookaheadSeries(2)) {
                if (lookaheadStep(2)) {
                    consume(12);
                    parseTerms();
                } else if (lookaheadUnit(2)) {
                    consume(11);
                    parseTerms();
                } else {
                    consume(-1);
                    throw new FormulaParseException();
                }
            } else {
                return;
            }
        }
    }

    /**
     * An optional leading 10 before an atom. lookaheadHead needs 10 followed by an atom start, so
     * a 10 followed by anything else reaches lookaheadTail, which fails because 10 is not an atom
     * start.
     */
    public final void parseFactor() throws FormulaParseException {
        if (lookaheadHead(2)) {
            consume(10);
            parseAtom();
        } else if (lookaheadTail(2)) {
            parseAtom();
        } else {
            consume(-1);
            throw new FormulaParseException();
        }
    }

    /**
     * Kind 4, kind 8, a 13 opening a nested expression closed by 14 or by kind 0, or the two-token
     * forms 15 0 and 13 0. The group branch is tried before 13 0, and lookaheadGroupStart needs a
     * factor start after the 13, so 13 followed by 0 falls through to lookaheadRest.
     */
    public final void parseAtom() throws FormulaParseException {
        if (lookaheadMark(2)) {
            consume(4);
        } else if (lookaheadGroupStart(2)) {
            consume(13);
            parseExpression();
            if (lookaheadClose(2)) {
            consume(14);
            } else if (lookaheadSkip(2)) {
            consume(0);
            } else {
            consume(-1);
            throw new FormulaParseException();
            }
        } else if (lookaheadArg(2)) {
            consume(8);
        } else if (lookaheadValue(2)) {
            consume(15);
            consume(0);
        } else if (lookaheadRest(2)) {
            consume(13);
            consume(0);
        } else {
            consume(-1);
            throw new FormulaParseException();
        }
    }

    /**
     * Each lookahead method runs one match method from the current token with a budget of amount
     * tokens. Match methods return true on failure, hence the negation. A LookaheadSuccess, thrown
     * when the budget is spent on matching tokens, also counts as a match. The finally block
     * records the scan whichever way it ends.
     */
    private boolean lookaheadEnd(int amount) {
        lookahead = amount;
        // Both scan pointers start at the last consumed token, so the first advanceMatch reads the
        // token after it.
        scanToken = token;
        scanStart = token;
        try {
            return !matchEndOfInput();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            // The index passed to saveCall must equal the case in processSavedCalls that replays
            // the same match method.
            saveCall(0, amount);
        }
    }

    private boolean lookaheadEmptyInput(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchEmptyInput();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(1, amount);
        }
    }

    private boolean lookaheadProgram(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchProgram();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(2, amount);
        }
    }

    private boolean lookaheadNested(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchNested();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(3, amount);
        }
    }

    private boolean lookaheadSuffix(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchSuffix();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(4, amount);
        }
    }

    private boolean lookaheadBlock(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchBlock();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(5, amount);
        }
    }

    private boolean lookaheadCall(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchCall();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(6, amount);
        }
    }

    private boolean lookaheadPrefix(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchPrefix();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(7, amount);
        }
    }

    private boolean lookaheadLiteral(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchLiteral();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(8, amount);
        }
    }

    private boolean lookaheadSeries(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchSeries();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(9, amount);
        }
    }

    private boolean lookaheadStep(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchEnd();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(10, amount);
        }
    }

    private boolean lookaheadUnit(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchUnit();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(11, amount);
        }
    }

    private boolean lookaheadHead(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchHead();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(12, amount);
        }
    }

    private boolean lookaheadTail(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchTail();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(13, amount);
        }
    }

    private boolean lookaheadClose(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchClose();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(14, amount);
        }
    }

    private boolean lookaheadSkip(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchSkip();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(15, amount);
        }
    }

    private boolean lookaheadMark(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchMark();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(16, amount);
        }
    }

    private boolean lookaheadGroupStart(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchGroupStart();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(17, amount);
        }
    }

    private boolean lookaheadArg(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchArg();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(18, amount);
        }
    }

    private boolean lookaheadValue(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchValue();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(19, amount);
        }
    }

    private boolean lookaheadRest(int amount) {
        lookahead = amount;
        scanToken = token;
        scanStart = token;
        try {
            return !matchRest();
        } catch (LookaheadSuccess e) {
            return true;
        } finally {
            saveCall(20, amount);
        }
    }

    /**
     * Match methods return true when the scan failed and false when the tokens matched. A sequence
     * fails as soon as one part fails; here that is kind 11 then a factor start.
     */
    private boolean matchUnit() {
        if (advanceMatch(11)) {
            return true;
        }
        if (matchAlternative()) {
            return true;
        }
        return false;
    }

    /**
     * Choice: scanToken is restored to where the choice began before the second alternative, and
     * the choice fails only when both the 12-led and the 11-led forms fail.
     */
    private boolean matchSeries() {
        Token saved = scanToken;
        if (matchEnd()) {
            scanToken = saved;
            if (matchUnit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 12 followed by a factor start.
     */
    private boolean matchEnd() {
        if (advanceMatch(12)) {
            return true;
        }
        if (matchAlternative()) {
            return true;
        }
        return false;
    }

    /**
     * A factor start, either with or without the leading 10.
     */
    private boolean matchAlternative() {
        if (matchHeadThenTail()) {
            return true;
        }
        return false;
    }

    /**
     * Sequence of 12 then kind 0; the Skip, Prefix, Call, Block, EmptyInput, Rest and Value
     * matches use the same pattern with their own kinds.
     */
    private boolean matchLiteral() {
        if (advanceMatch(12)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchSkip() {
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchPrefix() {
        if (advanceMatch(11)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchCall() {
        if (advanceMatch(10)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchBlock() {
        if (advanceMatch(9)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchEmptyInput() {
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchClose() {
        if (advanceMatch(14)) {
            return true;
        }
        return false;
    }

    /**
     * Kind 10 followed by a factor start; matchNested is the same with kind 9.
     */
    private boolean matchSuffix() {
        if (advanceMatch(10)) {
            return true;
        }
        if (matchRestOfGroup()) {
            return true;
        }
        return false;
    }

    private boolean matchNested() {
        if (advanceMatch(9)) {
            return true;
        }
        if (matchRestOfGroup()) {
            return true;
        }
        return false;
    }

    /**
     * Six-way choice mirroring, in the same order, the branches inside parseExpression's loop.
     */
    private boolean matchProgram() {
        Token saved = scanToken;
        if (matchNested()) {
            scanToken = saved;
            if (matchSuffix()) {
                scanToken = saved;
                if (matchBlock()) {
                    scanToken = saved;
                    if (matchCall()) {
                        scanToken = saved;
                        if (matchPrefix()) {
                            scanToken = saved;
                            if (matchLiteral()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean matchRest() {
        if (advanceMatch(13)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchEndOfInput() {
        if (advanceMatch(6)) {
            return true;
        }
        return false;
    }

    private boolean matchRestOfGroup() {
        if (matchAlternative()) {
            return true;
        }
        return false;
    }

    private boolean matchValue() {
        if (advanceMatch(15)) {
            return true;
        }
        if (advanceMatch(0)) {
            return true;
        }
        return false;
    }

    private boolean matchArg() {
        if (advanceMatch(8)) {
            return true;
        }
        return false;
    }

    private boolean matchGroupStart() {
        if (advanceMatch(13)) {
            return true;
        }
        if (matchRestOfGroup()) {
            return true;
        }
        return false;
    }

    /**
     * Choice among the five atom forms, in the order parseAtom tests them.
     */
    private boolean matchSequenceRest() {
        Token saved = scanToken;
        if (matchMark()) {
            scanToken = saved;
            if (matchGroupStart()) {
                scanToken = saved;
                if (matchArg()) {
                    scanToken = saved;
                    if (matchValue()) {
                        scanToken = saved;
                        if (matchRest()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean matchMark() {
        if (advanceMatch(4)) {
            return true;
        }
        return false;
    }

    private boolean matchTail() {
        if (matchSequenceRest()) {
            return true;
        }
        return false;
    }

    /**
     * A choice: first the 10-led factor form, then, from the same start token, a bare atom.
     */
    private boolean matchHeadThenTail() {
        Token saved = scanToken;
        if (matchHead()) {
            scanToken = saved;
            if (matchTail()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 10 followed by an atom start.
     */
    private boolean matchHead() {
        if (advanceMatch(10)) {
            return true;
        }
        if (matchSequenceRest()) {
            return true;
        }
        return false;
    }

    final private int[] tokenKinds = {};

    static {
                ;

        initFlags();
    }

    /**
     * Set to an empty array by initFlags when the class loads.
     */
    private static int[] choiceMasks;

    private static void initFlags() {
        choiceMasks = new int[0];
    }

    /**
     * One chain of saved scans per lookahead method, indexed 0 to 20 in the order of the lookahead
     * methods and of the switch in processSavedCalls.
     */
    private final SavedCall[] savedCalls = new SavedCall[21];
    /**
     * True only while processSavedCalls replays scans, which makes advanceMatch record the kinds
     * it expects.
     */
    private boolean rescanning = false;
    /**
     * Successful consumes since the last sweep of stale saved tokens.
     */
    private int gcCounter = 0;

    public ValueParser(InputStream stream) {
            this(stream, null);
    }

public ValueParser(InputStream stream, String encoding) {
    try {
        charStream = new TokenStream(stream, encoding, 1, 1);
    } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
    }
    tokenManager = new TokenManager2(charStream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < savedCalls.length; i++) {
        savedCalls[i] = new SavedCall();
    }
}

    public void reInit(InputStream stream) {
        reInit(stream, null);
    }

    /**
     * Reuses the existing charStream and tokenManager for the new stream instead of building new
     * ones.
     */
    public void reInit(InputStream stream, String encoding) {
        try {
            charStream.reInit(stream, encoding, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        tokenManager.reInit(charStream);
        token = new Token();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < 0; i++) {
            tokenKinds[i] = -1;
        }

        for (int i = 0; i < savedCalls.length; i++) {
            savedCalls[i] = new SavedCall();
        }
    }

    public ValueParser(Reader reader) {
        charStream = new TokenStream(reader, 1, 1);
        tokenManager = new TokenManager2(charStream);
        token = new Token();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < savedCalls.length; i++) {
            savedCalls[i] = new SavedCall();
        }
    }

    public void reInit(Reader reader) {
        charStream.reInit(reader, 1, 1);
        tokenManager.reInit(charStream);
        token = new Token();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < savedCalls.length; i++) {
            savedCalls[i] = new SavedCall();
        }
    }

    public ValueParser(TokenManager2 tokenManager) {
        this.tokenManager = tokenManager;
        token = new Token();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < savedCalls.length; i++) {
            savedCalls[i] = new SavedCall();
        }
    }

    public void reInit(TokenManager2 tokenManager) {
        this.tokenManager = tokenManager;
        token = new Token();
        nextKind = -1;
        generation = 0;
        for (int i = 0; i < savedCalls.length; i++) {
            savedCalls[i] = new SavedCall();
        }
    }

    /**
     * Moves token to the next one, reading a new token only when none was read ahead. On a match
     * it bumps generation and returns the new token. On a mismatch it puts token back, stores the
     * wanted kind for generateParseException and throws the built exception.
     */
    private Token consume(int kind) throws FormulaParseException {
        Token oldToken;
        if ((oldToken = token).next != null) {
            token = token.next;
        } else {
            token = token.next = tokenManager.getNextToken();
        }

        nextKind = -1;
        if (token.kind == kind) {
            generation++;

        // On every 101st successful consume, the token of each saved scan older than the current
        // generation is cleared, so those tokens can be reclaimed.
        if (++gcCounter > 100) {
            gcCounter = 0;
            for (int i = 0; i < savedCalls.length; i++) {
                SavedCall c = savedCalls[i];
                while (c != null) {
                    if (c.generation < generation) {
                        c.token = null;
                    }
                    c = c.next;
                }
            }
        }
            return token;
        }
        token = oldToken;
        this.kind = kind;
        throw generateParseException();
    }

// Thrown to end a lookahead scan once the requested depth has been matched.
@SuppressWarnings("serial")
private static final class LookaheadSuccess extends java.lang.Error {}

/**
 * One preallocated instance is thrown each time, so ending a scan early builds no new Error.
 */
private final LookaheadSuccess lookaheadSignal = new LookaheadSuccess();

    /**
     * Steps scanToken one token on and tests its kind, returning true on mismatch. At the frontier
     * (scanToken == scanStart) it spends one unit of lookahead and fetches a token if none was
     * read ahead. Behind the frontier, after a choice restored scanToken, it just follows next.
     * Example with amount 2: the first frontier token leaves lookahead at 1 and the second leaves
     * 0; if that second token matches, the scan stops by throwing lookaheadSignal.
     */
    private boolean advanceMatch(int expectedKind) {
        if (scanToken == scanStart) {
            lookahead--;
            if (scanToken.next == null) {
                Token temp = scanToken;
                scanToken = tokenManager.getNextToken();
                temp.next = scanToken;
                scanStart = scanToken;
            } else {
                scanToken = scanToken.next;
                scanStart = scanToken;
            }
        } else {
            scanToken = scanToken.next;
        }

        // During replay, i is the distance from the current token to the scanned one and serves as
        // expectedKind's position in an expected sequence; a scanned token not reachable from
        // token records nothing.
        if (rescanning) {
            int i = 0;
            Token tok = token;
            while (tok != null && tok != scanToken) {
                i++;
                tok = tok.next;
            }
            if (tok != null) {
                recordExpansion(expectedKind, i);
            }
        }

        if (scanToken.kind != expectedKind) {
            return true;
        } else if (lookahead == 0 && scanToken == scanStart) {
            throw lookaheadSignal;
        } else {
            return false;
        }
    }

    /**
     * Unlike consume, moves to the next token without checking its kind, still counting a
     * generation.
     */
    public final Token advance() {
        if (token.next != null) {
            token = token.next;
        } else {
            token = token.next = tokenManager.getNextToken();
        }

        nextKind = -1;
        generation++;
        return token;
    }

    /**
     * Returns the token index steps after the current one, reading more from the token manager as
     * needed; index 0 gives the current token, and token itself does not move.
     */
    public final Token tokenAt(int index) {
        Token t = token;
        for (int i = 0; i < index; i++) {
            if (t.next != null) {
                t = t.next;
            } else {
                t = t.next = tokenManager.getNextToken();
            }
        }
        return t;
    }

    public Token nextToken;

    /**
     * Kind of the token after the current one, without consuming it; nextToken receives that token
     * only if it had already been read, otherwise it stays null.
     */
    private int peekKind() {
        if ((nextToken = token.next) == null) {
            return nextKind = (token.next = tokenManager.getNextToken()).kind;
        }
        return nextKind = nextToken.kind;
    }

    /**
     * Expected token sequences collected for the next FormulaParseException.
     */
    private List<int[]> expansions = new ArrayList<int[]>();

    private int[] expansion;

    /**
     * Kind that consume wanted when it last failed, or -1 once generateParseException has used it.
     */
    private int kind = -1;

    /**
     * Pending expected sequence built during replay, with positions 0 to 99; lastTokenCount is its
     * length.
     */
    private int[] lastTokens = new int[100];

    private int lastTokenCount;

    /**
     * Positions of 100 or more are ignored. A kind at the position right after the pending
     * sequence extends it. Any other position, when a sequence is pending, compares it against
     * expansions and, for a nonzero i, truncates it to length i with v stored last. Example: with
     * pending length 2, i = 3 appends v as the third entry, while i = 1 restarts the sequence with
     * v alone.
     */
    private void recordExpansion(int v, int i) {
        if (i >= 100) return;
        if (i == lastTokenCount + 1) {
            lastTokens[lastTokenCount++] = v;
        } else {
            if (lastTokenCount != 0) {
                expansion = new int[lastTokenCount];
                System.arraycopy(lastTokens, 0, expansion, 0, lastTokenCount);
                check:
                    for (int[] oldentry : expansions) {
                        if (oldentry.length == expansion.length)  {
                            for (int j = 0; j < expansion.length; j++) {
                                if (oldentry[j] != expansion[j]) {
                                    continue check;
                                }
                            }
                            expansions.add(expansion);
                            break;
                        }
                    }
                if (i != 0) {
                    lastTokens[(lastTokenCount = i) - 1] = v;
                }
            }
        }
    }

    /**
     * Gathers expected kinds from three sources: the single kind consume wanted, the sequences
     * found by replaying saved lookaheads, and the pending sequence handled by recordExpansion(0,
     * 0). la1tokens has 16 slots, covering the kinds 0 to 15 this grammar uses. token, the last
     * consumed token, marks where parsing stopped, and tokenImage comes from ParserConstants.
     */
    public FormulaParseException generateParseException() {
        expansions.clear();
        boolean[] la1tokens = new boolean[16];
        // Resetting kind once read keeps a later error from reporting a stale expectation.
        if (kind >= 0) {
            la1tokens[kind] = true;
            kind = -1;
        }

        for (int i = 0; i < 0; i++) {
            if (tokenKinds[i] == generation) {
                for (int j = 0; j < 32; j++) {
                    if ((choiceMasks[i] & (1 << j)) != 0) {
                        la1tokens[j] = true;
                    }
                }
            }
        }

        for (int i = 0; i < 16; i++) {
            if (la1tokens[i]) {
                expansion = new int[1];
                expansion[0] = i;
                expansions.add(expansion);
            }
        }

        lastTokenCount = 0;
        processSavedCalls();
        recordExpansion(0, 0);
        int[][] exptokseq = new int[expansions.size()][];
        for (int i = 0; i < expansions.size(); i++) {
            exptokseq[i] = expansions.get(i);
        }
        return new FormulaParseException(token, exptokseq, tokenImage);
    }

    public final void enableTracing() {
    }

    public final void disableTracing() {
    }

    /**
     * Replays each saved scan that reached past the current generation, from its saved token with
     * its saved budget, with rescanning on so that advanceMatch records expected kinds. A
     * LookaheadSuccess skips the rest of that method's chain and moves on to the next index.
     */
    private void processSavedCalls() {
        rescanning = true;
        for (int i = 0; i < 21; i++) {
            try {
                SavedCall c = savedCalls[i];
                do {
                    if (c.generation > generation) {
                        lookahead = c.arg;
                        scanToken = c.token;
                        scanStart = scanToken;
                        switch (i) {
                        case 0:
                            matchEndOfInput();
                            break;
                        case 1:
                            matchEmptyInput();
                            break;
                        case 2:
                            matchProgram();
                            break;
                        case 3:
                            matchNested();
                            break;
                        case 4:
                            matchSuffix();
                            break;
                        case 5:
                            matchBlock();
                            break;
                        case 6:
                            matchCall();
                            break;
                        case 7:
                            matchPrefix();
                            break;
                        case 8:
                            matchLiteral();
                            break;
                        case 9:
                            matchSeries();
                            break;
                        case 10:
                            matchEnd();
                            break;
                        case 11:
                            matchUnit();
                            break;
                        case 12:
                            matchHead();
                            break;
                        case 13:
                            matchTail();
                            break;
                        case 14:
                            matchClose();
                            break;
                        case 15:
                            matchSkip();
                            break;
                        case 16:
                            matchMark();
                            break;
                        case 17:
                            matchGroupStart();
                            break;
                        case 18:
                            matchArg();
                            break;
                        case 19:
                            matchValue();
                            break;
                        case 20:
                            matchRest();
                            break;
                        }
                    }
                    c = c.next;
                } while (c != null);
            } catch(LookaheadSuccess ls) { }
        }
        rescanning = false;
    }

    /**
     * Reuses the first entry in this index's chain whose generation is not past the current one,
     * appending a new entry when all of them are.
     */
    private void saveCall(int index, int amount) {
        SavedCall c = savedCalls[index];
        while (c.generation > generation) {
            if (c.next == null) {
                c = c.next = new SavedCall();
                break;
            }
            c = c.next;
        }
        // Stores how far the scan reached. Example: generation 5, amount 2 and 0 budget left give
        // 7, so processSavedCalls replays this entry only while generation is still below 7.
        c.generation = generation + amount - lookahead;
        c.token = token;
        c.arg = amount;
    }

    /**
     * One recorded lookahead: the generation it reached, the token it started from, its token
     * budget, and the next entry for the same lookahead method.
     */
    static final class SavedCall {
        int generation;
        Token token;
        int arg;
        SavedCall next;
    }

}
