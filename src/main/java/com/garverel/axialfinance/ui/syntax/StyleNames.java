package com.garverel.axialfinance.ui.syntax;

/**
 * Names of the text styles of the syntax-coloured editor, by style index: the index is the kind
 * of a token (1 white space, 2 word, 3 number, 4 punctuation) or the one a StyleIndex gives a word
 * (13 plain word, 21 indicator or function); 18 and 22 are a bracket and a matched bracket.
 */
public interface StyleNames {

    /**
     * The array index is the style index, so entries must keep their order: 0 error, 13
     * identifier, 18 bracket, 21 function, 22 bracket.matched.
     */
    String[] NAMES = {
        "error", "whitespace", "word", "number", "punctuation",
        "string", "character", "unterminated.string", "unterminated.character",
        "keyword", "keyword.type", "literal", "constant", "identifier", "type",
        "comment", "comment.doc", "operator", "bracket", "separator", "label",
        "function", "bracket.matched"
    };
}
