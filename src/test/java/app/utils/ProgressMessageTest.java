/*
 * Fixes by example how ProgressMessage renders a done/total pair, including negative totals and a
 * done value above the total, and how FlagFormatter maps regex flag letters to Pattern bits and
 * back.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ProgressMessageTest {

	@Test
	void formatsPercentRatioAndCounter() {
		assertEquals("33% (1 / 3)", new ProgressMessage().format(1, 3));
		ProgressMessage spinning = new ProgressMessage(true);
		assertEquals("66% .", spinning.format(2, 3));
		// With the spinning form, each negative total in these cases gives a different text, and a
		// total below done caps the percentage at 100.
		assertEquals("7 ..", spinning.format(7, -2));
		assertEquals("...", spinning.format(7, -1));
		assertEquals("", spinning.format(7, -5));
		assertEquals("100% .", spinning.format(5, 3));
	}

	@Test
	void flagLettersBothWays() {
		// '?' is expected to add no bit, so the combined value holds just the two real flags.
		int flags = FlagFormatter.flagValue('i') | FlagFormatter.flagValue('m') | FlagFormatter.flagValue('?');
		assertEquals(Pattern.CASE_INSENSITIVE | Pattern.MULTILINE, flags);
		assertEquals("imx", FlagFormatter.toFlagString(flags | Pattern.COMMENTS));
	}
}
