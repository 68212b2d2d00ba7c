/*
 * Column label provider for SqlTablesTree that shows each element's TreeElement label; an element
 * of any other type fails the cast.
 */
package t3.utils.export.sqlmongo;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gui.TreeElement;

class TableLabelProvider extends ColumnLabelProvider {

    final SqlTablesTree owner;

    TableLabelProvider(SqlTablesTree owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((TreeElement) element).getLabel();
    }
}
