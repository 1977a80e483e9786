/*
 * Builds GridBagConstraints from text such as "x:1; y:2; fill:BOTH; insets:2 4", which gives gridx
 * 1, gridy 2, fill BOTH, top and bottom insets 2 and left and right insets 4. parseConstraints
 * cuts the text into name:value pairs and passes each to applyProperty in order, so a later pair
 * overrides an earlier one for the same field. Property names must match exactly, while anchor and
 * fill names ignore case and fall back to a raw integer. A malformed, unknown or non-numeric entry
 * ends in an IllegalArgumentException naming the property, and fields set by earlier pairs keep
 * their new values.
 */
package com.garverel.commun.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * GridBagConstraints built from a textual description
 * 
 */
public class ParsedGridBagConstraints extends GridBagConstraints {

	private static final long serialVersionUID = 6023759781348574227L;

	/**
	 * Whether the baseline anchors are defined in {@link GridBagConstraints};
	 * otherwise the non-baseline equivalents are used.
	 */
	private static boolean hasBaselineSupport = true;
	
	/**
	 *  Check if the baseline alignment is supported
	 */
	static {
		// Probes by reflection for the BASELINE constant; when it is absent, each baseline anchor
		// below maps to a non-baseline equivalent.
		try {
			GridBagConstraints.class.getField("BASELINE");
		} catch (NoSuchFieldException e) {
			hasBaselineSupport = false;
		}
	}
	
	/**
	 * Constructor
	 */
	public ParsedGridBagConstraints() {
	}
	
