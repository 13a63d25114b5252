package app.math;

/**
 * Utility class for compare ( using default comparison ) two longs
 *
 */
public final class UnsignedLongCompare {
	/**
	 * Compares the two specified {@code long} values as signed values.
	 *
	 * @param a the first {@code long} to compare
	 * @param b the second {@code long} to compare
	 * @return -1 if {@code a} is less than {@code b}; 1 if {@code a} is
	 * greater than {@code b}; or zero if they are equal
	 */
	public static int compare(long a, long b) {
		// Signed comparison that returns exactly -1, 0 or 1. UnsignedLongMath gets unsigned order
		// by flipping sign bits first.
		return (a < b) ? -1 : ((a > b) ? 1 : 0);
	}
}
