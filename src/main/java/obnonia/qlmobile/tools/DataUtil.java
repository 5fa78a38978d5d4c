package obnonia.qlmobile.tools;

import obnonia.qlmobile.net.ByteCodec;

/**
 * Static helpers for delimited text fields, fixed width number formatting and 0 terminated byte
 * and char buffers.
 */
public final class DataUtil {

	/**
	 * Finds field in str and returns the text after it, provided that the
	 * field is directly followed by valueStartChar. The value ends at
	 * valueEndChar or at the end of str. Only the first occurrence of field
	 * is looked at. An empty String is returned if str is null, the field is
	 * missing, not at the start of str or after valueEndChar, not followed by
	 * valueStartChar, or the value is empty.
	 */
	public static final String extractBetween(String str, String field,
			char valueStartChar, char valueEndChar) {
		String value = "";
		if (str == null) {
			return value;
		}
		int fieldLen = field.length();

		int index = str.indexOf(field);
		if (index >= 0) {
			// the field must start str or follow valueEndChar
			if (index > 0 && str.charAt(index - 1) != valueEndChar) {
				return "";
			}
			index += fieldLen;

			if (index >= str.length() || str.charAt(index++) != valueStartChar) {
				return "";
			}
			int lastIndex = index;
			int len = str.length();
			while (lastIndex < len && str.charAt(lastIndex) != valueEndChar) {
				lastIndex++;
			}
			if (lastIndex > index) {
				value = str.substring(index, lastIndex);
			}
		}

		return value;
	}

	public static final int parseIntBetween(String str, String field,
			char valueStartChar, char valueEndChar) {
		int value = 0;
		try {
			value = Integer.parseInt(extractBetween(str, field, valueStartChar,
					valueEndChar));
		} catch (NumberFormatException e) {
		}

		return value;
	}

	public static final String extractField(String str, int nthField,
			char delim) {
		// Passing (char) 0 as separator makes a 0 char end the field as well.
		return extractFieldWithSeparator(str, nthField, delim, (char) 0);
	}

	public static final String extractFieldWithSeparator(String str,
			int nthField, char delim, char separator) {
		int index = 0;
		char ch;
		// str must not be null. nthField counts from 1; values of 1 or less give the first field.
		// Fields are trimmed of spaces, so "a, b ,c" with nthField 2 and ',' gives "b".
		int len = str.length();

		if (nthField > 1) {
			while (index < len) {
				ch = str.charAt(index);
				index++;

				// stop at an end-of-line char or the separator before the
				// nth field
				if (ch == (int) '\n' || ch == separator) {
					break;
				}

				if (ch == delim) {
					if (--nthField == 1) {
						break;
					}
				}
			}
		}

		int lastIndex = index;
		while (lastIndex < len) {
			ch = str.charAt(lastIndex);

			if (ch == (int) '\n' || ch == separator || ch == delim) {
				break;
			}
			lastIndex++;
		}

		// trim leading spaces
		while (index < lastIndex && str.charAt(index) == ' ') {
			index++;
		}

		// trim trailing spaces
		for (lastIndex--; lastIndex > index && str.charAt(lastIndex) == ' '; lastIndex--) {
		}
		lastIndex++;

		return index < lastIndex ? str.substring(index, lastIndex) : "";
	}

	public static final int parseIntField(String str, int nthField, char delim) {
		return parseIntFieldWithSeparator(str, nthField, delim, (char) 0);
	}

	public static final int parseIntFieldWithSeparator(String str,
			int nthField, char delim, char separator) {
		int value = 0;
		try {
			value = Integer.parseInt(extractFieldWithSeparator(str, nthField,
					delim, separator));
		} catch (NumberFormatException e) {
		}
		return value;
	}

	public static final int extractIntField(String str, int nthField,
			char delim, int defaultValue) {
		return extractIntFieldWithSeparator(str, nthField, delim, (char) 0,
				defaultValue);

	}

