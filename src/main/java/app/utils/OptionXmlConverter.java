/*
 * Writes a CommandOption as option and argument child nodes and reads them back one node at a
 * time, setting the fields directly. The Object-typed write and readField cast and forward to the
 * typed methods.
 */
package app.utils;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class OptionXmlConverter implements FieldConverter {

    /**
     * Key under which OptionConverter registers this converter's constructor.
     */
    public static final Integer OPTION_TYPE_ID = 1;

    public void writeOption(CommandOption option, HierarchicalStreamWriter writer, MarshallingContext context) {
        // A null name or argument writes no node, so on reading that field keeps its default null.
        if (option.name != null) {
            writer.startNode("option");
            writer.setValue(option.name);
            writer.endNode();
        }
        if (option.argument != null) {
            writer.startNode("argument");
            writer.setValue(option.argument);
            writer.endNode();
        }
    }

    public boolean readOptionField(CommandOption option, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Each call handles one child node; the caller passes each node name in turn.
        switch (nodeName) {
            case "option":
                option.name = reader.getValue();
                return true;
            case "argument":
                option.argument = reader.getValue();
                return true;
        }
        // False for any other node name, so the caller can tell that the node was not consumed.
        return false;
    }

    @Override
    public void write(Object option, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeOption((CommandOption) option, writer, context);
    }

    @Override
    public boolean readField(Object option, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readOptionField((CommandOption) option, nodeName, reader, context);
    }
}
