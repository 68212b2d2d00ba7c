package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.DocsController;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.DocsViewSettingsStore;
import t3.utils.docsview.MenuOption;
import t3.utils.docsview.editing.ValueParser;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;
import t3.utils.document.RootDocument;
import t3.utils.mongo.DocumentConverter;

/**
 * The table mode of a documents view: one row a document of the page and one column a field, as
 * ColumnBuilder lays them out. The layout of each result set (widths, hidden columns, shown
 * embedded fields) is kept in the DocsViewSettingsStore and stored again on every change. A
 * double-click edits a cell where the model allows it; the controller writes the new value.
 */
public class TableView extends Composite
{
   private final Table table;
   private final DocsController controller;
   private final TableEditor editor;
   private TableItem rootItem;
   private TableModel model;
   private final List<DocsTableColumn> columns = new ArrayList<>();
   private final Menu menu;
   /** Set while the columns are rebuilt, when the table resizes columns on its own. */
   private boolean rebuilding;

   public TableView(Composite parent, DocsController controller)
   {
      super(parent, SWT.NONE);
      this.controller = controller;
      setLayout(new FillLayout());
      table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      menu = new Menu(table);
      table.setMenu(menu);
      table.addListener(SWT.MenuDetect, this::onMenuDetect);
      table.addListener(SWT.MouseDoubleClick, this::onDoubleClick);
      editor = new TableEditor(table);
      editor.grabHorizontal = true;
   }

   /**
    * Shows the result set with the layout stored for it. Its documents are the rows, so no column
    * stands for the row itself.
    */
   public void setRoot(RootDocument root)
   {
      rootItem = new TableItem(root);
      DocsViewSettingsStore store = DocsViewSettingsStore.getInstance();
      DocsTableViewState state = Optional.ofNullable(store.load(rootItem)).orElseGet(DocsTableViewState::new);
      TableViewConfig config = new TableViewConfig().withViewState(state).withShowRootRow(true).withReadOnly(controller.isReadOnly());
      config.setChangeListener(c -> store.save(rootItem, c.getViewState()));
      model = new TableModel(root, config);
      ColumnBuilder.populate(this);
   }

   public TableModel getTableModel()
   {
      return model;
   }

   public Table getTable()
   {
      return table;
   }

   /**
    * The rows the table shows, whose fields make up the columns.
    */
   public Collection<TableRow> getRows()
   {
      return model.getRows();
   }

   /**
    * The rows the user has selected.
    */
   public List<TableRow> getSelection()
   {
      List<TableRow> result = new ArrayList<>();
      for (org.eclipse.swt.widgets.TableItem item : table.getSelection())
      {
         result.add((TableRow)item.getData());
      }
      return result;
   }

   public void setColumns(List newColumns)
   {
      columns.clear();
      columns.addAll(newColumns);
      DocsTableViewState state = model.getViewConfig().getViewState();
      table.setRedraw(false);
      rebuilding = true;
      table.removeAll();
      for (TableColumn column : table.getColumns())
      {
         column.dispose();
      }
      List<DocsTableColumn> shown = new ArrayList<>();
      for (DocsTableColumn column : columns)
      {
         if (state.isFieldCollapsed(column))
         {
            continue;
         }
         TableColumn swtColumn = new TableColumn(table, SWT.NONE);
         swtColumn.setText(column.getName());
         swtColumn.setData(column);
         swtColumn.addListener(SWT.Resize, e -> {
            if (!rebuilding)
            {
               state.getColumnState(column).width = swtColumn.getWidth();
               fireChanged();
            }
         });
         shown.add(column);
      }
      // Widths are set once every column is there: the last column stretches while it is last.
      for (int i = 0; i < shown.size(); i++)
      {
         table.getColumn(i).setWidth(state.getColumnState(shown.get(i)).width);
      }
      for (TableRow row : model.getRows())
      {
         org.eclipse.swt.widgets.TableItem item = new org.eclipse.swt.widgets.TableItem(table, SWT.NONE);
         item.setData(row);
         for (int i = 0; i < shown.size(); i++)
         {
            item.setText(i, cellText(shown.get(i), row));
         }
      }
      rebuilding = false;
      table.setRedraw(true);
   }

   /**
    * The index column shows the row's name; other cells their field's value, empty without one.
    */
   private static String cellText(DocsTableColumn column, TableRow row)
   {
      if (column.getColumnKind() == SortColumn.ArrayIndex)
      {
         return column.getFieldName(row);
      }
      Optional<DocumentChange> field = column.findField(row);
      return field.map(f -> DocumentConverter.formatValue(f.getValue())).orElse("");
   }

