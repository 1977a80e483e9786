/*
 * Builds a BooleanQuery from free text by running it through an analyser and adding one clause per
 * emitted token, either an exact term or a trailing-wildcard prefix match. The shorter overloads
 * default to prefix matching and SHOULD clauses.
 */
package com.garverel.instrument_qs.lucene;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * Some general purpose Lucene query utilities
 */
public class QueryUtils {
    public static Query phraseToTerms(String field, String phrase, Analyzer analyzer) throws IOException {
        return phraseToTerms(field, phrase, analyzer, true);
    }

    public static Query phraseToTerms(String field, String phrase, Analyzer analyzer, boolean prefixSearch) throws IOException {
        return phraseToTerms(field, phrase, analyzer, prefixSearch, BooleanClause.Occur.SHOULD);
    }

    public static Query phraseToTerms(String field, String phrase, Analyzer analyzer, boolean prefixSearch, BooleanClause.Occur occur) throws IOException {
        BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();

        // The stream must be reset before the first incrementToken and ended before it closes;
        // try-with-resources closes it so the analyser can reuse it.
        try(TokenStream tokenStream = analyzer.tokenStream(field, new StringReader(phrase))) {

            tokenStream.reset();

            while(tokenStream.incrementToken()) {
                CharTermAttribute attr = tokenStream.getAttribute(CharTermAttribute.class);

                if(prefixSearch) {
                    // With prefix matching, the token "gui" becomes "gui*" and matches "guitar".
                    booleanQuery.add(new WildcardQuery(new Term(field, term(attr) + "*")), occur);
                }
                else {
                    booleanQuery.add(new TermQuery(new Term(field, term(attr))), occur);
                }
            }

            tokenStream.end();
        }

        // With SHOULD clauses, at least one token must match. If the phrase yields no tokens, the
        // query has no clauses.
        if(occur == BooleanClause.Occur.SHOULD) {
            booleanQuery.setMinimumNumberShouldMatch(1);
        }

        return booleanQuery.build();
    }

    private static String term(CharTermAttribute attr) {
        // Copies only the first length() characters, because the attribute's buffer can be longer
        // than the term it holds.
        return new String(attr.buffer(), 0, attr.length());
    }
}
