package app.utils;

import com.google.common.base.Strings;

/**
 * Spinner will just increment a counter for status completion when
 * the total status exceeds range.  Example output for a range of 0 .. 3:
 * <pre>
 * .
 * ..
 * ...
 * </pre>
 */
class Spinner {

	private final int min;
    private final int max;
    int count;
    
    public Spinner(int min, int max) {
    	this.min = min;
    	this.max = max;
    	// Starts past max so the first next() returns a single dot.
    	this.count = max + 1;
    }

	/*
	 * Returns one more "." (wrapping around after max)
	 */
	public String next() {
		// With min 0 and max 3 the counts run 1, 2, 3, 0, 1; a higher min raises the smallest
		// count.
		count = Math.max(min, (count + 1) % (max + 1));
		return Strings.repeat(".", count);
	}
}
