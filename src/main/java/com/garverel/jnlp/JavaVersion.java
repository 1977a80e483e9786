/*
 * Treats the expected version as a minimum and compares the numbers after "1.". Current "11"
 * becomes "1.11", giving 11; expected "1.8+" gives 8, and 8 <= 11 is compatible. An expected
 * version not of the form 1.N gives false.
 */
package com.garverel.jnlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class JavaVersion {
	
	public static boolean isCompatible(String expectedVersion) {
		return isCompatible(System.getProperty("java.specification.version"), expectedVersion);
	}

	public static boolean isCompatible(String currentVersion, String expectedVersion) {

		Pattern pattern = Pattern.compile("1\\.([0-9]+).*");
		Matcher matcher1 = pattern.matcher(expectedVersion);
		// Versions without a dot (9, 11, ...) are compared as 1.9, 1.11, ...
		Matcher matcher2 = pattern.matcher(currentVersion.contains(".") ? currentVersion : "1." + currentVersion);
		if (matcher1.matches() && matcher2.matches()) {
			int version1 = Integer.parseInt(matcher1.group(1));
			int version2 = Integer.parseInt(matcher2.group(1));
			return version1 <= version2;
		}
		return false;
	}
}
