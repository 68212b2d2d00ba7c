package t3.utils.docsview.tableview;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.Optional;

import t3.utils.docsview.NodePath;
import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/**
 * Defines the API of a table column.
 */
public interface DocsTableColumn
{
   
   /**
    * The table model for this column.
    */
   public TableModel getTableModel();
   
   /**
    * The field which corresponds to the given table row. A column can exist 
    * even when it does not correspond to any data on a given row. In this case
    * an empty optional should be returned.
    */
   default Optional<DocumentChange> findField(TableRow row)
   {
      return Optional.empty();
   }
   
   /**
    * Gets the name of the field which corresponds to this column when the given
    * row is visible.
    * 
    * @param row The row within which we are querying.
    * 
    * @return The name of the field which exists within the row.
    */
   default String getFieldName(TableRow row)
   {
      // Returns an empty string, never null, when the row has no field for this column.
      return findField(row).map(field -> field.getName()).orElse("");
   }
   
   /**
    * The field type which corresponds to this column when the given
    * row is visible.
    * 
    * @param row The row within which we are querying.
    * 
    * @return Gets the fieldType of the field which exists within the row.
    */
   default Optional<FieldType> findFieldType(TableRow row)
   {
      return findField(row).map(field -> field.getFieldType());
   }

   /**
    * The name of the column, as presented to users. May be different from the
    * field name.
    */
   public String getName();

   /**
    * Gets the field type of the column: the in-place editable type that occurs
    * most often among the rows.
    */
   default FieldType inferFieldType()
   {
      // Sized for the number of field types, which is the most distinct entries it can hold.
      Multiset<FieldType> fieldTypes = HashMultiset.create(FieldType.values().length);
      
      for (TableRow row : getTableModel().getRows())
      {
         // Only in-place editable types are counted. Rows without a field, or with another type,
         // do not count.
         this.findFieldType(row).filter(FieldType::isInPlaceEditable).ifPresent(f -> fieldTypes.add(f));
      }
      // Picks the most frequent type; for example, two rows of one type and one row of another
      // pick the first type. Among equal counts, the multiset's iteration order decides. With no
      // counted rows, the default type is returned.
      return Multisets.copyHighestCountFirst(fieldTypes).stream().findFirst().orElse(getDefaultFieldType());
   }

   default FieldType getDefaultFieldType()
   {
      return FieldType.STRING;
   }

   public NodePath getColumnPath();

   /**
    * The path of the node which contains the values of this column. May be
    * null for synthetic columns.
    */
   public NodePath getFieldPath();

   /**
    * Whether or not this node has document children.
    */
   boolean hasChildren();
   
   /**
    * The kind of column represented by this column.
    */
   SortColumn getColumnKind();
   
   /**
    * The array that holds the cell of this column in the given row, if any.
    */
   Optional findContainer(TableRow row);
   
   /**
    * Whether this column corresponds to the document id.
    */
   default boolean isDocumentIdColumn()
   {
      // Requires both the id kind and this exact display name.
      return getColumnKind().isIdColumn() && getName().equals("{Document id}");
   }
   
   /**
    * Whether this column corresponds to _id in a non-nested table.
    */
   default boolean isPrimaryIdColumn()
   {
      // A table with a parent container is nested, so its _id columns are never primary.
      return getColumnKind().isIdColumn() && !getTableModel().getParentContainer().isPresent() && getColumnPath().equals(NodePath.of("_id", null));
   }

   /**
    * Whether or not this column is pinned.
    */
   boolean isAlwaysVisible();
   
   /**
    * Whether or not this column is hidden in the view: it is always visible
    * and the table model is flat.
    */
   default boolean isHiddenInView()
   {
      // Columns that are not always visible are never hidden.
      if (!isAlwaysVisible())
      {
         return false;
      }
      return getTableModel().isFlat();
   }

   /**
    * Whether or not this column is read-only: it is not a data column, the
    * view config is read-only, or the column is always visible.
    */
   default boolean isReadOnly()
   {
      // Any one of the three conditions makes the column read-only.
      return !getColumnKind().isDataColumn() || getTableModel().getViewConfig().isReadOnly() || isAlwaysVisible();
   }
}
