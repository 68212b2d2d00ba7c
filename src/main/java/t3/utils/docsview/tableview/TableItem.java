package t3.utils.docsview.tableview;

/**
 * The root item of a table view; its data is the result set the table shows.
 */
public final class TableItem
{
   private final Object data;

   public TableItem(Object data)
   {
      this.data = data;
   }

   public Object getData()
   {
      return data;
   }
}
