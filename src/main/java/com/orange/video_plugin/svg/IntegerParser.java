package com.orange.video_plugin.svg;

/**
 * Utility class for efficiently parsing decimal or hex integer strings directly to int.
 *
 * In broad terms, the approach is the same as Integer.parseInt(), but the main difference
 * (apart from only recognizing ints, not floats) is the ability to parse number substrings
 * directly without having to allocate an intermediate String object. Therefore it is more
 * efficient. This is significant in SVG/CSS files where there are many number values that need
 * parsing.
 */
class IntegerParser {

	/**
	 * Saves the last parsed value. The end index can be retrieved with getEndIndex().
	 */
	private long value;
	/**
	 * Stores the index in the source string where the parse ended.
	 */
	private int endIndex;

	IntegerParser(long value, int endIndex) {
		this.value = value;
		this.endIndex = endIndex;
	}

	/**
	 * After parsing a value, call this to find the index in the source string where it ended.
	 */
	int getEndIndex() {
		return endIndex;
	}

	/**
	 * Parse an integer in decimal format. Recognises a plus or minus sign at the start.
	 *
	 * Returns an IntegerParser which stores the position where the parsing stopped. Returns
	 * null if no valid number was found.
	 */
	static IntegerParser parseDecimal(String input, int start, int end, boolean includeSign) {
		// An empty range gives null; a sign is read only when includeSign is true.
		if (start >= end)
			return null;
		boolean negativeNum = false;
		int pos = start;

		if (includeSign) {
			// Check for +/- sign
			char ch = input.charAt(pos);
			if (ch == '+') {
				pos++;
			} else if (ch == '-') {
				negativeNum = true;
				pos++;
			}
		}

		int startPos = pos;
		long intPart = 0;

		while (pos < end) {
			int digit = input.charAt(pos);

			if (digit < '0' || digit > '9')
				break;
			// Each branch stops at the bound on its own side, so the accepted range is exactly
			// int: "-2147483648" parses, while "2147483648" gives null.
			if (negativeNum) {
				intPart = intPart * 10 - (digit - '0');
				if (intPart < Integer.MIN_VALUE) {
					return null;
				}
			} else {
				intPart = intPart * 10 + (digit - '0');
				if (intPart > Integer.MAX_VALUE) {
					return null;
				}
			}
			++pos;
		}

		// A bare sign, or a first character that is not a digit, gives null.
		if (pos == startPos)
			return null;
		// endIndex points at the first character that is not a digit, or at end.
		return new IntegerParser(intPart, pos);
	}

	/**
	 * Returns the last parsed value as an int.
	 */
	public int getValue() {
		// A hex value above int max wraps, e.g. "FFFFFFFF" yields -1.
		return (int)value;
	}

	/**
	 * Parse an integer in hexadecimal format. A leading sign is not supported.
	 *
	 * Returns an IntegerParser which stores the position where the parsing stopped. Returns
	 * null if no valid number was found.
	 */
	static IntegerParser parseHex(String input, int start, int end) {
		// An empty range gives null; no sign or "0x" prefix is read.
		if (start >= end)
			return null;
		int pos = start;
		long intPart = 0;

		while (pos < end) {
			int digit = input.charAt(pos);

			if (digit >= '0' && digit <= '9') {
				intPart = intPart * 0x10 + (digit - '0');
			} else if (digit >= 'A' && digit <= 'F') {
				intPart = intPart * 0x10 + (digit - 'A' + 10);
			} else if (digit >= 'a' && digit <= 'f') {
				intPart = intPart * 0x10 + (digit - 'a' + 10);
			} else {
				break;
			}
			// Caps the value at 32 unsigned bits, so at most eight significant hex digits, e.g.
			// "FFFFFFFF".
			if (intPart > 4294967295L) {
				return null;
			}
			++pos;
		}

		if (pos == start) {
			return null;
		}
		return new IntegerParser(intPart, pos);
	}

}
