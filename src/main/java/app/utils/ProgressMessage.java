package app.utils;

/**
 * Produces a string showing the percent completion of something as the ration
 * value / total, a percent value, or simply bumping a counter if there is no
 * total.
 * <p>
 * Produces one of the following strings:
 * <ul>
 * <li>n% ...., for a percent
 * <li>n% (value/total), for a percent and notation of actual value and total
 * <li>value ...., (a bumping counter)
 * </ul>
 */
public class ProgressMessage {

	/**
	 * Cycles through ".", "..", "...", "" and then repeats.
	 */
	private final Spinner spinner = new Spinner(0, 3);
	private final boolean showPercent;

	public ProgressMessage() {
		this(false);
	}
	
	public ProgressMessage(boolean showPercent) {
		this.showPercent = showPercent;
	}

	/**
	 * Returns a string showing the percent completion of something as the ration of value / total.
	 * @param	value	Current value,
	 * @param	total	Total value
	 * @return	String incremented for current 'percent-done'
	 */
	public String format(long value, long total) {
		// Negative totals are sentinels: -2 shows the value with the spinner; -1 and any other
		// negative show the spinner only.
		if (total == -1) { 
			// There is no total to use as a reference, so just indicate activity --
			return nextIndicator();
		}
		if (total == -2) { 
			// There is no total to use as a reference, so just bump a number --
			return String.format("%d %s", value, nextIndicator());
		}
		if (total < 0) { 
			// There is no total to use as a reference, so just indicate activity --
			return nextIndicator();
		}
		
		int percent = ProgressPercent.percentOf(value, total);
		
		// With value 1 and total 3, true gives "33% " plus dots, false gives "33% (1 / 3)".
		if (showPercent) {
			return String.format("%d%% %s", percent, nextIndicator());
		} else {
			return String.format("%d%% (%d / %d)", percent, value, total);
		}
	}

	public String nextIndicator() {
		return spinner.next();
	}
}
