package t3.utils.docsview.tableview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import t3.utils.docsview.NodePath;
import t3.utils.docsview.NodeSegment;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentChange;
import t3.utils.document.RootDocument;
import t3.utils.document.DocumentSubtree;
import t3.utils.document.FieldType;

/**
 * Utility class that allows building the columns for a table model given a view.
 */
public class ColumnBuilder
{
   final TableView view;
   
   
   private ColumnBuilder(TableView view)
   {
      this.view = view;
   }

   /**
    * Builds every column for the view and replaces the view's columns in one call.
    */
   public static void populate(TableView view)
   {
      view.setColumns(new ColumnBuilder(view).buildColumns());
   }
   
   /**
    * Builds the columns of the view.
    */
   private List buildColumns()
   {
      List<BaseColumn> result = new ArrayList<>();
      
      // When the root row is shown, no top-level columns are built; a root column may be added at
      // the end instead.
      if (!getTableModel().getViewConfig().isShowRootRow())
      {
         result.addAll(buildTopLevelColumns(view.getRows()));
      }
      
      if (getTableModel().isShowIndex())
      {
         result.add(createIndexColumn());

      }
      
      if (getTableModel().isShowRootColumn())
      {
         BaseColumn rootColumn = createRootColumn();
         result.add(rootColumn);
         
         if (rootColumn.hasChildren())
         {
            result.addAll(buildChildColumns(getTableModel().getRootPath(), NodePath.empty(), view.getRows()));
         }
      }
      else
      {
         List<BaseColumn> childColumns = buildChildColumns(getTableModel().getRootPath(), NodePath.empty(), view.getRows());
         result.addAll(childColumns);
         if (getTableModel().isFlat())
         {
            // In a flat table, child columns are marked always visible, which also moves them to
            // the front below.
            for (BaseColumn child : childColumns)
            {
               child.setAlwaysVisible(true);
            }
         }
      }
      
      // Adds a column under the root path for each expanded field that has no data column of the
      // same name yet. Empty or null names are skipped, and the type recorded for the field is
      // applied. A name already present is never added twice.
      for (ExpandedField expanded : (Set<ExpandedField>) getTableModel().getViewConfig().getExpandedFields())
      {
         String fieldName = expanded.getName();
         if (!Strings.nullToEmpty(fieldName).isEmpty() && !result.stream().anyMatch(col -> col.getColumnKind().isDataColumn() && Objects.equals(col.getName(), fieldName)))
         {
            BaseColumn column = createColumn(NodePath.child(getTableModel().getRootPath(), fieldName), NodePath.of(fieldName, null));
            column.setFieldType(expanded.getFieldType());
            result.add(column);
         }
      }
      
      // Get the non-data columns and the pinned fields, which stay in front.
      List frontColumns = result.stream()
                                .filter(col -> {
                                                                     // Kept in front: every column that is neither a data
                                                                     // nor an array-value column, every always-visible
                                                                     // column, and every column whose formatted path is
                                                                     // among the pinned paths.
                                                                     return (col.getColumnKind() != SortColumn.Data && col.getColumnKind() != SortColumn.ArrayValue) 
                                                                        || col.alwaysVisible || getTableModel().getViewConfig().getPinnedPaths().contains(col.getColumnPath().format(null));
                                                                  })
                                                    .collect(Collectors.toList());
      // Removing the front columns and re-inserting them keeps them in build order, while only the
      // remaining columns are sorted.
      result.removeAll(frontColumns);
      
      if (getTableModel().getViewConfig().getSortMode() == SortMode.Alphabetical)
      {
         // Sorts by display name. Any other sort mode keeps the build order.
         Collections.sort(result, Comparator.comparing(col -> col.getName()));
      }
      result.addAll(0, frontColumns);
      
      // The root column is added only when no column was placed in front.
      if (getTableModel().getViewConfig().isShowRootRow() && frontColumns.isEmpty())
      {
         result.add(0, createRootColumn());
      }
      
      return result;
   }
   
   public TableModel getTableModel()
   {
      return this.view.getTableModel();
   }
   
   @SuppressWarnings("unchecked")
   public static Optional findContainer(final BaseColumn column, TableRow row)
   {
      NodePath columnPath = column.getFieldPath();
      // Synthetic columns have no field path, so they never have a container.
      if (row == null || columnPath == null)
      {
         return Optional.empty();
      }
      DocumentChange node = resolveField(columnPath, row.getNode());
      if (node != null)
      {
         // A declared type that differs from the resolved node's type means the column does not
         // apply to this row.
         if (column.getDeclaredFieldType().map(t -> t != node.getFieldType()).orElse(false))
         {
            return Optional.empty();
         }
         if (node instanceof ArrayField)
         {
            // Only arrays count as containers; any other node gives empty.
            return Optional.ofNullable((ArrayField)node);
         }
      }
      return Optional.empty();
   }
   
