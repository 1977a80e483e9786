package com.garverel.axialfinance.ui.syntax;

import java.util.HashMap;

/**
 * Report the locations and kinds of tokens in a text.  Also manages the
 * actual tokens.
 */
public class Tokenizer implements StyleNames
{

    //--- scan --------------------------------------------------------

	protected char[] text;			// text to be scanned
    /**
     * Offsets of spans before the gap are absolute; spans after it store offset minus textLength,
     * so a change in text length shifts them all at once.
     */
    protected int offset;			// offset in text string
    protected int limit;			// end offset in text string

    /**
     * Scan tokens from the input string until either a token
     * boundary is found or there are no more tokens, or the end of
     * the text to scan is reached.
     * <p>
     * The <code>text</code>, <code>offset</code> and
     * <code>limit</code> member variables must be setup before this
     * method is called.  The <code>offset</code> is moved to point at
     * the next character to scan.
     */
    protected int scanToken() {
		// Kinds returned: 1 white space, 2 word, 3 number, 4 anything else. Requires offset below
		// limit; always consumes at least one character.
		int type;
		char c = text[offset];

		if (Character.isWhitespace(c)) {
			// white space, until end of text or non-white space
			type = 1;
			while (++offset < limit && Character.isWhitespace(text[offset]))
				;
		} else if (Character.isLetter(c)) {
			// words: letters, digits, '-', '\'' and '_'
			type = 2;
			while (true) {
				if (++offset >= limit)
					break;
				c = text[offset];
				if (! Character.isLetter(c) && ! Character.isDigit(c) &&
					c != '-' && c != '\'' && c != '_')
				{
					break;
				}
			}
		} else if (Character.isDigit(c)) {
			// number: digits and dots
			type = 3;
			while (true) {
				if (++offset >= limit)
					break;
				c = text[offset];
				if (! Character.isDigit(c) && c != '.')
					break;
			}
		} else if (c < '!' && c > '~') {
			type = 0;
			offset++;
		} else {
			// punctuation, or control
			type = 4;
			offset++;
		}

		return type;
	}
    
    // kind of the token the last rescan restarted after
    protected int lastType = 1;
    
    //--- Spans --------------------------------------------------------

	private Span[] elements;	// text elements
    private int gapStart;		// gap start entry
    private int gapEnd;			// gap end entry
    private int textLength;		// total text length

    /**
     * True while a rescan after a text change is in progress.
     */
    private boolean scanning;
    private int scanOffset;		// offset in text of char at end of gap

    /**
     * Interned tokens.
     */
    protected HashMap<Token, Token> tokenPool;

    /**
     * Construct a new tokenizer holding a single empty span.
     */
	Tokenizer() {
		super();

		elements = new Span[1];
		gapStart = 0;
		gapEnd = 0;

		textLength = 0;
		tokenPool = new HashMap<Token, Token>();
		
		reset();

		// One empty white-space span at offset 0 gives every lookup a first span.
		Token t = new Token(1, "");
		elements[0] = new Span(t, 0);

		scanning = false;
		scanOffset = 0;
	}
	
	/**
	 * Move the gap as close to gapPos as neighbouring tokens will
	 * allow.
	 */
	private void moveGap(int gapPos) {
		// move gap as close to gapPos as neighbouring tokens will allow
		if (scanning) {
		    throw new Error("moveGap called while scanning");
		}

		// sanity check parameters
		if (gapPos < 0 || gapPos > gapStart + elements.length - gapEnd) {
		    // Valid gapPos runs from 0 to the span count inclusive.
		    throw new Error("bad argument to moveGap");
		}
		// shuffle entries either side of gap
		if (gapStart < gapPos) {
		    // shift elements to right of gap to left of gap
		    while (gapStart < gapPos) {
				// update element offset
				elements[gapEnd].offset += textLength;
				// swap elements
				elements[gapStart++] = elements[gapEnd++];
		    }
		} else if (gapStart > gapPos) {
		    // shift elements to left of gap to right of gap
		    while (gapStart > gapPos) {
		    	// swap elements
				elements[--gapEnd] = elements[--gapStart];
				// update elements offest
				elements[gapEnd].offset -= textLength;
		    }
		}
	}
	
	/**
     * Number of tokens in tokenizer.
     */
    public int getCount() {
		if (scanning) {
		    // During a rescan only spans before the gap are settled; the rest are pending
		    // replacement.
		    return gapStart;
		}
		return gapStart + elements.length - gapEnd;
    }
    
