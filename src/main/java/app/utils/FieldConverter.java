package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes the fields of one object as child nodes and reads them back one node at a time, for a
 * DelegatingConverter.
 */
public interface FieldConverter {

	void write(Object source, HierarchicalStreamWriter writer, MarshallingContext context);

	/**
	 * Reads the current child node into target. Returns false when the node is not one of this
	 * converter's; the reader is then moved past it by the caller.
	 */
	boolean readField(Object target, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context);
}
