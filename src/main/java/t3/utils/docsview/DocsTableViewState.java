package t3.utils.docsview;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import app.utils.DelegatingConverter;
import app.utils.FieldConverter;
import app.utils.XStreamFactory;
import t3.utils.docsview.tableview.DocsTableColumn;
import t3.utils.docsview.tableview.TableModel;

/**
 * The column layout of one result set's table: per column its width, whether it is hidden and, per
 * table level, whether its embedded fields are shown as columns of their own.
 */
public class DocsTableViewState {

    public static final int DEFAULT_COLUMN_WIDTH = 120;

    private static final XStream XSTREAM = createXStream();

    final Map<ColumnKey, ColumnState> columnStates = new LinkedHashMap<>();
    int defaultColumnWidth = DEFAULT_COLUMN_WIDTH;

    public DocsTableViewState() {
    }

    public static class ColumnState {
        private final int defaultWidth;
        public boolean isHidden;
        public int width;
        public final Map<NodePath, LevelState> levelStates = new LinkedHashMap<>();

        public ColumnState(int width) {
            this.defaultWidth = width;
            this.width = width;
        }

        /** Visible, at its default width and with no level expanded. */
        public boolean isDefault() {
            return !isHidden && width == defaultWidth && levelStates.values().stream().noneMatch(l -> l.expandEmbeddedFields);
        }
    }

    public static class LevelState {
        public boolean expandEmbeddedFields;
    }

    /** The state of the column, added at its defaults when there is none yet. */
    public ColumnState getColumnState(DocsTableColumn column) {
        return columnStates.computeIfAbsent(key(column), k -> new ColumnState(defaultColumnWidth));
    }

    private static ColumnKey key(DocsTableColumn column) {
        return new ColumnKey(column.getColumnPath(), column.getColumnKind());
    }

    /**
     * Whether the column's embedded fields are shown as columns at the model's level.
     */
    public boolean isEmbeddedShown(TableModel model, DocsTableColumn column) {
        ColumnState state = columnStates.get(key(column));
        LevelState level = state == null ? null : state.levelStates.get(model.getRootPath());
        return level != null && level.expandEmbeddedFields;
    }

    public void setEmbeddedShown(TableModel model, DocsTableColumn column, boolean shown) {
        getColumnState(column).levelStates.computeIfAbsent(model.getRootPath(), p -> new LevelState()).expandEmbeddedFields = shown;
    }

    /** Whether the user has hidden the column. */
    public boolean isFieldCollapsed(DocsTableColumn column) {
        ColumnState state = columnStates.get(key(column));
        return state != null && state.isHidden;
    }

    public String serialize() {
        return XSTREAM.toXML(this);
    }

    /** Null when the text is no stored state. */
    public static DocsTableViewState deserialize(String text) {
        try {
            return (DocsTableViewState) XSTREAM.fromXML(text);
        } catch (XStreamException | ClassCastException e) {
            Logger.warn(e, "Ignored a stored table layout that could not be read");
            return null;
        }
    }

    private static XStream createXStream() {
        XStream xstream = XStreamFactory.create();
        xstream.alias("DocsTableViewState", DocsTableViewState.class);
        xstream.alias("NodePath", NodePath.class);
        xstream.alias("NodeSegment", NodeSegment.class);
        xstream.registerConverter(new StateConverter());
        return xstream;
    }

    private static class StateConverter extends DelegatingConverter {
        StateConverter() {
            super(DocsTableViewState.class);
        }

        @Override
        protected void registerSuppliers(Map<Integer, Supplier<FieldConverter>> supplierMap) {
            supplierMap.put(DocsTableViewStateConverter.VERSION, DocsTableViewStateConverter::new);
        }
    }
}