    /**
     * Get element at idx.  Elements can be retrieved during scanning
     * for positions before the gap.
     */
    public Span getElement(int idx) {
		if (idx < 0 || (idx >= gapStart && scanning)) {
		    return null;
		}
		if (idx >= gapStart) {
		    // Moving the gap just past idx makes elements[idx] hold an absolute offset.
		    moveGap(idx + 1);
		}
		return elements[idx];
    }

    /**
     * Given a position in the text find the span which starts at or
     * before this position.
     * @param pos position in text
     * @return index of span
     */
    public int findIndex(int pos) {
        // binary search
		int start = 0;
		// With the gap at the end every offset is absolute and all spans are in order.
		if (!scanning) moveGap(gapStart + elements.length - gapEnd);
		int end = gapStart - 1;
		// Returns the last span starting strictly before pos, or 0: spans at 0, 3, 5 and pos 3
		// give index 0.
		if (pos > elements[end].offset) return end;
		while (end > start + 1) {
		    int mid = (start + end) / 2;
		    if (pos > elements[mid].offset)
				start = mid;
	        else
	            end = mid;
		}
	
	    return start;
	}
	
	/**
	 * Apply a change to the tokenizer, repairing affected spans.
	 *
	 * @return index of span to rescan from
	 */
	public int applyChange(int offs, int remove, int insert) {

		if (offs < 0 || remove < 0 || insert < 0 || offs + remove > textLength)
		    throw new Error("change(" + offs + "," + remove + "," + insert +
		    ", " + textLength + ")");

		// Updating textLength shifts every span after the gap by insert minus remove; end is
		// where the inserted text stops in the new text.
		int end = offs + insert;

		if (scanning) {
		    textLength = textLength - remove + insert;
		    // rescanning because of another change
		    while (gapStart > 0 && elements[gapStart - 1].offset > offs) {
				gapStart--;
			}
			// restart one token earlier
			if (gapStart > 0) {
			    gapStart--;
			}
			if (gapStart > 0) {
			    gapStart--;
			    scanOffset = elements[gapStart].offset;
			    lastType = elements[gapStart].token.kind;
			} else {
			    scanOffset = 0;
			    lastType = 1;
			}
		
		    while (true) {
				int len = elements[gapEnd].offset + textLength;
				if (len >= end)
				    break;
				gapEnd++;
		    }
	  
		    return gapStart;
		} else {
		    // a new change, alter elements such that they end before offs
		    if (gapEnd == elements.length) {
		        // The loops below read elements[gapEnd], so at least one span must sit after the
		        // gap.
		        moveGap(gapStart - 1);
		    }
	    
		    scanning = true;
	    
		    // Bring before the gap every span whose new start is below offs, converting it to an
		    // absolute offset.
		    while (true) {
				int len = elements[gapEnd].offset + textLength;
				if (len >= offs)
				    break;
				elements[gapEnd].offset += textLength;
				elements[gapStart++] = elements[gapEnd++];
			}
		    
			// Push back any span that starts after offs.
			while (gapStart > 0 && elements[gapStart - 1].offset > offs) {
			    elements[--gapEnd] = elements[--gapStart];
			    elements[gapEnd].offset -= textLength;
			}
			textLength = textLength - remove + insert;
		    
			// restart one token earlier
			if (gapStart > 0) {
			    // Drop the span holding offs and one more, restarting at the earlier one's start,
			    // since the change may join tokens across that boundary.
			    gapStart--;
			}
			if (gapStart > 0) {
			    gapStart--;
			    scanOffset = elements[gapStart].offset;
			    lastType = elements[gapStart].token.kind;
			} else {
			    scanOffset = 0;
			    lastType = 1;
			}
		    
			// Spans starting before the end of the inserted text fall into the gap and will be
			// rescanned.
			while (true) {
				int len = elements[gapEnd].offset + textLength;
				if (len >= end)
				    break;
				gapEnd++;
			}
		    
			return gapStart;
		}
    }

    /**
     * Where scanning should start.  If this method returns -1 then no
     * scanning is taking place.
     */
    public int getScanOffset() {
        // -1 means no rescan is pending.
        if (!scanning) return -1;
        return scanOffset;
    }


    /**
     * Hook for subclasses to reset their scanning state.
     */
    protected void reset() {
    	// no op
    }

