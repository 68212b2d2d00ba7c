/*
 * Leaf node of the SQL tree wrapping one TableInfo: it reports itself as a table, has no children
 * and no child future, and shows the table name with the table icon.
 */
package t3.utils.export.sqlmongo;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

import app.veltavio.TableInfo;

class TableNode extends SqlTreeNode {

    final TableInfo table;
    final SqlTreeModel explorerContext;

    public TableNode(SqlTreeModel explorerContext, TableInfo table) {
        this.explorerContext = explorerContext;
        this.table = table;
    }

    @Override
    public String toString() {
        return table.getName();
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.tableIcon.get();
    }

    @Override
    public CompletableFuture getChildrenFuture() {
        return null;
    }

    @Override
    public boolean isTable() {
        return true;
    }

    @Override
    public boolean hasChildren() {
        // Derived from isTable, so a table node is always a leaf.
        return !isTable();
    }

    @Override
    public TableInfo getTable() {
        return table;
    }

    /**
     * Equality and hash depend only on the wrapped TableInfo and not on the tree model, so nodes
     * created by separate fetches for equal tables compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TableNode other = (TableNode)o;
        return Objects.equals(table, other.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }
}
