package t3.utils.docsview;

import java.util.Objects;

import t3.utils.docsview.tableview.SortColumn;

/**
 * Names a table column in a DocsTableViewState: its path and its kind.
 */
public final class ColumnKey {

    public final NodePath path;
    public final SortColumn type;

    public ColumnKey(NodePath path, SortColumn type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnKey && path.equals(((ColumnKey) o).path) && type == ((ColumnKey) o).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, type);
    }
}
