package t3.utils.docsview.tableview;

/**
 * The kind of a table column, which is also what a table can be sorted by.
 */
public enum SortColumn
{
   Data, DocumentId, ArrayValue, ArrayIndex;

   public boolean isIdColumn()
   {
      return this == DocumentId;
   }

   /**
    * Data and array-value columns show field values.
    */
   public boolean isDataColumn()
   {
      return this == Data || this == ArrayValue;
   }

   public boolean isArrayValueColumn()
   {
      return this == ArrayValue;
   }
}
