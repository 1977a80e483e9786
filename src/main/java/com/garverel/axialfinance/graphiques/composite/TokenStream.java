/*
 * Buffers characters from a Reader in a circular array and records a line and column for each
 * buffered character, so a tokenizer can read ahead, push characters back, and recover a token's
 * text and position. beginToken marks where a token starts, and readChar returns the next
 * character, first replaying any characters pushed back by backup. getImage and getSuffix rebuild
 * text even when it spans the wrap point. When the writable slots run out, fillBuffer either wraps
 * to slot 0 while keeping the current token, or calls expandBuffer to grow all three arrays by
 * 2048 and move the token to slot 0. Lines and columns are set once, when updateLineColumn first
 * reads a character, and the position getters index those arrays at bufferPos or tokenBegin.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.io.IOException;
import java.io.Reader;

public class TokenStream
{

    public static final boolean DEBUG = false;
    /**
     * Slot of the last character returned. It is -1 before the first read and wraps to 0 at
     * bufferSize.
     */
    public int bufferPos;
    /**
     * Parallel to buffer: holds the line (and, in bufferColumn, the column) recorded for each slot
     * when its character was first read.
     */
    protected int bufferLine[];
    protected int bufferColumn[];
    protected int column;
    protected int line;
    protected boolean prevCharIsCR;
    protected boolean prevCharIsLF;
    protected Reader reader;
    protected char[] buffer;
    /**
     * One past the last slot filled from the reader. readChar refills when bufferPos reaches it.
     */
    protected int validEnd;
    /**
     * Number of pushed-back characters that readChar replays before it reads new input.
     */
    protected int backupCount;
    protected int tabSize;
    protected boolean trackLineColumn;
    int bufferSize;
    /**
     * Upper bound for the slots fillBuffer may write. After a wrap it is set below bufferSize so
     * the current token is not overwritten.
     */
    int available;
    /**
     * Slot of the current token's first character. It is -1 while beginToken reads, meaning no
     * earlier character has to be kept.
     */
    int tokenBegin;

    /**
     * Method to modify the default tab size when columns are handled.
     */
    public void setTabSize(int i) {
        tabSize = i;
    }

    /**
     * Method to obtain the default tab size when columns are handled.
     */
    public int getTabSize() {
        return tabSize;
    }

    /**
     * Grows the buffers by 2048 entries, moving the current token to the start.
     */
    protected void expandBuffer(boolean wrapAround) {
        // All three arrays grow together so each character's line and column stay in the same slot
        // as the character.
        char[] newbuffer = new char[bufferSize + 2048];
        int[] newbufline = new int[bufferSize + 2048];
        int[] newbufcolumn = new int[bufferSize + 2048];

        try {
            if (wrapAround) {
                // Wrapped case: the token's tail, from tokenBegin to the array end, is copied
                // first and then slots 0 to bufferPos, so the token becomes contiguous from slot
                // 0. Example: bufferSize 4096, tokenBegin 4000 and bufferPos 50 copy 96 and then
                // 50 characters, leaving bufferPos and validEnd at 146.
                System.arraycopy(buffer, tokenBegin,
                        newbuffer, 0,
                        bufferSize - tokenBegin);
                System.arraycopy(buffer, 0,
                        newbuffer,
                        bufferSize - tokenBegin, bufferPos);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin,
                        newbufline, 0,
                        bufferSize - tokenBegin);
                System.arraycopy(bufferLine, 0,
                        newbufline, bufferSize - tokenBegin,
                        bufferPos);
                bufferLine = newbufline;

                System.arraycopy(bufferColumn, tokenBegin,
                        newbufcolumn, 0,
                        bufferSize - tokenBegin);
                System.arraycopy(bufferColumn, 0,
                        newbufcolumn,
                        bufferSize - tokenBegin,
                        bufferPos);
                bufferColumn = newbufcolumn;

                validEnd = (bufferPos += (bufferSize - tokenBegin));
            } else {
                System.arraycopy(buffer, tokenBegin,
                        newbuffer, 0,
                        bufferSize - tokenBegin);
                buffer = newbuffer;

                System.arraycopy(bufferLine, tokenBegin,
                        newbufline, 0,
                        bufferSize - tokenBegin);
                bufferLine = newbufline;

                System.arraycopy(bufferColumn, tokenBegin,
                        newbufcolumn, 0,
                        bufferSize - tokenBegin);
                bufferColumn = newbufcolumn;

                // Unwrapped case: everything shifts left by tokenBegin, so the token starts at
                // slot 0.
                validEnd = (bufferPos -= tokenBegin);
            }
        } catch (Throwable t) {
            // Any copy failure is rethrown as an Error that carries only the message.
            throw new Error(t.getMessage());
        }

        bufferSize += 2048;
        // The whole grown array is writable again, and the token now starts at slot 0.
        available = bufferSize;
        tokenBegin = 0;
    }

    /**
     * Reads more characters from the reader into the buffer.
     */
    protected void fillBuffer() throws IOException {
        // Space has to be found only when every writable slot up to available is already filled.
        if (validEnd == available) {
            if (available == bufferSize) {
                // At the array end with more than 2048 slots free before the token, writing wraps
                // to slot 0 and may go up to, but not past, tokenBegin.
                if (tokenBegin > 2048) {
                    validEnd = 0;
                    bufferPos = 0;
                    available = tokenBegin;
                } else if (tokenBegin < 0) {
                    // With no token in progress, nothing has to be kept, so writing wraps to slot
                    // 0 over the whole array.
                    validEnd = 0;
                    bufferPos = 0;
                } else {
                    // A token that starts within the first 2048 slots would leave too little room
                    // after a wrap, so the array grows instead.
                    expandBuffer(false);
                }
            } else if (available > tokenBegin) {
                // Already wrapped, with the token starting below available: the slots from
                // available to the array end are free again.
                available = bufferSize;
            }
            else if ((tokenBegin - available) < 2048) {
                // Otherwise the gap before the token decides: under 2048 slots the array grows
                // with wraparound, and otherwise writing continues up to tokenBegin.
                expandBuffer(true);
            } else {
                available = tokenBegin;
            }
        }

        int i;
        try {
            // Reads at most available - validEnd characters into the free slots.
            if ((i = reader.read(buffer, validEnd,
                    available - validEnd)) == -1) {
                // End of input closes the reader and is reported as an IOException, the same as a
                // failed read.
                reader.close();
                throw new IOException();
            }
            else {
                validEnd += i;
            }
        } catch (IOException e) {
            // Undoes readChar's increment so bufferPos points back at the last real character, and
            // backup(0) only wraps -1 to bufferSize - 1. If beginToken was reading, tokenBegin is
            // set to that slot so the token methods still index a valid position.
            --bufferPos;
            backup(0);
            if (tokenBegin == -1) {
                tokenBegin = bufferPos;
            }

            // Rethrown so the caller sees the end of input or the read error.
            throw e;
        }
    }

    /**
     * Starts a new token and returns its first character.
     */
    public char beginToken() throws IOException {
        char c;

        // -1 tells fillBuffer that no earlier character must be kept. After the read, tokenBegin
        // is wherever readChar left bufferPos, which can be 0 after a wrap.
        tokenBegin = -1;
        c = readChar();
        tokenBegin = bufferPos;

        return c;
    }

    /**
     * Updates the line and column tracking for the given character.
     */
    protected void updateLineColumn(char c) {
        // A line break takes effect on the character after it: a pending LF, or a CR not followed
        // by LF, starts a new line at column 1. A CR followed by LF only sets the LF flag, so CRLF
        // counts as one break.
        column++;

        if (prevCharIsLF) {
            prevCharIsLF = false;
            column = 1;
            line++;
        } else if (prevCharIsCR) {
            prevCharIsCR = false;
            if (c == '\n') {
                prevCharIsLF = true;
            } else {
                column = 1;
                line++;
            }
        }

        switch (c) {
            case '\r':
                prevCharIsCR = true;
                break;
            case '\n':
                prevCharIsLF = true;
                break;
            case '\t':
                // A tab moves to the next multiple of tabSize. With tabSize 8 and the previous
                // character at column 3, the tab is recorded at column 8. tabSize must be positive
                // before a tab is read, or the modulo divides by zero.
                column--;
                column += tabSize - (column % tabSize);
                break;
            default:
                break;
        }

        // Positions are stored per slot, so earlier characters keep their line and column through
        // backup and replay.
        bufferLine[bufferPos] = line;
        bufferColumn[bufferPos] = column;
    }

    /**
     * Read a character
     */
    public char readChar() throws IOException {
        // Pushed-back characters come straight from the buffer without updating line and column,
        // which were recorded on their first read.
        if (backupCount > 0) {
            backupCount--;
            if (++bufferPos == bufferSize) {
                bufferPos = 0;
            }

            return buffer[bufferPos];
        }

        // fillBuffer may move bufferPos to 0 when it wraps, so the character is read only after
        // fillBuffer returns.
        if (++bufferPos >= validEnd) {
            fillBuffer();
        }

        char c = buffer[bufferPos];

        updateLineColumn(c);

        return c;
    }

    /**
     * Column of the last character read.
     */
    @Deprecated
    public int getColumn() {
        return bufferColumn[bufferPos];
    }

    /**
     * Line of the last character read.
     */
    @Deprecated
    public int getLine() {
        return bufferLine[bufferPos];
    }

    /**
     * Column of the last character read.
     */
    public int getEndColumn() {
        return bufferColumn[bufferPos];
    }

    /**
     * Line of the last character read.
     */
    public int getEndLine() {
        return bufferLine[bufferPos];
    }

    /**
     * Column of the first character of the current token.
     */
    public int getBeginColumn() {
        return bufferColumn[tokenBegin];
    }

    /**
     * Line of the first character of the current token.
     */
    public int getBeginLine() {
        return bufferLine[tokenBegin];
    }

    /**
     * Pushes back the given number of characters.
     */
    public void backup(int amount) {
        // The characters stay in the buffer for readChar to replay. A negative position wraps to
        // the array end: bufferPos 1 with amount 3 becomes bufferSize - 2.
        backupCount += amount;
        if ((bufferPos -= amount) < 0) {
            bufferPos += bufferSize;
        }
    }

    /**
     * Constructor.
     */
    public TokenStream(Reader reader, int startline, int startcolumn, int buffersize) {
        this.reader = reader;
        line = startline;
        // One less than the start column because updateLineColumn increments before it records, so
        // the first character gets startcolumn.
        column = startcolumn - 1;
        // -1 so that the first readChar advances to slot 0.
        this.bufferPos = -1;
        trackLineColumn = true;
        tabSize = 8;
        bufferSize = buffersize;
        available = buffersize;
        buffer = new char[buffersize];
        bufferLine = new int[buffersize];
        bufferColumn = new int[buffersize];
        validEnd = 0;
        backupCount = 0;
        prevCharIsCR = false;
        prevCharIsLF = false;
    }

    /**
     * Constructor.
     */
    public TokenStream(Reader reader, int startline, int startcolumn) {
        this(reader, startline, startcolumn, 4096);
    }

    /**
     * Constructor.
     */
    public TokenStream(Reader reader) {
        this(reader, 1, 1, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(Reader reader, int startline, int startcolumn, int buffersize) {
        this.reader = reader;
        line = startline;
        column = startcolumn - 1;

        // The arrays are reallocated only when the requested size differs from the current one.
        if (buffer == null || buffersize != buffer.length) {
            bufferSize = buffersize;
            available = buffersize;
            buffer = new char[buffersize];
            bufferLine = new int[buffersize];
            bufferColumn = new int[buffersize];
        }

        prevCharIsLF = prevCharIsCR = false;
        validEnd = backupCount = tokenBegin = 0;
        bufferPos = -1;
    }

    /**
     * Reinitialise.
     */
    public void reInit(Reader reader, int startline, int startcolumn) {
        reInit(reader, startline, startcolumn, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(Reader reader) {
        reInit(reader, 1, 1, 4096);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream, String encoding, int startline,
                       int startcolumn, int buffersize) throws java.io.UnsupportedEncodingException {
        // A null encoding falls back to InputStreamReader's default charset.
        this((encoding == null) ? new java.io.InputStreamReader(dstream) :
                new java.io.InputStreamReader(dstream, encoding), startline, startcolumn, buffersize);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream, int startline, int startcolumn,
                       int buffersize) {
        this(new java.io.InputStreamReader(dstream), startline, startcolumn, buffersize);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream, String encoding, int startline,
                       int startcolumn) throws java.io.UnsupportedEncodingException {
        this(dstream, encoding, startline, startcolumn, 4096);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream, int startline, int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream, String encoding)
            throws java.io.UnsupportedEncodingException {
        this(dstream, encoding, 1, 1, 4096);
    }

    /**
     * Constructor.
     */
    public TokenStream(java.io.InputStream dstream) {
        this(dstream, 1, 1, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream, String encoding, int startline,
                       int startcolumn, int buffersize) throws java.io.UnsupportedEncodingException {
        reInit(encoding == null
                ? new java.io.InputStreamReader(dstream)
                : new java.io.InputStreamReader(dstream, encoding), startline,
                startcolumn,
                buffersize);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream, int startline,
                       int startcolumn, int buffersize) {
        reInit(new java.io.InputStreamReader(dstream), startline, startcolumn, buffersize);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream, String encoding)
            throws java.io.UnsupportedEncodingException {
        reInit(dstream, encoding, 1, 1, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream, String encoding, int startline,
                       int startcolumn) throws java.io.UnsupportedEncodingException {
        reInit(dstream, encoding, startline, startcolumn, 4096);
    }

    /**
     * Reinitialise.
     */
    public void reInit(java.io.InputStream dstream, int startline,
                       int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    /**
     * Get token literal value.
     */
    public String getImage() {
        // An unwrapped token is one slice. A wrapped token joins the tail from tokenBegin to the
        // array end with slots 0 to bufferPos: bufferSize 4096, tokenBegin 4090 and bufferPos 3
        // join 6 and 4 characters.
        if (bufferPos >= tokenBegin) {
            return new String(buffer, tokenBegin, bufferPos - tokenBegin + 1);
        } else {
            return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
                    new String(buffer, 0, bufferPos + 1);
        }
    }

    /**
     * Returns the last len characters read.
     */
    public char[] getSuffix(int len) {
        char[] ret = new char[len];

        // The suffix ends at bufferPos. When fewer than len slots come before it, the rest is
        // taken from the array end: bufferPos 2 and len 5 take 2 characters from slot bufferSize -
        // 2 onward, then slots 0 to 2.
        if ((bufferPos + 1) >= len) {
            System.arraycopy(buffer, bufferPos - len + 1, ret, 0, len);
        } else {
            System.arraycopy(buffer, bufferSize - (len - bufferPos - 1), ret, 0,
                    len - bufferPos - 1);
            System.arraycopy(buffer, 0, ret, len - bufferPos - 1, bufferPos + 1);
        }
        return ret;
    }

    /**
     * Releases the buffers.
     */
    public void done() {
        // After this the stream must not be read, because any access to the arrays would throw a
        // NullPointerException.
        buffer = null;
        bufferLine = null;
        bufferColumn = null;
    }

    /**
     * Renumbers the lines and columns of the current token from the given position.
     */
    public void adjustBeginLineColumns(int newLine, int newCol) {
        // The span covers the token plus any pushed-back characters, and modulo bufferSize follows
        // it across the wrap.
        int start = tokenBegin;
        int len;

        if (bufferPos >= tokenBegin) {
            len = bufferPos - tokenBegin + backupCount + 1;
        } else {
            len = bufferSize - tokenBegin + bufferPos + 1 + backupCount;
        }

        int j = 0;
        int i = 0;
        int k;
        int nextColDiff = 0;
        int columnDiff;

        // Characters still on the token's first line keep their relative columns
        for (; j < len; j++) {
            if (bufferLine[i = start % bufferSize] !=
                    bufferLine[k = ++start % bufferSize]) {
                break;
            }
            bufferLine[i] = newLine;
            // Gaps between neighbouring columns are carried forward, so a token at columns 10, 11
            // and 12 renumbered with newCol 1 gets columns 1, 2 and 3.
            columnDiff = nextColDiff + bufferColumn[k] - bufferColumn[i];
            bufferColumn[i] = newCol + nextColDiff;
            nextColDiff = columnDiff;
        }

        // From the first line change on, each change in the old line numbers bumps newLine, while
        // columns after the first line keep their old values.
        if (j < len) {
            bufferLine[i] = newLine++;
            bufferColumn[i] = newCol + nextColDiff;
            while (j++ < len) {
                if (bufferLine[i = start % bufferSize] !=
                        bufferLine[++start % bufferSize]) {
                    bufferLine[i] = newLine++;

                } else {
                    bufferLine[i] = newLine;

                }
            }
        }

        // Counting continues from the last renumbered slot, so the next character read follows the
        // new positions.
        line = bufferLine[i];
        column = bufferColumn[i];
    }

    boolean getTrackLineColumn() {
        return trackLineColumn;
    }

    void setTrackLineColumn(boolean tlc) {
        trackLineColumn = tlc;
    }
}
