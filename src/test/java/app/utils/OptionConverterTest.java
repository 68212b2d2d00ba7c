/*
 * Exercises the XStream from XStreamFactory on CommandOption values. A list of options written to
 * XML and read back must compare equal, carry version 1 on each Option node, and omit the argument
 * node when an option has none. The reader must also accept a node without a version attribute and
 * with an unknown child, and throw ConversionException for an unrecognised version.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;

class OptionConverterTest {

	private final XStream xstream = XStreamFactory.create();

	@Test
	void optionListRoundTripsThroughXml() {
		List<CommandOption> options = new ArrayList<>(Arrays.asList(
				new CommandOption("--archive", "/tmp/a b.archive"), new CommandOption("--gzip")));
		String xml = xstream.toXML(options);

		assertTrue(xml.contains("<Option version=\"1\">"), xml);
		// Splitting on the tag gives one more piece than there are tags, so a count of one for two
		// options shows --gzip wrote no argument node.
		assertEquals(1, xml.split("<argument>").length - 1, "a missing argument writes no node");
		List<?> back = (List<?>) xstream.fromXML(xml);
		assertEquals(options, back);
		assertFalse(((CommandOption) back.get(1)).hasArgument());
		// toString joins option and argument with '=', keeping the space in the path as is.
		assertEquals("--archive=/tmp/a b.archive", back.get(0).toString());
	}

	@Test
	void readsWithoutVersionSkipsUnknownNodesAndRefusesUnknownVersion() {
		CommandOption option = (CommandOption) xstream.fromXML(
				"<Option><colour>red</colour><option>--db</option><argument>x</argument></Option>");
		assertEquals(new CommandOption("--db", "x"), option);

		assertThrows(ConversionException.class,
				() -> xstream.fromXML("<Option version=\"9\"><option>--db</option></Option>"));
	}
}
