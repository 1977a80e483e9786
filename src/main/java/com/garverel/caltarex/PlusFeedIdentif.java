package com.garverel.caltarex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identification of an instrument in the PlusFeed.
 */
public class PlusFeedIdentif {

    /**
     * Pattern for identification.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("([0-9]+),(?:([A-Z]):)?(.+)");

    /**
     * Identification source of the PlusFeed
     */
    private final int source;

    /**
     * Identification source type
     */
    private final String type;

    /**
     * Instrument identifier
     */
    private final String mnemo;


    /**
     * Returns a new instance for a code asset plus feed (for example, 150,mnemo)
     *
     * @param code The code asset plus feed
     * @return New instance of PlusFeedIdentif
     */
    public static PlusFeedIdentif of(String code) {
        // The whole code must match; "150,P:ABC" gives source 150, type "P", mnemo "ABC", and
        // "150,ABC" gives a null type.
        Matcher matcher = ID_PATTERN.matcher(code);
        if (matcher.matches()) {
            // The group holds digits only, but a value above Integer.MAX_VALUE makes parseInt
            // throw NumberFormatException.
            int source = Integer.parseInt(matcher.group(1));
            String type = matcher.group(2);
            // The mnemo may itself hold commas or colons after the optional type prefix.
            String mnemo = matcher.group(3);
            return new PlusFeedIdentif(source, type, mnemo);
        }
        throw new IllegalArgumentException("Code PlusFeed non valide : " + code);
    }


    /**
     * Create a new instance of PlusFeedIdentif; the type can be null.
     *
     * @param source The source of the feed (for example 150)
     * @param type   The type; can be null.
     * @param mnemo  The ticker of the instrument
     */
    public PlusFeedIdentif(int source, String type, String mnemo) {
        this.source = source;
        this.type = type;
        this.mnemo = mnemo;
    }

    public int getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getMnemo() {
        return mnemo;
    }

    /**
     * Return a key identifying the PlusFeedIdentif (source:type without the mnemo)
     *
     * @return Key
     */
    public String getKey() {
        // Gives "150" without a type and "150:P" with one, so instruments of one source and type
        // share a key.
        return source + (type != null ? ":" + type : "");
    }

    @Override
    public String toString() {
        // Rebuilds the input form, so of(toString()) returns equal fields for a parsed code.
        return source + "," + (type != null ? type + ":" : "") + mnemo;
    }
}
