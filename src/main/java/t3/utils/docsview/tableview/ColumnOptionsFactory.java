/*
 * Builds the context-menu state for a column and the current row selection. Small helpers each
 * switch a group of permission flags on or off. buildViewOptions starts from a state whose
 * read-only flag comes from the view config, then picks a document or array flag set from the
 * single selected row. It then layers on type-specific, embedded-field, row-id, always-visible,
 * hidden and collapsed adjustments, so a later step can undo an earlier one.
 */
package t3.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.docsview.MenuOption;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/**
 * Defines the context menu for the columns, with the available operations which
 * can be performed on any column.
 */
final class ColumnOptionsFactory 
{
   /**
    * Common single-row permissions, including hasSelection, which the flag-set builders below
    * start from.
    */
   private void applyBaseFlags(ContextMenuState state)
   {
      state.setAllowCopy(true);
      state.setAllowPaste(true);
      state.setAllowCut(true);
      state.setAllowDelete(true);
      state.setAllowSelect(true);
      state.setAllowExpand(true);
      state.setAllowCollapse(true);
      state.setAllowRename(true);
      state.setHasSelection(true);
      state.setAllowInsert(true);
   }

   private void applyBaseWithSelection(ContextMenuState state) 
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowSort(true);
   }

   private void applyBaseWithSelectionAlt(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowSort(true);
   }

   private void applyBaseWithSelectionAltTwo(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowSort(true);
   }

   private void applyBaseWithSelectionAltThree(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowSort(true);
   }

   private void applyLeafFlags(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowIndex(true);
      state.setAllowSort(true);
   }

   /**
    * Used for a document row where the column has no cell: view and search are added, but not
    * index, export, format or filter.
    */
   private void applyBaseWithEdit(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowSearch(true);
   }

   /**
    * Used for an array row with no cell; index is granted here but is still cleared at the end
    * when no container is passed.
    */
   private void applyArrayLeafFlags(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowIndex(true);
   }

   /**
    * Document row with a cell: the fullest field-operation set, including export, format and
    * filter.
    */
   private void applyObjectFlags(ContextMenuState state) 
   {
      applyBaseFlags(state);
      state.setAllowView(true);
      state.setAllowExport(true);
      state.setAllowFormat(true);
      state.setAllowSort(true);
      state.setAllowFilter(true);
   }

   /**
    * Array row with a cell: export, hide, index and sort, but not view, format or filter.
    */
   private void applyArrayObjectFlags(ContextMenuState state)
   {
      applyBaseFlags(state);
      state.setAllowExport(true);
      state.setAllowHide(true);
      state.setAllowIndex(true);
      state.setAllowSort(true);
   }

   private void applyRowIdFlags(ContextMenuState state) 
   {
      state.setAllowRowId(true);
   }

   /**
    * Added only when the model reports the cell as editable.
    */
   private void applyEditFlags(ContextMenuState state)
   {
      state.setAllowAdd(true);
      state.setAllowRemove(true);
   }

   private void applyDocRefFlags(ContextMenuState state) 
   {
      state.setAllowReference(true);
   }

   private void applyBinaryFlags(ContextMenuState state)
   {
      state.setAllowBinary(true);
   }

   /**
    * Applied for a collapsed field as the last per-column step, so it withdraws sort, hide,
    * binary, reference, the field operations and add/remove even if earlier steps granted them.
    */
   private void applyHiddenFlags(ContextMenuState state)
   {
      state.setAllowSort(false);
      state.setAllowHide(false);
      state.setAllowBinary(false);
      state.setAllowReference(false);
      clearFieldFlags(state);
      applyNoEditFlags(state);
   }

   private void applyNoEditFlags(ContextMenuState state)
   {
      state.setAllowAdd(false);
      state.setAllowRemove(false);
      state.addOption(null);
   }

   /**
    * Clears only field-level operations; copy, paste, delete, view and index keep whatever was set
    * before.
    */
   private void clearFieldFlags(ContextMenuState state)
   {
      state.setAllowExport(false);
      state.setAllowFormat(false);
      state.setAllowFilter(false);
      state.setAllowHide(false);
      state.setAllowMulti(false);
      state.setAllowSearch(false);
   }

   /**
    * Builds the menu for a column and the selected rows. The column may be null, and container
    * (the array that holds the column's cell) decides whether indexing stays allowed. Later steps
    * override flags set by earlier ones, so their order matters.
    */
   ContextMenuState buildViewOptions(TableModel tableModel, DocsTableColumn column, List selectedRows, DocsTableViewState state, ArrayField container) 
   {
      final ContextMenuState result = new ContextMenuState(tableModel.getViewConfig().isReadOnly());
      
      // With zero rows the per-row flags keep their constructor values, and with more than one row
      // only multi and bulk are added; the detailed flag sets are chosen only for exactly one row.
      result.setHasSelection(selectedRows.size() > 0);
      result.setAllowExpand(true);
      if (selectedRows.size() > 1) 
      {
         result.setAllowMulti(true);
         result.setAllowBulk(true);
      }
      else if (selectedRows.size() == 1) 
      {
         TableRow selectedRow = (TableRow) selectedRows.get(0);
         
         DocumentChange rowNode = selectedRow.getNode();
         // A null column gives a null cell, and so does a row that has no field under the column.
         DocumentChange cell = Optional.ofNullable(column).flatMap(c -> c.findField(selectedRow)).orElse(null);
         boolean array = false;
         
         // For a data column with a cell, the cell itself decides whether the row is treated as an
         // array; otherwise this is inferred from the root path, the container and the column
         // kind.
         if (cell != null && column != null && column.getColumnKind().isDataColumn())
         {
            array = cell.isArrayLike();
         }
         else
         {
            array = tableModel.getRootPath().getFieldType() == FieldType.ARRAY;
            
            boolean arrayReached = false;

            if (rowNode != null && column != null && column.findContainer(selectedRow).orElse(null) != null)
            {
               try
               {
                  // A numeric last segment under a container marks the cell as an array element: a
                  // name like 3 parses and sets array, while a name like tags throws and keeps the
                  // earlier guess.
                  Integer.parseInt(column.getColumnPath().getName());
                  array = true;
                  arrayReached = true;
               }
               catch (NumberFormatException nfe)
               {
               }
            }

            // If we have not yet decided whether this is an array document, fallback on column properties
            if (!arrayReached)
            {
               // With the index column shown, a null, non-data or array-value column counts as an
               // array; without it, only a column that is both data and array-value kind does.
               if (tableModel.isShowIndex())
               {
                  array = column == null || !column.getColumnKind().isDataColumn() || column.getColumnKind().isArrayValueColumn();
               }
               else if (column != null && column.getColumnKind().isDataColumn() && column.getColumnKind().isArrayValueColumn())
               {
                  array = true;
               }
            }
         }
         if (!array)
         {
            if (cell == null)
            {
               applyBaseWithEdit(result);
            }
            else
            {
               applyObjectFlags(result);
               if (tableModel.isEditableField(cell))
               {
                  applyEditFlags(result);
               }
            }
            // For example, a root field type of ARRAY reaching this document branch clears export,
            // format, filter, hide, multi and search, while an absent root type keeps them.
            if (tableModel.getRootFieldType().map(t -> t != FieldType.OBJECT).orElse(false))
            {
               // Disable field operations when the root is not an object
               clearFieldFlags(result);
            }
         }
         else
         {
            if (cell == null)
            {
               applyArrayLeafFlags(result);
            }
            else
            {
               applyArrayObjectFlags(result);
               if (tableModel.isEditableField(cell))
               {
                  applyEditFlags(result);
               }
            }
            if (tableModel.getRootFieldType().map(t -> t != FieldType.ARRAY).orElse(false))
            {
               // Disable field operations when the root is not an array
               clearFieldFlags(result);
            }
         }
         // Type-specific options are added after both branches so their clearing can't remove
         // them; an OBJECT_ID cell gets the reference option only in a data column.
         if (cell != null)
         {
            switch (cell.getFieldType())
            {
               case BINARY:
                  applyBinaryFlags(result);
                  break;
               case DBREF:
                  applyDocRefFlags(result);
                  break;
               case OBJECT_ID:
                  if (column != null && column.getColumnKind().isDataColumn())
                  {
                     applyDocRefFlags(result);
                  }
                  break;
               default:
                  // ignore.
                  break;
            }
         }
      }
      // Adds one of the two embedded-field toggles from the view state's current setting, whatever
      // the selection count.
      if (column != null)
      {
         if (state.isEmbeddedShown(tableModel, column))
         {
            result.addOption(MenuOption.COLLECTION_HIDE_EMBEDDED_FIELDS);
         }
         else
         {
            result.addOption(MenuOption.COLLECTION_SHOW_EMBEDDED_FIELDS);
         }
      }
      if (tableModel.isCollapsible())
      {
         applyRowIdFlags(result);
      }
      if (column != null)
      {
         // Always-visible columns lose the field operations again, even if earlier steps granted
         // them; index is re-allowed only when a container is passed.
         if (column.isAlwaysVisible())
         {
            result.setAllowExport(false);
            result.setAllowFormat(false);
            result.setAllowFilter(false);
            result.setAllowHide(false);
            result.setAllowSearch(false);
            if (container != null)
            {
               result.setAllowIndex(true);
            }
            // Document id columns can never add or remove; other always-visible columns that are
            // not hidden lose add and remove only in a nested table, one whose model has a parent
            // container.
            if (column.isDocumentIdColumn())
            {
               result.setAllowAdd(false);
               result.setAllowRemove(false);
               if (column.isHiddenInView())
               {
                  result.addOption(null);
               }
            }
            else if (!column.isHiddenInView() && column.getTableModel().getParentContainer().isPresent())
            {
               result.setAllowAdd(false);
               result.setAllowRemove(false);
            }
         }

         // A hidden column, meaning always visible in a flat model, can't be linked or viewed.
         if (column.isHiddenInView())
         {
            result.setAllowLink(false);
            result.setAllowView(false);
         }
         
         if (state.isFieldCollapsed(column))
         {
            applyHiddenFlags(result);
         }
      }
      
      // Indexing needs an array that holds the cell.
      if (container == null)
      {
         result.setAllowIndex(false);
      }
      
      return result;
   }
}