    /**
     * Used for finding canonical tokens.  A token with properties to
     * match those required is created, then looked up in the hashtable.
     * If it isn't found then the token is added to the table and
     * returned; if found then the token in the table is returned.
     */
    private Token lookupKey = new Token(0, null);
    /**
     * One shared mutable key avoids allocating on a hit; it never enters the pool, since only a
     * new Token is stored on a miss. Calls must not overlap.
     */
    protected Token intern(int kind, String text) {
		Token token;
	
		lookupKey.kind = kind;
		lookupKey.text = text;
		token = tokenPool.get(lookupKey);
		if (token != null)
		    return token;
	
		token = new Token(kind, text);
		tokenPool.put(token, token);
	
		return token;
    }


    /**
     * Scan from the current scanOffset to the end of the scan block,
     * or until a token is found starting in the same position and with
     * the same kind as an existing token.
     *
     * @return number of tokens added
     */
    public int scan(char[] newText, int charOffset, int length) 
    {
		if (scanning) {
		} else {
		    throw new Error("scan called when not scanning");
		}
	
		if (scanOffset + length > textLength) {
		    throw new Error("scan too much");
		}
	
		// finish means this block reaches the end of the text.
		boolean finish = (scanOffset + length == textLength);
	
		limit = offset + length;
		int origOffset = gapStart;
	
		text = newText;
		offset = charOffset;
		limit = offset + length;
	
		while (offset < limit) {
		    int start = offset;
		    int type = scanToken();
		    // A token touching the end of a non-final block may continue in the next block, so it
		    // is left for the next call; scanOffset still points at its start.
		    if (offset == limit && !finish) {
				break;
		    }
		    Token t = intern(type, new String(text, start, offset - start));
		    Span newElement = new Span(t, scanOffset);
		
		    if (gapStart >= gapEnd) {
				// Gap is full: grow before storing.
				ensureCapacity(gapStart + elements.length - gapEnd + 1);
		    }
		    elements[gapStart++] = newElement;
		    // Old spans starting before the new token are superseded.
		    while (elements[gapEnd].offset + textLength < scanOffset) {
				gapEnd++;
		    }
		
		    // The token reaches the end of the text, so the rescan is done.
		    if (scanOffset + offset - start == textLength) {
				scanning = false;
		    } else if (gapStart > 0 && 
			elements[gapEnd].offset + textLength == scanOffset) {
				// this causes resynchronisation
				if (elements[gapEnd].token.kind == type) {
				    // An old span of the same kind at the same start means the remaining old spans
				    // still hold; drop it and stop.
				    gapEnd++;
				    scanning = false;
				    break;
				}
		    }
		    scanOffset += offset - start;
		}
	
		// Shrinks the array once it exceeds four times the span count.
		ensureCapacity(gapStart + elements.length - gapEnd);
	
		// Number of spans stored by this call.
		return gapStart - origOffset;
    }
	
	/**
	 * ensure that the allocated space in the token element
	 * array is big enough.
	 */
	private void ensureCapacity(int minCapacity) {
		// Grows to double, or to minCapacity if larger (length 8, need 9 gives 16); shrinks to
		// twice minCapacity when over four times it (40, need 5 gives 10).
		if (minCapacity > elements.length || 4 * minCapacity < elements.length) {
		    int newCapacity;
		    if (minCapacity > elements.length) {
				newCapacity = elements.length * 2;
				if (newCapacity < minCapacity) {
				    newCapacity = minCapacity;
				}
		    } else {
				newCapacity = minCapacity * 2;
		    }
	    
		    Span[] oldElements = elements;
		    elements = new Span[newCapacity];
	    
		    // copy elements below gap
		    System.arraycopy(oldElements, 0, elements, 0, gapStart);
	    
		    // copy after gap (if any)
		    int gapLength = oldElements.length - gapEnd;
		    // Spans after the gap stay at the array's tail, so their textLength-relative offsets
		    // remain valid.
		    System.arraycopy(oldElements, gapEnd,
				     elements, newCapacity - gapLength, gapLength);
	    
		    gapEnd = newCapacity - gapLength;
		}
    }

    /**
     * Prints the span table for debugging.
     */
    void dump() {
		for (int i = 0; i < elements.length; i++) {
		    if (i < gapStart || i >= gapEnd) {
				if (i == gapEnd)
				    System.out.print("... ");
				// Offsets after the gap print as stored, relative to textLength.
				System.out.print("" + i + ":" + elements[i].offset);
				System.out.print("-" + (elements[i].offset +
				      elements[i].token.text.length()));
				System.out.print(" ");
		    }
		}
		System.out.println();
    }

}
