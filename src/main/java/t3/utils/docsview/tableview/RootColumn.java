package t3.utils.docsview.tableview;

import java.util.Optional;

import t3.utils.docsview.NodePath;
import t3.utils.document.ArrayField;

/**
 * Column for the row's node itself. It reports the array-value kind, so it is always kept in
 * front.
 */
class RootColumn extends BaseColumn 
{
   final ColumnBuilder builder;
   
   RootColumn(final ColumnBuilder builder, TableModel tableModel, NodePath columnPath, NodePath valuePath)
   {
      super(tableModel, columnPath, valuePath);
      this.builder = builder;
   }
   
   @Override
   public Optional findField(TableRow row)
   {
      // A null row gives empty. Otherwise the result is the row's node, or empty if that node is
      // null.
      if (row == null)
      {
         return Optional.empty();
      }
      else
      {
         return Optional.ofNullable(row.getNode());   
      }
   }
   
   @Override
   public NodePath getFieldPath()
   {
      // Return the parent path, since the root column corresponds to the row itself.
      return getColumnPath().getParent();
   }
   
   @Override
   public SortColumn getColumnKind()
   {
      return SortColumn.ArrayValue;
   }

   @Override
   public boolean hasChildren()
   {
      // Reports children exactly when the view state's isEmbeddedShown holds for this column.
      return getTableModel().getViewConfig().getViewState().isEmbeddedShown(getTableModel(), this);
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public Optional findContainer(TableRow row)
   {
      // The root value of the table model, if it is an array.
      return Optional.ofNullable(this.builder.view.getTableModel().getRootValue()).filter(v -> v instanceof ArrayField).map(v -> (ArrayField)v);
   }
}
