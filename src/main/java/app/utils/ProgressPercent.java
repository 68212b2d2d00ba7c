package app.utils;

/**
 * Compute percentage of progress.
 * <p>
 * A percent will be between 0 and 100.  The current value should be <= total value,
 * otherwise percent completion will be 100%.
 */
public class ProgressPercent {

	/**
	 * Computes 'value' as a the percent of 'total', and verifies that the resulting
	 * percentage is between 0 and 100. 
	 * @return	The percent value, between 0 and 100.
	 */
	public static int percentOf(long value, long total) {
		// A zero or negative total returns 0 instead of dividing by zero.
		if (total <= 0)
			return 0;
		// Truncates, so 2 of 3 gives 66; clamping turns value > total into 100 and a negative
		// value into 0.
		int percent = (int) ( 100.0 * ( (double) value / total) );
		return Math.max(0, Math.min(100, percent));
	}
}
