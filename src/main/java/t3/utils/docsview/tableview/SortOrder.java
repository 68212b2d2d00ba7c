package t3.utils.docsview.tableview;

/**
 * The order of the rows of a table.
 */
public enum SortOrder
{
   Natural
}
