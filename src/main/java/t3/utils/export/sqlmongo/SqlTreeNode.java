package t3.utils.export.sqlmongo;

import app.veltavio.TableInfo;
import t3.utils.gui.AsyncTreeNode;

/**
 * A node in a lazy read-on-demand tree of SQL tables.  Can represent the root node,
 * a table type (schema node), or grouping folders as they arise.
 */
public abstract class SqlTreeNode implements AsyncTreeNode {

    /**
     * Folder default. Only table nodes return true.
     */
    public boolean isTable() {
        return false;
    }

    /**
     * Callers must check isTable first, as the selection handler does.
     */
    public TableInfo getTable() {
        throw new UnsupportedOperationException();
    }

}