   public static Optional findField(final BaseColumn column, TableRow row)
   {
      NodePath columnPath = column.getColumnPath();
      if (row == null)
      {
         return Optional.empty();
      }
      DocumentChange base = row.getNode();
      // Always-visible columns resolve against the row's node taken as an array element.
      if (column.isAlwaysVisible())
      {
         base = row.getNode().toArrayElement();
      }     
      // Resolves the parent path first, then looks up the last name as a child or an array
      // element. The type checks below therefore compare against this parent node, not against the
      // value found.
      DocumentChange node = resolveField(columnPath.getParent(), base);
      Optional<DocumentChange> result;
      if (node != null)
      {
         if (node instanceof DocumentSubtree)
         {
            result = Optional.ofNullable(node.getChild(columnPath.getName()));
         }
         else if (node instanceof ArrayField)
         {
            result = Optional.ofNullable(((ArrayField)node).getArrayElement(columnPath.getName()));
         }
         else
         {
            result = Optional.empty();
         }

         if (column.getDeclaredFieldType().map(t -> t != node.getFieldType()).orElse(false))
         {
            return Optional.empty();
         }
         // Data and array-value columns also require the parent to match the table's root field
         // type when one is set.
         if ((column.getColumnKind().isDataColumn() || column.getColumnKind().isArrayValueColumn()) && column.getTableModel().getRootFieldType().map(t -> t != node.getFieldType()).orElse(false))
         {
            return Optional.empty();
         }
      }
      else
      {
         result = Optional.empty();
      }
      if (result.map(v -> v.getValue()).orElse("").equals("hello"))
      {
         return result;
      }
      return result;
   }

   protected BaseColumn createRootColumn()
   {
      return new RootColumn(this, getTableModel(), NodePath.empty(), NodePath.empty());
   }
   
   protected BaseColumn createIndexColumn()
   {
      return new IndexColumn(this, getTableModel(), NodePath.empty(), NodePath.of("[Index]", null));
   }

   /**
    * Whether the value paths of the top-level columns are rebased onto the
    * root path: the root value is not a document root, or the root path is
    * nested.
    */
   private boolean rebasesValuePaths()
   {
      return !(getTableModel().getRootValue() instanceof RootDocument) ||
            getTableModel().getRootPath().hasParent();
   }

   /**
    * Creates a field column.
    * 
    * @param columnPath The path which is common to all cells of the column.
    * @param valuePath The path that names the values shown for the column.
    */
   protected BaseColumn createColumn(NodePath columnPath, NodePath valuePath)
   {
      // A column is an array-value column when the table root is an array or when its parent
      // segment is declared as an array.
      boolean arrayValue = getTableModel().getRootFieldType().map(t -> t == FieldType.ARRAY).orElse(false) || (columnPath.hasParent() && columnPath.getParent().getFieldType() == FieldType.ARRAY);
      // Only the self path produces a document id column.
      return new FieldColumn(this, getTableModel(), columnPath, valuePath, columnPath.equals(NodePath.self()), arrayValue);
   }
   
   /**
    * The columns for this dataset include all the keys that occur in
    * at least one of the given rows under the column path.
    * 
    * @param columnPath The path that should be prefixed to all of the columns.
    * @param valuePath Parent path that will be prepended to the field names for
    * each value shown for the column.
    * 
    * @return A flattened list of columns for all the keys found.
    */
   @SuppressWarnings("unchecked")
   protected List<BaseColumn> buildChildColumns(NodePath columnPath, NodePath valuePath, Collection<TableRow> rows)
   {
      List<BaseColumn> result = new ArrayList<>();
      List<BaseColumn> columns = new ArrayList();
      Optional<FieldType> rootFieldType = getTableModel().getRootFieldType();
      
      // Rows are mapped in parallel. A resolved node is passed on only if its type matches the
      // root field type; when no root type is set, any type passes.
      addChildColumns(columns, columnPath, valuePath, rows.parallelStream().map(v -> {
         DocumentChange row = v.getNode();
         // Paths under self resolve from the row's node taken as an array element.
         if (columnPath.isUnder(NodePath.self()))
         {
            row = row.toArrayElement();
         }
         DocumentChange node = resolveField(columnPath, row);
         
         if (node != null && rootFieldType.map(t -> node.getFieldType() == t).orElse(true))
         {
            return node;
         }
         
          return null;
         
      }).filter(c -> c != null).collect(Collectors.toList()));
      
      // Flattens depth-first: each column is followed by all its descendants before the next
      // sibling.
      flattenColumns(result, columns);
      
      return result;
   }

   /**
    * Returns a flattened list of all the nodes in the tree headed by roots,
    * inserted into results.
    * 
    * @param result List into which all the nodes are inserted.
    * @param roots Nodes to flatten.
    */
   private void flattenColumns(List<BaseColumn> result, List<BaseColumn> roots)
   {
      for (BaseColumn node : roots)
      {
         result.add(node);
         flattenColumns(result, node.getChildren());
      }
   }
   
