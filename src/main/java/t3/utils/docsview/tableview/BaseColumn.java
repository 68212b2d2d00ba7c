/*
 * Holds the state shared by every column kind: the owning table model, a fixed column path that
 * locates cells in a row, a replaceable value path used for the display name, an always-visible
 * flag, a live child list, and an optional declared type beside a fallback field type. Subclasses
 * supply the kind, field path, children test and cell lookups, and the builder reads the
 * package-visible fields directly when it orders columns.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.docsview.NodePath;
import t3.utils.document.FieldType;

/**
 * Base implementation of a TableColumn, which simply takes care of the core
 * column state.
 */
abstract class BaseColumn implements DocsTableColumn
{
   private final TableModel tableModel;
   final NodePath columnPath;
   /**
    * Not final because the builder rebases it onto the root path after construction, which also
    * changes what getName returns.
    */
   private NodePath valuePath;
   boolean alwaysVisible;
   /**
    * Returned live by getChildren; the builder appends nested columns to it and then flattens them
    * so each child follows its parent.
    */
   private final List<BaseColumn> children = new ArrayList<>();
   /**
    * When set, the builder's cell lookups return nothing for a row whose resolved node has a
    * different type.
    */
   private FieldType declaredFieldType;
   private FieldType fieldType = FieldType.STRING;
   
   public BaseColumn(TableModel tableModel, NodePath columnPath, NodePath valuePath)
   {
      Preconditions.checkNotNull(columnPath);
      Preconditions.checkNotNull(valuePath);
      Preconditions.checkNotNull(tableModel);
      this.tableModel = tableModel;
      this.columnPath = columnPath;
      this.valuePath = valuePath;
   }
   
   @Override
   public TableModel getTableModel()
   {
      return tableModel;
   }

   @Override
   public NodePath getColumnPath()
   {
      return columnPath;
   }

   @Override
   public String getName()
   {
      // Only a value path with at least a parent and a grandparent gets the formatted full path
      // appended in parentheses; shorter paths show just the last name.
      String result = getValuePath().getName();
      
      // Pretty print the name, if it is within a composite path.
      if (getValuePath().hasParent() && getValuePath().getParent().hasParent())
      {
         result += " (" + getValuePath().format(null) + ")";
      }
      return result;
   }

   public NodePath getValuePath()
   {
      return valuePath;
   }
   
   @Override
   public boolean isAlwaysVisible()
   {
      return alwaysVisible;
   }
   
   public void setAlwaysVisible(boolean alwaysVisible)
   {
      this.alwaysVisible = alwaysVisible;
   }
   
   public List<BaseColumn> getChildren()
   {
      return children;
   }
   
   public void setValuePath(NodePath newValuePath)
   {
      this.valuePath = newValuePath;
   }
   
   public void setDeclaredFieldType(FieldType declaredFieldType)
   {
      this.declaredFieldType = declaredFieldType;
   }

   public Optional<FieldType> getDeclaredFieldType()
   {
      return Optional.ofNullable(declaredFieldType);
   }

   @Override
   public FieldType getDefaultFieldType()
   {
      // Passing null to setFieldType makes this fall back to the interface default.
      return fieldType != null ? fieldType : DocsTableColumn.super.getDefaultFieldType();
   }
   
   public void setFieldType(FieldType fieldType)
   {
      this.fieldType = fieldType;
   }
   
   @Override
   public String toString()
   {
      return "{ name='" + getName() + "', path='" + columnPath.format(null) + "'}";
   }
}
