/*
 * Converts the per-column state of a DocsTableViewState to XStream nodes and back, as a
 * FieldConverter that a host converter delegates to. write emits one ColumnState node per
 * non-default column, and readField is offered each child node name but claims only ColumnState
 * nodes. Each ColumnState node holds path, type, isHidden and width children, followed by zero or
 * more LevelState children, each holding path and expandEmbeddedFields. Nested values are
 * converted through the context's convertAnother. Because default columns are skipped on write,
 * they come back from a read as absent from columnStates.
 */
package t3.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import app.utils.FieldConverter;
import t3.utils.docsview.tableview.SortColumn;

public class DocsTableViewStateConverter implements FieldConverter {

    protected DocsTableViewStateConverter() {
    }

    public static final Integer VERSION = 1;

    /**
     * Nodes come out in columnStates' own iteration order. The ColumnKey is split into separate
     * path and type nodes so that readColumnState can build an equal key again.
     */
    public void writeColumnStates(DocsTableViewState state, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Map.Entry<ColumnKey, DocsTableViewState.ColumnState> entry : state.columnStates.entrySet()) {
            DocsTableViewState.ColumnState columnState = entry.getValue();
            ColumnKey columnKey = entry.getKey();
            if (columnState.isDefault()) {
                continue;// do not serialize default record
            }
            // The column's own children are matched by name when read, so their order here is
            // free. The two children of each LevelState are not matched by name.
            writer.startNode("ColumnState");
            writer.startNode("path");
            context.convertAnother(columnKey.path);
            writer.endNode();

            writer.startNode("type");
            context.convertAnother(columnKey.type);
            writer.endNode();

            writer.startNode("isHidden");
            context.convertAnother(columnState.isHidden);
            writer.endNode();

            writer.startNode("width");
            context.convertAnother(columnState.width);
            writer.endNode();

            for (Map.Entry<NodePath, DocsTableViewState.LevelState> levelEntry : columnState.levelStates.entrySet()) {
                DocsTableViewState.LevelState levelState = levelEntry.getValue();
                NodePath path = levelEntry.getKey();
                // Keep path before expandEmbeddedFields inside LevelState, because readColumnState
                // reads these two children by position and never checks their names.
                writer.startNode("LevelState");

                writer.startNode("path");
                context.convertAnother(path);
                writer.endNode();

                writer.startNode("expandEmbeddedFields");
                context.convertAnother(levelState.expandEmbeddedFields);
                writer.endNode();

                writer.endNode();
            }

            writer.endNode();
        }
    }


    /**
     * Returns false for any node other than ColumnState so the caller can offer the node to
     * another reader. A column missing "path" or "type" is stored under the root path and
     * SortColumn.Data, and a missing "width" keeps state.defaultColumnWidth.
     */
    public boolean readColumnState(DocsTableViewState state, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        if (!nodeName.equals("ColumnState")) {
            return false;
        }
        NodePath path = NodePath.root();
        SortColumn type = SortColumn.Data;
        // Starting from defaults means a missing width stays state.defaultColumnWidth and a
        // missing isHidden keeps ColumnState's own default.
        DocsTableViewState.ColumnState columnState = new DocsTableViewState.ColumnState(state.defaultColumnWidth);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // A child with any other name matches no case and is passed over by the moveUp below,
            // so extra nodes do not break reading.
            switch (reader.getNodeName()) {
                case "path":
                    path = (NodePath) context.convertAnother(state, NodePath.class);
                    break;
                case "type":
                    type = (SortColumn) context.convertAnother(state, SortColumn.class);
                    break;
                case "isHidden":
                    columnState.isHidden = (boolean) context.convertAnother(state, Boolean.class);
                    break;
                case "width":
                    columnState.width = (int) context.convertAnother(state, Integer.class);
                    break;
                case "LevelState":
                    DocsTableViewState.LevelState levelState = new DocsTableViewState.LevelState();
                    // The first child is taken as the level path and the second as the flag,
                    // whatever they are named.
                    reader.moveDown();
                    NodePath levelPath = (NodePath) context.convertAnother(state, NodePath.class);
                    reader.moveUp();
                    reader.moveDown();
                    levelState.expandEmbeddedFields = (boolean) context.convertAnother(state, Boolean.class);
                    reader.moveUp();
                    columnState.levelStates.put(levelPath, levelState);
                    break;
            }
            // Every moveDown in the loop needs this matching moveUp. Without it the reader would
            // stay inside the child and hasMoreChildren would test the wrong node.
            reader.moveUp();
        }
        // A later ColumnState whose key equals an earlier one replaces it in the map.
        state.columnStates.put(new ColumnKey(path, type), columnState);
        return true;
    }

    @Override
    public void write(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The source must be a DocsTableViewState; any other type fails the cast with a
        // ClassCastException, and readField below has the same rule for its target.
        writeColumnStates((DocsTableViewState) source, writer, context);
    }

    @Override
    public boolean readField(Object target, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readColumnState((DocsTableViewState) target, nodeName, reader, context);
    }

}