   /**
    * Creates a column for each key that occurs in at least one of the nodes,
    * and recursively the child columns of those that have children.
    * 
    * @param columns The list into which all the child columns are inserted, headed
    * at the given column path.
    * @param columnPath The path of the parent column.
    * @param valuePath Parent path that will be prepended to the field names for
    * each value shown for the column.
    */
   private void addChildColumns(List<BaseColumn> columns, NodePath columnPath, NodePath valuePath, List<DocumentChange> nodes)
   {
      // A HashMap makes sure each column is instantiated at most once.
      Map<String, BaseColumn> addedColumns = new HashMap<>();
      List<BaseColumn> newColumns 
              = nodes
                 .stream()
                 .flatMap(n -> {
                              return n.getChildren() 
                                        .parallelStream()
                                        .map(f -> { 
                                                    NodePath newColumnPath = NodePath.child(columnPath, f.getName());
                                                    NodePath newValuePath = NodePath.child(valuePath, f.getName());
                                                    // The self path never becomes a child column.
                                                    if (newColumnPath.equals(NodePath.self()))
                                                    {
                                                       return null;
                                                    }
      
                                                    // A name already seen yields null, so each key
                                                    // becomes exactly one column, created at its first
                                                    // occurrence. Only the instance actually stored in
                                                    // the map is returned.
                                                    if (addedColumns.get(f.getName()) == null)
                                                    {
                                                       BaseColumn newColumn = createColumn(newColumnPath, newValuePath);
                                                       BaseColumn existingColumn = addedColumns.computeIfAbsent(f.getName(), s -> newColumn);
                                                       if (existingColumn == newColumn)
                                                       {
                                                          return existingColumn;
                                                       }
                                                    }
                                                    return null;
                                                 }).filter(c -> c != null);
                           })
                  .collect(Collectors.toList());
      
      columns.addAll(newColumns);
      
      // Each column appends only to its own children list while this runs in parallel.
      newColumns.parallelStream().forEach(column -> {
         if (column.hasChildren())
         {
            // Gathers the same-named child from every node that has one, so nested columns cover
            // keys found in any row.
            List<DocumentChange> newChildren = nodes.parallelStream().map(n -> n.getChild(column.getColumnPath().getName())).filter(f -> f != null).collect(Collectors.toList());
            List childColumns = new ArrayList<>();
            
            addChildColumns(childColumns, column.getColumnPath(), column.getValuePath(), newChildren);
            
            column.getChildren().addAll(childColumns);   
         }
      });
   }
   
   
   protected List<BaseColumn> buildTopLevelColumns(Collection nodes)
   {
      List<BaseColumn> result = new ArrayList<>();
      // The self column always comes first, followed by its descendants when the table is not
      // flat.
      BaseColumn col = createColumn(NodePath.self(), NodePath.self());
      result.add(col);
      if (!getTableModel().isFlat())
      {
         if (col.hasChildren())
         {
            result.addAll(buildChildColumns(col.columnPath, NodePath.self(), nodes));
         }
      }
      if (rebasesValuePaths())
      {
         for (BaseColumn column : result)
         {
            NodePath valuePath = column.getValuePath();
            // Rebase value paths under self onto the root path.
            if (valuePath.isUnder(NodePath.self()))
            {
               // Drops the leading self segment and prefixes the root path; for example, segments
               // [self, a, b] become [root, a, b].
               column.setValuePath(NodePath.join(NodePath.root(), NodePath.subPath(valuePath, 1)));
            }
         }
      }
      
      for (BaseColumn column : result)
      {
         // Every top-level column is always visible, which keeps it in front in buildColumns.
         column.setAlwaysVisible(true);
      }
      
      return result;
   }

   
   /**
    * Returns the value for the given node which corresponds to "columnPath",
    * following document children and array elements. A segment with a declared
    * field type only matches a node of a compatible kind.
    * 
    * @param startNode The node to start from.
    * @param columnPath A path that uniquely identifies the field within the value we are searching.
    * @return The DocumentChange for the given column path. May be null.
    */
   @SuppressWarnings("unchecked")
   private static DocumentChange resolveField(NodePath columnPath, DocumentChange startNode)
   {
      // An empty path returns the start node unchanged. A node that is neither a subtree nor an
      // array ends the walk with null.
      DocumentChange node = startNode;
      
      for (int i = 0; i < columnPath.getElements().size(); i++)
      {
         NodeSegment part = columnPath.getElements().get(i);
         FieldType requiredType = part.getFieldType().orElse(null);
         if (node instanceof DocumentSubtree)
         {
            node = node.getChild(part.getName());
         }
         else if (node instanceof ArrayField)
         {
            node = ((ArrayField)node).getArrayElement(part.getName());
         }
         else
         {
            node = null;
         }
         if (node == null)
         {
            return null;
         }
         // Subtrees match only document or object declarations, and arrays match only array or
         // array-document declarations. An undeclared segment matches any kind.
         if (node instanceof DocumentSubtree && requiredType != null && requiredType != FieldType.DOCUMENT && requiredType != FieldType.OBJECT)
         {
            return null;
         }
         if (node instanceof ArrayField && requiredType != null && requiredType != FieldType.ARRAY_DOCUMENT && requiredType != FieldType.ARRAY)
         {
            return null;
         }
      }
      return node;
   }
}
