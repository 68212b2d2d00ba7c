/*
 * Column bound to one field of the row documents; the builder creates it and marks the column for
 * the self path as the document id. Its lookups delegate to the builder's static helpers, which
 * walk each row along this column's paths.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.docsview.NodePath;

class FieldColumn extends BaseColumn
{
   final boolean documentIdColumn;
   final boolean arrayValueColumn;
   final ColumnBuilder builder;
   
   FieldColumn(final ColumnBuilder builder, TableModel tableModel, NodePath columnPath, NodePath valuePath, boolean documentIdColumn, boolean arrayValueColumn)
   {
      super(tableModel, columnPath, valuePath);
      this.builder = builder;
      this.documentIdColumn = documentIdColumn;
      this.arrayValueColumn = arrayValueColumn;
   }

   @Override
   public Optional findContainer(TableRow row)
   {
      // Only arrays are returned as containers; see ColumnBuilder.findContainer.
      return ColumnBuilder.findContainer(this, row);
   }

   @Override
   public Optional findField(TableRow row)
   {
      return ColumnBuilder.findField(this, row);
   }
   
   @Override
   public NodePath getFieldPath()
   {
      // The document id column resolves from the table's root path; any other column resolves from
      // the parent of its own column path.
      return documentIdColumn ? getTableModel().getRootPath() : getColumnPath().getParent();
   }

   @Override
   public SortColumn getColumnKind()
   {
      // The id flag wins over the array-value flag, so a column with both set reports DocumentId.
      return documentIdColumn ? SortColumn.DocumentId : arrayValueColumn ? SortColumn.ArrayValue : SortColumn.Data;
   }

   @Override
   public boolean hasChildren()
   {
      // Depends on the view state, so the answer changes as embedded fields are shown or hidden.
      return getTableModel().getViewConfig().getViewState().isEmbeddedShown(getTableModel(), this);
   }
}
