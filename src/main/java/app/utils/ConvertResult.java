package app.utils;

import java.util.ArrayList;

/**
 * The text of a conversion and the binaries its serializer settings collected.
 */
public class ConvertResult {
	public String text;
	public ArrayList binaries;
}