	public static final int extractIntFieldWithSeparator(String str,
			int nthField, char delim, char separator, int defaultValue) {
		int value = defaultValue;
		try {
			// A missing or non-numeric field gives defaultValue instead of 0.
			value = Integer.parseInt(extractFieldWithSeparator(str, nthField,
					delim, separator));
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * formats a day and a minute of the day as DD日HHMM; 100 is added to each
	 * part and its first digit deleted to get leading zeros
	 */

	public static final String formatDayAndTime(int day, int min) {
		StringBuffer sb = new StringBuffer();
		sb.append((min / 60) % 24 + 100).deleteCharAt(0);
		sb.append((min % 60) + 100).deleteCharAt(2);
		// Example for day 5 and min 125: the steps above give "0205", then inserting "日" and 105
		// and dropping the 1 gives "05日0205".
		sb.insert(0, "日").insert(0, day % 100 + 100).deleteCharAt(0);
		return sb.toString();
	}

	/**
	 * converts minutes to hour:minute
	 */

	public static final String formatHourMinute(int min) {
		StringBuffer sb = new StringBuffer();
		sb.append((min / 60) + 100).deleteCharAt(0);
		// Example for 125 minutes: "02", then "02105" with its third char set to ':' gives
		// "02:05". Hours must stay below 100 to keep two digits.
		sb.append((min % 60) + 100).setCharAt(2, ':');
		return sb.toString();
	}

	/**
	 * converts seconds to hour:minute:second
	 */

	public static final String formatHourMinuteSecond(int sec) {
		StringBuffer sb = new StringBuffer();
		sb.append((sec / 3600) + 100).deleteCharAt(0);
		sb.append((sec % 3600) / 60 + 100).setCharAt(2, ':');
		// For 3725 seconds this builds "01", then "01:02" and then "01:02:05".
		sb.append((sec % 3600) % 60 + 100).setCharAt(5, ':');
		return sb.toString();
	}

	/**
	 * returns the last four digits of value, padded with leading zeros
	 * 
	 */

	public static final String formatFourDigits(int value) {
		StringBuffer sb = new StringBuffer();
		// Correct only for values of 0 or more: 123 becomes 10123 and then "0123".
		sb.append(value % 10000 + 10000).deleteCharAt(0);
		return sb.toString();
	}
	
	
	public static int decodeCharsFromBytes(char[] chars, int charoffset, byte[] b,
			int offset, int maxlen) {
		int len = Math.min(chars.length - charoffset, maxlen);
		for (int i = 0; i < len; i++) {
			// Each char takes two bytes, so b needs 2 * len bytes from offset. A 0 char is still
			// written to chars but not counted.
			chars[charoffset + i] = ByteCodec.readChar(b, offset + (i << 1));
			if (chars[charoffset + i] == 0) {
				return i;
			}
		}
		return len;
	}

	public static String bytesToString(byte[] b, int off, int len) {
		// java's String doesn't stop at NUL like a C string does,
		// so we have to manually guarantee these semantics.
		char[] chars = new char[len];
		// len counts chars, so 2 * len bytes of b are read.
		int maxi = decodeCharsFromBytes(chars, 0, b, off, len);
		return new String(chars, 0, maxi);
	}

	public static int copyBytes(byte[] dest, int destoffset, byte[] src,
			int srcoffset, int maxlen) {
		int len = Math.min(Math.min(src.length - srcoffset, dest.length - destoffset), maxlen);
		for (int i = 0; i < len; i++) {
			dest[destoffset + i] = src[srcoffset + i];
			// The 0 byte is copied but not counted in the returned length.
			if (src[srcoffset + i] == '\0') {
				return i;
			}
		}
		return len;
	}

	/**
	 * compares the chars of query with the corresponding chars of src
	 * (starting at srcOffset), at most len of them. Returns -1 or 1 as soon
	 * as a char of query is smaller or greater. After equal chars, 1 is
	 * returned if query is longer than len, 0 if len chars were compared and
	 * -1 otherwise.
	 * 
	 */
	public static int compareRegion(String query, String src, int srcOffset,
			int len) {
		int result = -1;
		int index = 0;
		int valueAtIndex;
		// src must hold srcOffset + min chars; they are read without a bounds check.
		int min = Math.min(query.length(), len);
		for (; index < min; index++) {
			valueAtIndex = query.charAt(index) - src.charAt(srcOffset + index);
			if (valueAtIndex < 0) {
				return -1;
			} else if (valueAtIndex > 0) {
				return 1;
			}

		}
		if (min < query.length()) {
			result = 1;
		} else if (min >= len) {
			result = 0;
		}
		return result;
	}
	
	
	public static int cStringLength(byte[] cstring) {
		return boundedCStringLength(cstring, 0, cstring.length);
	}

	/**
	 * returns the length of the null terminated cString as a positive integer.
	 * If 0 is returned the string has a length of 0.
	 */
	public static int boundedCStringLength(byte[] cstring, int offset, int len) {
		int result = 0;
		if (cstring != null) {
			int max = Math.min(cstring.length - offset, len);
			for (; result < max; result++) {
				// Without a 0 byte the result is max; a null array gives 0.
				if (cstring[result + offset] == '\0') {
					break;
				}
			}
		}

		return result;
	}

	public static void clearAndCopyBytes(byte[] dest, byte[] src, int len) {
		clearBytes(dest);
		for (int i = 0; i < len; i++) {
			// len must fit both arrays; dest bytes past len stay zero.
			dest[i] = src[i];
		}
	}

	/**
	 * A convenience method for setting all of dest to zero
	 * 
	 * @see #clearBytesRange(byte[], int, int)
	 * 
	 */
	public static void clearBytes(byte[] dest) {
		clearBytesRange(dest, 0, dest.length);
	}

	/**
	 * Sets the contents of dest to zero for the range starting at destOffset
	 * and extending no further than destLength (or until dest.length -
	 * destOffset) bytes
	 * 
	 */
	public static void clearBytesRange(byte[] dest, int destOffset, int destLen) {
		int len = Math.min(dest.length - destOffset, destLen);
		for (int i = 0; i < len; i++) {
			dest[destOffset + i] = 0;
		}
	}

	/**
	 * Same as Arrays.fill(ints, 0)
	 * 
	 */
	public static void clearInts(int[] ints) {
		for (int i = 0, len = ints.length; i < len; i++) {
			ints[i] = 0;
		}
	}

	/**
	 * Sets the contents of ints to zero for the range starting at destOffset
	 * and extending no further than destLength (or until dest.length -
	 * destOffset) integers.
	 * 
	 */
	public static void clearIntRange(int[] ints, int destOffset, int destLen) {
		int len = Math.min(ints.length - destOffset, destLen);
		for (int i = 0; i < len; i++) {
			ints[destOffset + i] = 0;
		}
	}

	/**
	 * Searches value between offset and offset + len in a manner similar to
	 * String.indexOf() Returns -1 if key does not exist in value limitted to
	 * between offset and offset + len in value
	 * 
	 */
	public static int indexOfCharInRange(String value, int offset, int len,
			char key) {
		for (int i = 0; i < len; i++) {
			// offset + len is not clamped and must not pass value.length().
			if (value.charAt(offset + i) == key) {
				return i + offset;
			}
		}
		return -1;
	}

	/**
	 * Returns the position, relative to offset, of the first 0 byte among the
	 * len bytes of arraycopy starting at offset, or len if there is none.
	 * 
	 */
	public static int findNulWithin(byte[] arraycopy, int offset, int len) {
		int limit = len;
		for (int i = 0; i < len; i++) {
			if (arraycopy[offset + i] == 0) {
				limit = i;
				break;
			}
		}
		return limit;
	}

	/**
	 * Returns the index in value of the first match of the null terminated
	 * pattern pos (at most maxlen bytes of it), searching at most maxlen bytes
	 * forward from offset and stopping at a 0 byte. A byte of value also
	 * matches a byte of pos that is 32 lower (lower case against upper case).
	 * Returns -1 if there is no match.
	 * 
	 */
	public static int indexOfBytesIgnoreCase(byte[] value, int offset,
			byte[] pos, int maxlen) {
		int result = -1;
		int valueIndex;
		int index = offset;
		int posLength = Math.min(cStringLength(pos), maxlen);
		int len = maxlen;
		int posIndex;

		// value[offset] is read before any bounds check, so offset must lie inside value.
		while (value[index] != 0) {
			// no need to continue if the rest can't hold the pattern
			if (len <= 0 || (offset + maxlen - index) < posLength) {
				break;
			}
			// Only a lower case byte of value matches an upper case byte of pos, so case is
			// ignored only where pos is upper case.
			if (value[index] == pos[0] || ((value[index] - 32) == pos[0])) {
				valueIndex = index;
				posIndex = 1;
				while (true) {
					// With an empty pattern posIndex starts above posLength, so it never matches.
					if (posIndex >= posLength) {
						if (posIndex == posLength) {
							result = index;
						}
						break;
					}
					valueIndex++;
					if (value[valueIndex] == pos[posIndex]
							|| ((value[valueIndex] - 32) == pos[posIndex])) {
						posIndex++;
					} else {
						break;
					}
				}
				if (result > -1) {
					break;
				}
			}
			index++;
			len--;
			if (index >= value.length) {
				break;
			}
		}

		return result;
	}

	/**
	 * Index i holds 10 to the power i + 1.
	 */
	public static final long[] powersOfTen = { 10L, 100L, 1000L, 10000L,
			100000L, 1000000L, 10000000L, 100000000L, 1000000000L,
			10000000000L, 100000000000L, 1000000000000L, 10000000000000L,
			100000000000000L, 1000000000000000L, 10000000000000000L,
			100000000000000000L, 1000000000000000000L };

	/**
	 * Returns 10 to the specified power.
	 * 
	 * @param n
	 *            the power of ten to get
	 * @return ten raised to a power
	 */
	public static final long powerOfTen(int n) {
		// n of 0 or less gives 1; n above 18 gives the largest entry, 10 to the power 18.
		return n <= 0 ? 1L : (n <= powersOfTen.length) ? powersOfTen[n - 1]
				: powersOfTen[powersOfTen.length - 1];
	}

	/**
	 * Returns the number of digits in a long.
	 * 
	 * @param number
	 *            the long to check
	 */
	public final static int digitCount(long number) {
		if (number < 0)
			number = -number;

		int count = 0;
		// 0 counts as one digit; 999 gives 3 and 1000 gives 4.
		for (; count < powersOfTen.length; count++)
			if (number < powersOfTen[count])
				return count + 1;
		return powersOfTen.length;
	}

	/**
	 * Formats a value scaled by 10000 as a decimal number with decimalCount
	 * digits after the point, at most 4 of them. If decimalCount is zero or
	 * less, the value is rounded to an integer and no point is shown. This is
	 * done with integer arithmetic, not floating point.
	 * 
	 */
	public static String formatScaled(long n, int decimalCount) {
		StringBuffer sb = new StringBuffer();
		appendScaled(sb, n, decimalCount);
		return sb.toString();
	}

	/**
	 * Appends n, scaled by 10000, to sb as done by formatScaled().
	 */
	public static void appendScaled(StringBuffer sb, long n, int decimalCount) {
		if (n < 0) {
			sb.append('-');
			appendScaled(sb, -n, decimalCount);
		} else {
			if (decimalCount <= 0) {
				// Rounds half up: 15000 gives 2, 14999 gives 1.
				sb.append((n + 5000L) / 10000L);
			} else {
				long decimalShift = powerOfTen(decimalCount);

				// no more than four decimals are kept
				if (decimalShift > 10000L) {
					decimalShift = 10000L;
				}

				long divisor = 10000L / decimalShift;
				// round to the nearest shown decimal
				n += divisor / 2;
				// integer part
				sb.append(n / 10000L);
				long remainder = n % 10000L;

				int startLength = sb.length();
				long fraction = remainder / divisor;
				// Example with n = 12345 and decimalCount 2: divisor is 100, n becomes 12395 and
				// "1" is appended, fraction is 2395 / 100 = 23, and 100 + 23 appends "123", whose
				// first digit then becomes the point, giving "1.23".
				sb.append(decimalShift + fraction);
				// the leading digit of decimalShift keeps the fraction's
				// leading zeros; it is replaced by the decimal point
				sb.setCharAt(startLength, '.');
			}
		}
	}
	
	public static final String formatSixDigits(int value) {
		StringBuffer sb = new StringBuffer();
		int modTenToSix = value % 1000000;
		// One zero is added for each power of ten above the value, so 42 gives "000042"; the loop
		// stops at 10, so 0 gives "000000".
		for (int limit = 100000; modTenToSix < limit && limit > 1; limit /= 10) {
			sb.append('0');
		}
		sb.append(modTenToSix);
		return sb.toString();
	}

	public static final String formatTimeCode(int hour, int frame) {
		StringBuffer sb = new StringBuffer();
		int modTenToTwo = hour % 100;
		if (modTenToTwo < 10) {
			sb.append('0');
		}
		sb.append(modTenToTwo);
		// Only one zero is added, so frame gives four digits only from 100 to 9999; hour 7 and
		// frame 530 give "070530".
		if (frame < 1000) {
			sb.append('0');
		}
		sb.append(frame);
		return sb.toString();
	}

	/**
	 * returns a String representing a value with the first two digits (and
	 * first digit is 0 if value < 10)
	 * 
	 */

	public static final String formatTwoDigits(int value) {
		StringBuffer sb = new StringBuffer();
		if (value < 10) {
			sb.append("0").append(value);
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	public static final String formatDecimal(String value, int mult) {
		StringBuffer sb = new StringBuffer();
		// an empty value becomes zero with mult decimals
		if (value.length() <= 0) {
			if (mult == 0) {
				sb.append("0");
			} else {
				sb.append("0.");
				for (int i = 0; i < mult; i++) {
					sb.append("0");
				}
			}
		} else {
			sb.append(value);
		}
		return sb.toString();
	}
	
	
	
	
	public static final Float parseFloatOrZero(String value) {
		Float result;
		// An empty value gives 0; a null value throws before the try is reached.
		if (value.length() <= 0) {
			value = "0.00";
		}
		try {
			result = Float.parseFloat(value);
		} catch (Exception ee) {
			result = 0.0F;
		}
		return result;
	}
	
	
	public static final String longToString(long value) {
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		return sb.toString();
	}
	
	public static final double parseDoubleOrZero(String value) {
		if (value.length() <= 0) {
			value = "0.00";
		}
		// Unlike parseFloatOrZero, text that is not a number throws NumberFormatException here.
		return Double.parseDouble(value);
	}
}