	/**
	 * Constructor
	 * @param gridx
	 * @param gridy
	 * @param gridwidth
	 * @param gridheight
	 * @param weightx
	 * @param weighty
	 * @param anchor
	 * @param fill
	 * @param insets
	 * @param ipadx
	 * @param ipady
	 */
	public ParsedGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor,
			int fill, Insets insets, int ipadx, int ipady) {
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
	}
	
	/**
	 * Constructor
	 * @param constraints constraints description
	 */
	public ParsedGridBagConstraints(String constraints) {
		// Starts from the superclass defaults and overwrites only the fields named in the text.
		parseConstraints(constraints);
	}
	
	/**
	 * Parsing the constraints description
	 * @param constraints constraints description
	 * @throws IllegalArgumentException
	 */
	public void parseConstraints(String constraints) {
		// A trailing semicolon is harmless only if nothing, not even a space, follows it, since
		// split drops only trailing empty strings; an empty text or an empty segment between
		// semicolons fails as malformed.
		String[] properties = constraints.split(";");
		for (String property: properties) {
			// The -1 limit keeps an empty value, so "x:" reaches applyProperty and fails as a bad
			// number rather than as malformed, while "a:b:c" yields three items and is rejected
			// here.
			String[] items = property.split(":", -1);
			if (items.length != 2) {
				throw new IllegalArgumentException("cannot create layout constraints: malformed property '" + property + "'");
			}
			
			// Both sides are trimmed, so spaces around the colon are allowed.
			applyProperty(items[0].trim(), items[1].trim());
		}
	}

	/**
	 * @param name
	 * @param value
	 * @throws IllegalArgumentException
	 */
	private void applyProperty(String name, String value) {
		try {
			if ("gridx".equals(name) || "x".equals(name)) {
				gridx = Integer.parseInt(value);
			} else if ("gridy".equals(name) || "y".equals(name)) {
				gridy = Integer.parseInt(value);
			} else if ("weightx".equals(name)) {
				weightx = Double.parseDouble(value);
			} else if ("weighty".equals(name)) {
				weighty = Double.parseDouble(value);
			} else if ("gridheight".equals(name) || "height".equals(name)) {
				gridheight = Integer.parseInt(value);
			} else if ("gridwidth".equals(name) || "width".equals(name)) {
				gridwidth = Integer.parseInt(value);
			} else if ("ipadx".equals(name)) {
				ipadx = Integer.parseInt(value);
			} else if ("ipady".equals(name)) {
				ipady = Integer.parseInt(value);
			} else if ("padding".equals(name)) {
				// Vertical padding comes first: "padding: 4 8" sets ipady 4 and ipadx 8, and a
				// single value sets both.
				String[] parts = splitWords(value);
				if (parts.length == 2) {
					ipady = Integer.parseInt(parts[0]);
					ipadx = Integer.parseInt(parts[1]);
				} else if (parts.length == 1) {
					ipady = ipadx = Integer.parseInt(parts[0]);
				} else {
					throw new IllegalArgumentException("cannot create layout constraints: invalid number of parameters for the property '" + name + "'");
				}
			} else if ("anchor".equals(name)) {
				if ("CENTER".equalsIgnoreCase(value)) {
					anchor = CENTER;
				} else if ("NORTH".equalsIgnoreCase(value)) {
					anchor = NORTH;
				} else if ("NORTHEAST".equalsIgnoreCase(value)) {
					anchor = NORTHEAST;
				} else if ("EAST".equalsIgnoreCase(value)) {
					anchor = EAST;
				} else if ("SOUTHEAST".equalsIgnoreCase(value)) {
					anchor = SOUTHEAST;
				} else if ("SOUTH".equalsIgnoreCase(value)) {
					anchor = SOUTH;
				} else if ("SOUTHWEST".equalsIgnoreCase(value)) {
					anchor = SOUTHWEST;
				} else if ("WEST".equalsIgnoreCase(value)) {
					anchor = WEST;
				} else if ("NORTHWEST".equalsIgnoreCase(value)) {
					anchor = NORTHWEST;
				} else if ("PAGE_START".equalsIgnoreCase(value)) {
					anchor = PAGE_START;
				} else if ("PAGE_END".equalsIgnoreCase(value)) {
					anchor = PAGE_END;
				} else if ("LINE_START".equalsIgnoreCase(value)) {
					anchor = LINE_START;
				} else if ("LINE_END".equalsIgnoreCase(value)) {
					anchor = LINE_END;
				} else if ("FIRST_LINE_START".equalsIgnoreCase(value)) {
					anchor = FIRST_LINE_START;
				} else if ("FIRST_LINE_END".equalsIgnoreCase(value)) {
					anchor = FIRST_LINE_END;
				} else if ("LAST_LINE_START".equalsIgnoreCase(value)) {
					anchor = LAST_LINE_START;
				} else if ("LAST_LINE_END".equalsIgnoreCase(value)) {
					anchor = LAST_LINE_END;
				} else if ("BASELINE".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BASELINE : CENTER;
				} else if ("BASELINE_LEADING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BASELINE_LEADING : LINE_START;
				} else if ("BASELINE_TRAILING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BASELINE_TRAILING : LINE_END;
				} else if ("ABOVE_BASELINE".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? ABOVE_BASELINE : CENTER;
				} else if ("ABOVE_BASELINE_LEADING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? ABOVE_BASELINE_LEADING : LINE_START;
				} else if ("ABOVE_BASELINE_TRAILING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? ABOVE_BASELINE_TRAILING : LINE_END;
				} else if ("BELOW_BASELINE".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BELOW_BASELINE : CENTER;
				} else if ("BELOW_BASELINE_LEADING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BELOW_BASELINE_LEADING : LINE_START;
				} else if ("BELOW_BASELINE_TRAILING".equalsIgnoreCase(value)) {
					anchor = hasBaselineSupport ? BELOW_BASELINE_TRAILING : LINE_END;
				} else {
					// An unrecognised anchor name is read as the constant's integer value; any
					// other text fails as a bad number.
					anchor = Integer.parseInt(value);
				}
			} else if ("fill".equals(name)) {
				if ("NONE".equalsIgnoreCase(value)) {
					fill = NONE;
				} else if ("HORIZONTAL".equalsIgnoreCase(value)) {
					fill = HORIZONTAL;
				} else if ("VERTICAL".equalsIgnoreCase(value)) {
					fill = VERTICAL;
				} else if ("BOTH".equalsIgnoreCase(value)) {
					fill = BOTH;
				} else {
					fill = Integer.parseInt(value);
				}
			} else if ("insets".equals(name) || "margin".equals(name)) {
				// "insets: 1 2 3 4" gives top 1, left 2, bottom 3, right 4; two words give
				// vertical then horizontal, one word sets all four sides, and any other count is
				// rejected.
				String[] parts = splitWords(value);
				if (parts.length == 4) {
					insets.top = Integer.parseInt(parts[0]);
					insets.left = Integer.parseInt(parts[1]);
					insets.bottom = Integer.parseInt(parts[2]);
					insets.right = Integer.parseInt(parts[3]);
				} else if (parts.length == 2) {
					insets.top = insets.bottom = Integer.parseInt(parts[0]);
					insets.left = insets.right = Integer.parseInt(parts[1]);
				} else if (parts.length == 1) {
					insets.top = insets.left = insets.bottom = insets.right = Integer.parseInt(parts[0]);
				} else {
					throw new IllegalArgumentException("cannot create layout constraints: invalid number of parameters for the property '" + name + "'");
				}
			} else if ("insets.top".equals(name) || "margin-top".equals(name)) {
				insets.top = Integer.parseInt(value);
			} else if ("insets.left".equals(name) || "margin-left".equals(name)) {
				insets.left = Integer.parseInt(value);
			} else if ("insets.bottom".equals(name) || "margin-bottom".equals(name)) {
				insets.bottom = Integer.parseInt(value);
			} else if ("insets.right".equals(name) || "margin-right".equals(name)) {
				insets.right = Integer.parseInt(value);
			} else {
				throw new IllegalArgumentException("cannot create layout constraints: unknown property '" + name + "'");
			}
		} catch (NumberFormatException nfe) {
			// Only number-parsing errors are caught here, with the NumberFormatException kept as
			// the cause; the IllegalArgumentExceptions thrown above propagate with their own
			// messages.
			throw new IllegalArgumentException("cannot create layout constraints: incorrect value for the property '" + name + "'", nfe);
		}
	}
	
	/**
	 * @param str
	 * @return
	 */
	private String[] splitWords(String str) {
		// Default delimiters split on spaces, tabs and line breaks and skip repeats, so an empty
		// value yields an empty array and is rejected by the callers.
		StringTokenizer tok = new StringTokenizer(str);
		List<String> list = new ArrayList<String>();
		while(tok.hasMoreTokens()) {
			list.add(tok.nextToken());
		}
		return list.toArray(new String[0]);
	}
	
	@Override
	public String toString() {
		// Lists grid position, size, padding, anchor, fill and insets; the weights are not
		// included.
		return "[EGBConstraints" +
				" x:" + gridx + 
				" y:" + gridy +
				" width:" + gridwidth +
				" height:" + gridheight +
				" ipadx:" + ipadx +
				" ipady:" + ipady +
				" anchor:" + anchor +
				" fill:" + fill +
				" insets:" + insets +
				"]";
	}
}
