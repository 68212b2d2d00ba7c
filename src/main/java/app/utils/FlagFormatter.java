/*
 * Maps single letters to java.util.regex.Pattern flag bits in both directions: flagValue turns one
 * letter into its bit, and toFlagString turns a combined mask back into letters.
 */
package app.utils;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FlagFormatter {
	/**
	 * LinkedHashMap keeps insertion order, so toFlagString emits letters in the order c d i m s t
	 * u x.
	 */
	static Map<Character,Integer> flagChars = new LinkedHashMap<>();
	static {
		flagChars.put('c', Pattern.CANON_EQ);
		flagChars.put('d', Pattern.UNIX_LINES);
		flagChars.put('i', Pattern.CASE_INSENSITIVE);
		flagChars.put('m', Pattern.MULTILINE);
		flagChars.put('s', Pattern.DOTALL);
		flagChars.put('t', Pattern.LITERAL);
		flagChars.put('u', Pattern.UNICODE_CASE);
		flagChars.put('x', Pattern.COMMENTS);
	}
	
	public static int flagValue(char flg) {
		// A letter not in the table yields 0, which adds no flag.
		return flagChars.getOrDefault(flg, 0);
	}

	public static String toFlagString(int value) {
		final StringWriter writer = new StringWriter(8);
		flagChars.forEach((Character c, Integer mask) -> {
			// CASE_INSENSITIVE | DOTALL gives "is"; bits with no letter are dropped.
			if ((value & mask) != 0) {
				writer.write(c);
			}
		} );
		return writer.toString();
	}
}
