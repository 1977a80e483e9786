/*
 * Format that writes a delegate's output and then appends a fixed suffix; it only formats, and
 * parsing throws UnsupportedOperationException.
 */
package com.garverel.commun.ui;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Format decorator that simply adds a string at the end of formated data.
 */
@SuppressWarnings("serial")
public class SuffixedFormat extends Format
{
    private final Format delegate;
    private final String suffix;
    
    public SuffixedFormat(Format delegate, String suffix)
    {
        this.delegate = delegate;
        this.suffix = suffix;
    }
    
    @Override
    public StringBuffer format(Object obj, StringBuffer toWhere, FieldPosition pos)
    {
        delegate.format(obj, toWhere, pos);
        // With suffix " %", delegate output "12.5" becomes "12.5 %"; positions reported in pos
        // cover only the delegate's part.
        toWhere.append(suffix);
        return toWhere;
    }
    
    @Override
    public Object parseObject(String source, ParsePosition pos)
    {
        throw new UnsupportedOperationException();
    }
}
