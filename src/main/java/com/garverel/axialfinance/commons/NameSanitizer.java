package com.garverel.axialfinance.commons;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class containing methods related to names.
 */
public class NameSanitizer {

	/**
	 * Sanitizes a name. This replaces "special" characters of a document or directory name
	 * with the space character.
	 * <p>
	 * /, ", ', ?, :, *, <, |, > are the replaced characters. Any other character, such as
	 * accentuated characters or hyphens, is left untouched.
	 * @param name the document's or directory's name to sanitize
	 * @return a name without any "special" character
	 */
	public static String sanitize (String name)
	{
		// Both strings have nine characters, so each special character maps to one space and the
		// name keeps its length; a null name stays null.
		return StringUtils.replaceChars(name, "/'\"?:*<|>", "         ");
	}
}
