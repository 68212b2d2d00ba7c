package t3.utils.docsview.tableview;

import t3.utils.document.DocumentChange;

/**
 * One row of a table: a document, or an element when the table shows an array.
 */
public final class TableRow
{
   private final DocumentChange node;

   public TableRow(DocumentChange node)
   {
      this.node = node;
   }

   public DocumentChange getNode()
   {
      return node;
   }
}
