package com.orange.video_plugin.svg;

/**
 * Utility class for efficiently parsing numbers directly to float.
 *
 * In broad terms, the approach is the same as Float.parseFloat(), but the main difference (apart
 * from the ability to stop parsing before the end of the input) is the ability to parse number
 * substrings directly without having to allocate an intermediate String object. Therefore it is
 * more efficient. This is significant in SVG/CSS files where there are many number values that
 * need parsing.
 */
class NumberParser {

	/**
	 * When parsing a number, call {@link #getPosition()} to find the index
	 * in the source string where the parse ended.
	 */
	private int position;

	/**
	 * After parsing a value, call this to find the index in the source string where it ended.
	 */
	int getPosition() {
		return position;
	}

	private static final float[] POWERS_OF_TEN = {
			1e0f, 1e1f, 1e2f, 1e3f, 1e4f, 1e5f, 1e6f, 1e7f, 1e8f, 1e9f, 1e10f, 1e11f, 1e12f, 1e13f,
			1e14f, 1e15f, 1e16f, 1e17f, 1e18f, 1e19f, 1e20f, 1e21f, 1e22f, 1e23f, 1e24f, 1e25f, 1e26f,
			1e27f, 1e28f, 1e29f, 1e30f, 1e31f, 1e32f, 1e33f, 1e34f, 1e35f, 1e36f, 1e37f, 1e38f
	};

	private static final float[] NEGATIVE_POWERS_OF_TEN = {
			1e0f, 1e-1f, 1e-2f, 1e-3f, 1e-4f, 1e-5f, 1e-6f, 1e-7f, 1e-8f, 1e-9f, 1e-10f, 1e-11f, 1e-12f, 1e-13f,
			1e-14f, 1e-15f, 1e-16f, 1e-17f, 1e-18f, 1e-19f, 1e-20f, 1e-21f, 1e-22f, 1e-23f, 1e-24f, 1e-25f, 1e-26f,
			1e-27f, 1e-28f, 1e-29f, 1e-30f, 1e-31f, 1e-32f, 1e-33f, 1e-34f, 1e-35f, 1e-36f, 1e-37f, 1e-38f
	};

	/**
	 * Parses a float value from the input string, from <code>start</code> to <code>end</code>.
	 *
	 * Returns the parsed float value, or Float.NaN if the input string was not in a valid number
	 * format.
	 *
	 * Call getPosition() to find out where parsing stopped.
	 */
	float parseNumber(String input, int start, int end) {
		// "Not a number" is returned as NaN, never as an exception; position shows how far parsing
		// got.
		position = start;
		if (position >= end)
			return Float.NaN;
		char ch;
		boolean isNegative = false;

		// Check for +/- sign
		if ((ch = input.charAt(position)) == '+') {
			position++;
		} else if (ch == '-') {
			isNegative = true;
			position++;
		}

		int startPos = position;
		long intPart = 0L;
		int intDigits = 0;
		int powerOfTen = 0;
		int numLeadingZeroes = 0;
		boolean inPoint = false;
		int dotPos = 0;
		int numIntDigits = 0;

		// intPart keeps the significant digits with no trailing zeros; zeros before the first
		// nonzero digit go into numLeadingZeroes, and later zeros wait in powerOfTen
		// until another nonzero digit needs them multiplied in.
		while (position < end) {
			ch = input.charAt(position);
			if (ch == '0') {
				if (intDigits == 0) {
					numLeadingZeroes++;
				} else {
					powerOfTen++;
				}
			} else if (ch >= '1' && ch <= '9') {
				numIntDigits = intDigits + powerOfTen;
				if (powerOfTen > 0) {
					for (; powerOfTen > 0; powerOfTen--) {
						// Within this bound, multiplying by 10 cannot overflow.
						if (intPart > Long.MAX_VALUE / 10) {
							return Float.NaN;
						}
						intPart *= 10;
					}
				}
				if (intPart > Long.MAX_VALUE / 10) {
					return Float.NaN;
				}

				intPart = intPart * 10;
				intDigits = numIntDigits;
				intDigits++;
				intPart += ch - '0';
				// Adding the digit after the last multiply may still wrap; a negative result
				// reveals it.
				if (intPart < 0) {
					return Float.NaN;
				}
			} else if (ch == '.') {
				if (inPoint) {
					break;
				}

				dotPos = position - startPos;
				inPoint = true;
			} else {
				break;
			}
			position++;
		}
		if (inPoint && position == dotPos + 1) {
			return Float.NaN;
		}
		// Only zeros, as in "0.00", still count as one digit with value 0; no digits at all gives
		// NaN.
		if (intDigits == 0) {
			if (numLeadingZeroes == 0) {
				return Float.NaN;
			}
			intDigits = 1;
		}

		if (inPoint) {
			// Turns the dot offset into a power of ten, e.g. "0.05": dotPos 1, 2 leading zeros, 1
			// significant digit, so 5 times 10^-2.
			powerOfTen = dotPos - numLeadingZeroes - intDigits;
		}

		if (position < end && ((ch = input.charAt(position)) == 'E' || ch == 'e')) {
			position++;
			if (position == end) {
				return Float.NaN;
			}

			// Set when the 'E' is not followed by an exponent
			boolean noExponent = false;
			boolean sign = false;
			int exponent = 0;

			switch (ch = input.charAt(position)) {
				case '+':
					sign = false;
					position++;
					break;
				case '-':
					sign = true;
					position++;
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					break;
				default:
					// Leaves the 'e' unread when no exponent follows, so text such as a unit after
					// the number stays for the caller.
					position --;
					noExponent = true;
					break;
			}

			if (!noExponent) {
				int exponentStart = position;

				while (position < end) {
					int digit = input.charAt(position);
					if (digit < '0' || digit > '9') {
						break;
					}

					// The bound keeps exponent * 10 + 9 within an int.
					if (exponent > (Integer.MAX_VALUE - 9) / 10) {
						return Float.NaN;
					}

					exponent *= 10;
					exponent += digit - '0';
					position++;
				}
				// A sign with no exponent digits gives NaN.
				if (position == exponentStart) {
					return Float.NaN;
				}

				if (sign) {
					powerOfTen -= exponent;
				} else {
					powerOfTen += exponent;
				}
			}
		}

		int precision = intDigits + powerOfTen;
		// Values outside about 1e-44 to 1e39 give NaN, not zero or infinity.
		if (precision <= 39 && precision >= -44) {
			float out = intPart;
			if (intPart != 0) {
				// intDigits is at least 1, so a precision of at most 39 keeps a positive index
				// within POWERS_OF_TEN.
				if (powerOfTen > 0) {
					out *= POWERS_OF_TEN[powerOfTen];
				} else if (powerOfTen < 0) {
					// The table stops at 1e-38, so larger negative powers are first applied in
					// steps of 1e-20.
					while (powerOfTen < -38) {
						out *= 1e-20;
						powerOfTen += 20;
					}
					out *= NEGATIVE_POWERS_OF_TEN[-powerOfTen];
				}
			}

			return isNegative ? -out : out;
		}
		return Float.NaN;
	}

}