   private void fireChanged()
   {
      TableViewConfig config = model.getViewConfig();
      config.getChangeListener().ifPresent(l -> ((ChangeListener)l).changed(config));
   }

   /**
    * Stores the changed layout and lays out the columns again.
    */
   private void layoutChanged()
   {
      fireChanged();
      ColumnBuilder.populate(this);
   }

   public void setEmbeddedFieldsShown(DocsTableColumn column, boolean shown)
   {
      model.getViewConfig().getViewState().setEmbeddedShown(model, column, shown);
      layoutChanged();
   }

   public void hideColumn(DocsTableColumn column)
   {
      model.getViewConfig().getViewState().getColumnState(column).isHidden = true;
      layoutChanged();
   }

   public void showAllColumns()
   {
      columns.forEach(c -> model.getViewConfig().getViewState().getColumnState(c).isHidden = false);
      layoutChanged();
   }

   /**
    * The column under a point of the table, in display coordinates.
    */
   private DocsTableColumn columnAt(Point displayPoint)
   {
      Point p = table.toControl(displayPoint);
      int x = -table.getHorizontalBar().getSelection();
      for (int index : table.getColumnOrder())
      {
         TableColumn column = table.getColumn(index);
         if (p.x >= x && p.x < x + column.getWidth())
         {
            return (DocsTableColumn)column.getData();
         }
         x += column.getWidth();
      }
      return null;
   }

   private void onMenuDetect(Event e)
   {
      for (MenuItem item : menu.getItems())
      {
         item.dispose();
      }
      if (model != null)
      {
         fillMenu(menu, columnAt(new Point(e.x, e.y)));
      }
   }

   /**
    * The column's items: the embedded-field option ColumnOptionsFactory offers for it, the column
    * hidden, and every hidden column shown again.
    */
   private void fillMenu(Menu target, DocsTableColumn column)
   {
      List<TableRow> selection = getSelection();
      ArrayField container = column == null || selection.size() != 1 ? null : (ArrayField)column.findContainer(selection.get(0)).orElse(null);
      ContextMenuState state = new ColumnOptionsFactory().buildViewOptions(model, column, selection, model.getViewConfig().getViewState(), container);
      for (MenuOption option : state.getOptions())
      {
         boolean show = option == MenuOption.COLLECTION_SHOW_EMBEDDED_FIELDS;
         item(target, show ? "Show Embedded Fields" : "Hide Embedded Fields", () -> setEmbeddedFieldsShown(column, show));
      }
      if (column != null)
      {
         item(target, "Hide Column", () -> hideColumn(column));
      }
      item(target, "Show All Columns", this::showAllColumns);
   }

   private void onDoubleClick(Event e)
   {
      Point p = new Point(e.x, e.y);
      org.eclipse.swt.widgets.TableItem item = table.getItem(p);
      for (int i = 0; item != null && i < table.getColumnCount(); i++)
      {
         if (item.getBounds(i).contains(p))
         {
            editCell(item, i);
         }
      }
   }

   /**
    * Opens an editor on the cell when its column is not read-only and the model lets its field be
    * edited. Enter hands the parsed value to the controller; Escape or leaving the cell drops it.
    */
   private void editCell(org.eclipse.swt.widgets.TableItem item, int index)
   {
      DocsTableColumn column = (DocsTableColumn)table.getColumn(index).getData();
      Optional<DocumentChange> found = column.findField((TableRow)item.getData());
      if (column.isReadOnly() || !found.isPresent() || !model.isEditableField(found.get()))
      {
         return;
      }
      DocumentChange field = found.get();
      Text text = new Text(table, SWT.NONE);
      text.setText(ValueParser.text(field.getValue()));
      editor.setEditor(text, item, index);
      text.selectAll();
      text.setFocus();
      text.addListener(SWT.FocusOut, e -> text.dispose());
      text.addListener(SWT.Traverse, e -> {
         if (e.detail == SWT.TRAVERSE_ESCAPE)
         {
            text.dispose();
         }
      });
      text.addListener(SWT.DefaultSelection, e -> {
         String value = text.getText();
         text.dispose();
         FieldType type = field.getFieldType();
         try
         {
            controller.setNodeValue(field, type, ValueParser.parse(type, value));
         }
         catch (IllegalArgumentException ex)
         {
            Logger.warn("Invalid {} value for {}: {}", type, field.getFieldName(), ex.getMessage());
         }
      });
   }

   private static void item(Menu target, String text, Runnable action)
   {
      MenuItem item = new MenuItem(target, SWT.PUSH);
      item.setText(text);
      item.addListener(SWT.Selection, e -> action.run());
   }
}
