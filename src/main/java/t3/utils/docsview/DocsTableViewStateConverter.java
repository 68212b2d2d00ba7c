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

    public void writeColumnStates(DocsTableViewState dsrc, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Map.Entry<ColumnKey, DocsTableViewState.ColumnState> entry : dsrc.columnStates.entrySet()) {
            DocsTableViewState.ColumnState columnState = entry.getValue();
            ColumnKey columnKey = entry.getKey();
            // Default column states are never written, so reading back yields only the non-default
            // columns and every other column keeps its defaults.
            if (columnState.isDefault()) {
                continue;// do not serialize default record
            }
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

            // Each LevelState must write its path first and expandEmbeddedFields second, because
            // readColumnState reads these two children by position, not by name.
            for (Map.Entry<NodePath, DocsTableViewState.LevelState> levelState : columnState.levelStates.entrySet()) {
                DocsTableViewState.LevelState value = levelState.getValue();
                NodePath path = levelState.getKey();
                writer.startNode("LevelState");

                writer.startNode("path");
                context.convertAnother(path);
                writer.endNode();

                writer.startNode("expandEmbeddedFields");
                context.convertAnother(value.expandEmbeddedFields);
                writer.endNode();

                writer.endNode();
            }

            writer.endNode();
        }
    }


    /**
     * Returns false for any node other than ColumnState so the caller can offer the node to
     * another reader. A column missing "path" or "type" is stored under the root path and
     * SortColumn.Data, and a missing "width" keeps dsrc.defaultColumnWidth.
     */
    public boolean readColumnState(DocsTableViewState dsrc, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        if (!nodeName.equals("ColumnState")) {
            return false;
        }
        NodePath path = NodePath.root();
        SortColumn type = SortColumn.Data;
        DocsTableViewState.ColumnState columnState = new DocsTableViewState.ColumnState(dsrc.defaultColumnWidth);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            switch (reader.getNodeName()) {
                case "path":
                    path = (NodePath) context.convertAnother(dsrc, NodePath.class);
                    break;
                case "type":
                    type = (SortColumn) context.convertAnother(dsrc, SortColumn.class);
                    break;
                case "isHidden":
                    columnState.isHidden = (boolean) context.convertAnother(dsrc, Boolean.class);
                    break;
                case "width":
                    columnState.width = (int) context.convertAnother(dsrc, Integer.class);
                    break;
                case "LevelState":
                    DocsTableViewState.LevelState levelState = new DocsTableViewState.LevelState();
                    // The two children are read in write order without checking their names;
                    // swapping them in writeColumnStates would feed a boolean node to the NodePath
                    // conversion.
                    reader.moveDown();
                    NodePath levelPath = (NodePath) context.convertAnother(dsrc, NodePath.class);
                    reader.moveUp();
                    reader.moveDown();
                    levelState.expandEmbeddedFields = (boolean) context.convertAnother(dsrc, Boolean.class);
                    reader.moveUp();
                    columnState.levelStates.put(levelPath, levelState);
                    break;
            }
            // Runs for unknown child names too, so an unrecognised child is skipped and the reader
            // stays aligned with the next sibling.
            reader.moveUp();
        }
        // Map.put replaces any entry with an equal key, so a later ColumnState for the same path
        // and type wins.
        dsrc.columnStates.put(new ColumnKey(path, type), columnState);
        return true;
    }

    @Override
    public void write(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeColumnStates((DocsTableViewState) source, writer, context);
    }

    @Override
    public boolean readField(Object target, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readColumnState((DocsTableViewState) target, nodeName, reader, context);
    }

}
