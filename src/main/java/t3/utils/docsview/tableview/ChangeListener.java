package t3.utils.docsview.tableview;

/**
 * Told when the column layout of a table's view configuration has changed.
 */
@FunctionalInterface
public interface ChangeListener
{
   void changed(TableViewConfig config);
}
