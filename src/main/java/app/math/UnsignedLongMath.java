package app.math;

import com.google.common.base.Preconditions;

/**
 * Arithmetic on {@code long} values treated as unsigned.
 *
 */
public final class UnsignedLongMath {
	private static long flipSign(long value) {
		// Maps unsigned order onto signed order: 0 becomes Long.MIN_VALUE and -1 (2^64 - 1)
		// becomes Long.MAX_VALUE.
		return value ^ Long.MIN_VALUE;
	}

	/**
	 * Compares the two specified {@code long} values, treating them as unsigned values between {@code
	 * 0} and {@code 2^64 - 1} inclusive.
	 *
	 * @param a the first unsigned {@code long} to compare
	 * @param b the second unsigned {@code long} to compare
	 * @return a negative value if {@code a} is less than {@code b}; a positive value if {@code a} is
	 * greater than {@code b}; or zero if they are equal
	 */
	public static int compareUnsigned(long a, long b) {
		return UnsignedLongCompare.compare(flipSign(a), flipSign(b));
	}

	/**
	 * Returns the decimal string of {@code x} treated as an unsigned value.
	 */
	public static String toUnsignedString(long x) {
		return toUnsignedStringRadix(x,10);
	}

	/**
	 * Divides {@code dividend} by {@code divisor}, both treated as unsigned values.
	 */
	public static long divideUnsigned(long dividend, long divisor) {
		// A divisor of 2^63 or more fits into the dividend at most once. A zero divisor reaches
		// the signed division below and throws ArithmeticException.
		if (divisor < 0) { // i.e., divisor >= 2^63:
			if (compareUnsigned(dividend, divisor) < 0) {
				return 0; // dividend < divisor
			}
			return 1; // dividend >= divisor
		}

		// Optimization - use signed division if dividend < 2^63
		if (dividend >= 0) {
			return dividend / divisor;
		}

		/*
		 * Otherwise, approximate the quotient, check, and correct if necessary. Our approximation is
		 * guaranteed to be either exact or one less than the correct value. This follows from fact
		 * that floor(floor(x)/i) == floor(x/i) for any real x and integer i != 0. (The proof is not
		 * quite trivial.)
		 */
		long quotient = ((dividend >>> 1) / divisor) << 1;
		long rem = dividend - quotient * divisor;
		return quotient + (compareUnsigned(rem, divisor) < 0 ? 0 : 1);
	}

	/**
	 * Returns the string of {@code x}, treated as an unsigned value, in the given radix.
	 */
	public static String toUnsignedStringRadix(long x, int radix) {
		Preconditions.checkArgument(radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX,
				"radix (%s) must be between Character.MIN_RADIX and Character.MAX_RADIX",
				radix);
		if (x == 0) {
			return "0";
		} else if (x > 0) {
			return Long.toString(x, radix);
		} else {
			// 64 characters hold the longest result, 64 binary digits.
			char[] buf = new char[64];
			int i = buf.length;
			int mask = radix - 1;
			if ((radix & mask) == 0) {
				// Radix is a power of two so we can avoid division.
				int shift = Integer.numberOfTrailingZeros(radix);
				do {
					buf[--i] = Character.forDigit(((int) x) & mask, radix);
					x >>>= shift;
				} while (x != 0);
			} else {
				// x is negative as a signed value: divide it once unsigned, then the
				// quotient fits signed division.
				long quotient;
				if ((radix & 1) == 0) {
					// For an even radix, halving both operands gives the unsigned quotient floor(x
					// / radix) without overflow.
					quotient = (x >>> 1) / (radix >>> 1);
				} else {
					quotient = divideUnsigned(x, radix);
				}
				long rem = x - quotient * radix;
				buf[--i] = Character.forDigit((int) rem, radix);
				x = quotient;
				// After one unsigned division the quotient is below 2^63, so signed arithmetic
				// finishes the digits.
				while (x > 0) {
					buf[--i] = Character.forDigit((int) (x % radix), radix);
					x /= radix;
				}
			}
			return new String(buf, i, buf.length - i);
		}
	}
}
