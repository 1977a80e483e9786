/*
 * Treats each field value as one token, lower-cases it and then folds accented and other non-ASCII
 * characters to ASCII, so "Éclair" becomes "eclair" and matching ignores case and accents.
 */
package com.garverel.instrument_qs.lucene;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;

/**
 * The keyword analyser but also does ASCII folding and lower casing
 */
public class KeywordLowerCaseAnalyser extends Analyzer {

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        final KeywordTokenizer tokenizer = new KeywordTokenizer();

        TokenStream filter = new ASCIIFoldingFilter(
                new LowerCaseFilter(tokenizer));

        return new TokenStreamComponents(tokenizer::setReader, filter);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in) {
        // Query text goes through the same lower-case then fold chain as indexed values, so
        // normalised terms match what was indexed.
        return new ASCIIFoldingFilter(
                new LowerCaseFilter(in));
    }
}
