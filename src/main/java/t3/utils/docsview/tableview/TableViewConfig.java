/*
 * Holds the sort, search, read-only, root-row, pinned-path and expanded-field settings of a table
 * view. Each with-method builds a new instance through copy and changes only its own fields. The
 * view state and change listener are shared by reference between copies, while the expanded-field
 * set is duplicated. setChangeListener is the one setter that changes an instance in place.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import t3.utils.docsview.DocsTableViewState;

/**
 * Holds the view parameters of a table. The with-methods return a modified
 * copy of this configuration.
 */
public class TableViewConfig
{
   private SortColumn sortColumn = SortColumn.Data;
   private String searchText = null;
   private SortOrder sortOrder = SortOrder.Natural;
   private DocsTableViewState viewState = new DocsTableViewState();
   private boolean readOnly = false;
   private SortMode sortMode = SortMode.Natural;
   private boolean showRootRow = false;
   /**
    * Holds formatted column paths; the builder keeps a data column in front when its formatted
    * path appears here.
    */
   private ImmutableSet pinnedPaths = ImmutableSet.of();
   /**
    * Keeps insertion order, so the builder adds missing expanded columns in that order;
    * getExpandedFields exposes this same live set.
    */
   private final Set expandedFields = new LinkedHashSet();
   private ChangeListener changeListener = null;

   public SortColumn getSortColumn()
   {
      return sortColumn;
   }

   public String getSearchText()
   {
      return searchText;
   }

   public SortOrder getSortOrder()
   {
      return sortOrder;
   }

   public DocsTableViewState getViewState()
   {
      return viewState;
   }

   public boolean isReadOnly()
   {
      return readOnly;
   }

   public SortMode getSortMode()
   {
      return sortMode;
   }

   public boolean isShowRootRow()
   {
      return showRootRow;
   }

   public ImmutableSet getPinnedPaths()
   {
      return pinnedPaths;
   }
   
   public TableViewConfig withPinnedPaths(Collection pinnedPaths)
   {
      TableViewConfig result = copy();
      // Snapshots the given collection, so later changes to it don't reach this config.
      result.pinnedPaths = ImmutableSet.copyOf(pinnedPaths);
      
      return result;
   }

   public TableViewConfig withSort(SortColumn sortColumn, String searchText, SortOrder sortOrder)
   {
      TableViewConfig result = copy();
      result.sortColumn = sortColumn;
      result.searchText = searchText;
      result.sortOrder = sortOrder;
      return result;
   }

   /**
    * Every field must be copied here, or each with-method silently resets it to its default.
    */
   private TableViewConfig copy()
   {
      TableViewConfig result = new TableViewConfig();
      result.sortColumn = this.sortColumn;
      result.sortOrder = this.sortOrder;
      result.searchText = this.searchText;
      result.changeListener = this.changeListener;
      result.sortMode = this.sortMode;
      // Shared, not duplicated: changes made through one config's view state are seen by all its
      // copies.
      result.viewState = this.viewState;
      result.readOnly = this.readOnly;
      result.pinnedPaths = this.pinnedPaths;
      result.showRootRow = this.showRootRow;
      // The set is final, so it is refilled instead of replaced; clearing the fresh instance's
      // empty set changes nothing.
      result.expandedFields.clear();
      result.expandedFields.addAll(this.expandedFields);
      return result;
   }
   
   public TableViewConfig withShowRootRow(boolean showRootRow)
   {
      TableViewConfig result = copy();
      result.showRootRow = showRootRow;
      return result;
   }

   public TableViewConfig withViewState(DocsTableViewState viewState)
   {
      TableViewConfig result = copy();
      result.viewState = viewState;
      return result;
   }

   public TableViewConfig withReadOnly(boolean readOnly)
   {
      TableViewConfig result = copy();
      result.readOnly = readOnly;
      return result;
   }

   public TableViewConfig withSortMode(SortMode sortMode)
   {
      TableViewConfig result = copy();
      result.sortMode = sortMode;
      return result;
   }

   public TableViewConfig withExpandedFields(Set fields)
   {
      TableViewConfig result = copy();
      result.expandedFields.clear();
      result.expandedFields.addAll(fields);
      return result;
   }

   public TableViewConfig withDefaultSort()
   {
      return withSort(SortColumn.Data, null, SortOrder.Natural);
   }

   public TableViewConfig withNoExpandedFields()
   {
      // Passes a fresh empty set; since withExpandedFields clears first, the result has no
      // expanded fields.
      return withExpandedFields(Sets.newHashSet());
   }

   public Set getExpandedFields()
   {
      return expandedFields;
   }
   
   public Optional getChangeListener()
   {
      // Empty until a listener is set; a listener set beforehand carries over into every copy.
      return Optional.ofNullable(changeListener);
   }
   
   public void setChangeListener(ChangeListener changeListener)
   {
      this.changeListener = changeListener;
   }
}
