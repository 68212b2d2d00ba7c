package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.docsview.NodePath;
import t3.utils.document.ArrayField;

/**
 * Synthetic column that shows each row's node name. It has no field path and no children, and it
 * sorts by array index.
 */
class IndexColumn extends BaseColumn
{
   final ColumnBuilder builder;

   IndexColumn(final ColumnBuilder builder, TableModel tableModel, NodePath columnPath, NodePath valuePath)
   {
      super(tableModel, columnPath, valuePath);
      this.builder = builder;
   }

   /**
    * Bypasses findField and reads the node directly, so the row must not be null.
    */
   @Override
   public String getFieldName(TableRow row)
   {
      // The index column shows the name of the row's node.
      return row.getNode().getName();
   }
   
   @Override
   public NodePath getFieldPath()
   {
      // Synthetic column
      return null;
   }

   @Override
   public SortColumn getColumnKind()
   {
      return SortColumn.ArrayIndex;
   }

   @Override
   public boolean hasChildren()
   {
      return false;
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public Optional findContainer(TableRow row)
   {
      // The root value of the table model, if it is an array.
      return Optional.ofNullable(getTableModel().getRootValue()).filter(v -> v instanceof ArrayField).map(v -> (ArrayField)v);
   }
}
