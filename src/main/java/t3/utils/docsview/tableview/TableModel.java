package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.docsview.NodePath;
import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.RootDocument;

/**
 * The rows of a table and what they allow: a result set's documents, each row one document.
 */
public class TableModel
{
   private final Object rootValue;
   private final NodePath rootPath;
   private final List<TableRow> rows = new ArrayList<>();
   private TableViewConfig viewConfig;

   public TableModel(RootDocument root, TableViewConfig viewConfig)
   {
      this.rootValue = root;
      this.rootPath = NodePath.empty();
      this.viewConfig = viewConfig;
      root.getDocuments().forEach(d -> rows.add(new TableRow(d)));
   }

   public NodePath getRootPath()
   {
      return rootPath;
   }

   public TableViewConfig getViewConfig()
   {
      return viewConfig;
   }

   void setViewConfig(TableViewConfig viewConfig)
   {
      this.viewConfig = viewConfig;
   }

   public List<TableRow> getRows()
   {
      return rows;
   }

   /**
    * The array the table is nested in, when its root is one.
    */
   public Optional getParentContainer()
   {
      return Optional.ofNullable(rootValue).filter(v -> v instanceof ArrayField);
   }

   /**
    * Whether no row has fields of its own, so the rows are plain values.
    */
   public boolean isFlat()
   {
      return rows.stream().noneMatch(r -> r.getNode() instanceof DocumentNode);
   }

   public Object getRootValue()
   {
      return rootValue;
   }

   /**
    * Rows of a result set or an array have a position to show.
    */
   public boolean isShowIndex()
   {
      return rootValue instanceof RootDocument || rootValue instanceof ArrayField;
   }

   /**
    * Plain values are shown in a column of their own.
    */
   public boolean isShowRootColumn()
   {
      return isFlat();
   }

   public Optional<FieldType> getRootFieldType()
   {
      return Optional.ofNullable(rootPath.getFieldType());
   }

   /**
    * A field of a stored document whose type can be edited as text, unless the table is read-only.
    * A document's _id can't be changed.
    */
   public boolean isEditableField(DocumentChange field)
   {
      return !viewConfig.isReadOnly() && field.getDocument() != null && field.getFieldType().isInPlaceEditable()
            && !(field.getParent() instanceof Document && "_id".equals(field.getName()));
   }

   /**
    * Rows that are whole documents can be told apart by their id.
    */
   public boolean isCollapsible()
   {
      return rootValue instanceof RootDocument;
   }
}
