package com.garverel.axialfinance.commons;

import java.text.DecimalFormatSymbols;

import org.apache.commons.lang.StringUtils;

/**
 * Classe gérant le parsing des nombres.
 */
public class NumberParser
{
    /**
     * Gère le double.
     * @return le nombre, ou 0 si la chaîne n'est pas un nombre
     */
    public static double parseDouble (String t)
    {
        try {
            // A null input makes stripSeparators throw NullPointerException, which is not caught
            // here.
            return Double.parseDouble(normalizeDecimal(t));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Gère le long.
     * @return le nombre, ou 0 si la chaîne n'est pas un nombre
     */
    public static long parseLong (String t)
    {
        try {
            // The local grouping separator is removed, so with a comma grouping locale "1,234"
            // gives 1234.
            return Long.parseLong( stripSeparators(t, false) );
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
    
    /**
     * Gère l'int.
     * @return le nombre, ou 0 si la chaîne n'est pas un nombre
     */
    public static int parseInt (String t)
    {
        try {
            return Integer.parseInt( stripSeparators(t, false) );
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Réduit un nombre décimal à sa forme canonique (pour le parser ou l'afficher).
     */
    public static String normalizeDecimal (String t)
    {
        String r;

        // Passing true keeps the local grouping separator, so commas and dots are resolved below
        // instead.
        t = stripSeparators(t, true);
        int nCommas = countChar(',', t);
        int nDots = countChar('.', t);
        
        // Whichever separator comes last is taken as the decimal point, so "1.234,56" becomes
        // "1234.56" and "1,234.56" becomes "1234.56".
        if (nDots >= 1 && nCommas >= 1) { // forme 1,234.56 ou 1.234,56
            if (t.lastIndexOf(',') > t.lastIndexOf('.')) // -- forme 1.234,56
                t = t.replaceAll("\\.", "").replaceAll(",", ".");
            else // -- forme 1,234.56
                t = t.replaceAll(",", "");
        }

        r = "";
        // Any remaining single comma becomes a dot, so "3,5" becomes "3.5".
        for (int i = 0; i < t.length(); ++i) {
            char c = t.charAt(i);
            String d = t.substring(i, i + 1);

            if (c == ',' || c == '.') d = ".";
            r = r.substring(0, i) + d;
        }

        return r;
   }

   /**
    * Compte le nombre d'occurences d'un caractère donné dans une chaîne.
    * @param s caractère recherché
    * @param t chaîne examinée
    */
   protected static int countChar (char s, String t)
   {
		int count = 0;
		
		for (int i = 0; i < t.length(); ++i)
			if (t.charAt(i) == s)
				++count;

		return count;
	}
	
    /**
     * Retire les espaces et les apostrophes dans un nombre, ainsi que les séparateurs de milliers.
     * @param t la chaîne à laquelle on applique les retraits
     * @param decimalSep si vrai, le séparateur de milliers local n'est pas retiré
     * @return string
     */
    private static String stripSeparators (String t, boolean decimalSep)
    {
        int nCommas;
        int nDots;
        String r = "";
        char sep;

        // All Unicode whitespace and apostrophes are removed, so "1'234" becomes "1234".
        t = t.trim().replaceAll("\\p{IsWhite_Space}|\'", "");
        
        if (! decimalSep) {
	        sep = DecimalFormatSymbols.getInstance().getGroupingSeparator();
	        t = StringUtils.replace(t, "" + sep, "");
        }
        
        nCommas = countChar(',', t);
        nDots = countChar('.', t);
        // Two or more of a mark means it is a thousands separator and is removed, so "1.234.567"
        // becomes "1234567"; when both marks repeat, nothing is removed.
        if (nCommas >= 2 && nDots >= 2) // cas ambigu : la chaîne est laissée telle quelle
            return t;
        
        if (nCommas >= 2) {
            return t.replaceAll(",", "");
        }
        
        if (nDots >= 2) {
            return t.replaceAll("\\.", "");
        }

        return t;
    }

}
