package t3.utils.docsview.tableview;

/**
 * The order of the data columns: as found in the documents, or by name.
 */
public enum SortMode
{
   Natural, Alphabetical
}
