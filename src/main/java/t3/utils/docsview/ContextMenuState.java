/*
 * Holds the flags that decide which actions the current selection of a documents view offers, plus
 * a separate set of allowed column-menu actions and extra menu options for the table view. The
 * tree or table calls the setters after looking at the selection, and menus and key handlers then
 * ask the can- and is- methods. Those methods combine the stored flags, and every editing action
 * also requires the state not to be read-only. Nothing resets the flags, so a caller must set
 * every flag it relies on before reading, or build a fresh instance per selection.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import t3.utils.view.DocSide;

/**
 * What the current selection of a documents view allows. The tree sets what it sees in the
 * selection; the key handler, the context menu and the main menus read the actions that follow
 * from it. Nothing that edits is allowed in a read-only state; the compare items follow the
 * pane's side and what the other side holds for the selection.
 */
public class ContextMenuState {

	/**
	 * Fixed at construction; every action that edits passes through writable(), so a read-only
	 * state can never offer insert, edit, delete, remove, rename, duplicate or paste.
	 */
	private final boolean readOnly;
	/**
	 * Stays false with the boolean constructor, which also turns off canFilterItems and
	 * canSortItems, since both return this same flag.
	 */
	private boolean refreshAll;
	private boolean hasItems, hasSelection, multiSelection, groupsSelected, singleSelected, hasNode;
	private boolean copy, remove, duplicate, move, arrayRoot, insertField, documentNode, paste;
	private boolean parentIsArray, deleteNode, reference, editable, expandable, expanded, collapsed;
	// the compare view: the pane's side; whether the other side has the selected node's document,
	// the node itself, and array elements this side lacks or the other side lacks
	private DocSide side;
	/**
	 * Both extra flags are written together by setAdditionalElements and read only by the
	 * additional-elements copy items.
	 */
	private boolean otherDocument, otherNode, extraHere, extraThere;

	/**
	 * All flags start false and the side starts null, so no compare item is offered and
	 * canRefreshDifference is false until setCompareSide is called.
	 */
	public ContextMenuState(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The state of a live tree: refreshing is allowed. */
	public ContextMenuState(DocsView view) {
		// Reads the view's read-only setting once; a later change in the view does not reach this
		// state.
		this(view.isReadOnly());
		refreshAll = true;
	}

	public void setCanRefreshAll(boolean v) { refreshAll = v; }
	public void setHasItems(boolean v) { hasItems = v; }
	public void setHasSelection(boolean v) { hasSelection = v; }
	public void setMultiSelection(boolean v) { multiSelection = v; }
	public void setGroupsSelected(boolean v) { groupsSelected = v; }
	public void setSingleSelected(boolean v) { singleSelected = v; }
	public void setHasNode(boolean v) { hasNode = v; }
	public void setCanCopy(boolean v) { copy = v; }
	public void setCanRemove(boolean v) { remove = v; }
	public void setCanDuplicate(boolean v) { duplicate = v; }
	public void setCanMove(boolean v) { move = v; }
	public void setArrayRoot(boolean v) { arrayRoot = v; }
	public void setCanInsertField(boolean v) { insertField = v; }
	public void setDocumentNode(boolean v) { documentNode = v; }
	public void setCanPaste(boolean v) { paste = v; }
	public void setParentIsArray(boolean v) { parentIsArray = v; }
	public void setCanDeleteNode(boolean v) { deleteNode = v; }
	public void setIsReference(boolean v) { reference = v; }
	public void setIsEditable(boolean v) { editable = v; }
	public void setExpandable(boolean v) { expandable = v; }
	public void setExpanded(boolean v) { expanded = v; }
	public void setCollapsed(boolean v) { collapsed = v; }
	/**
	 * Passing null switches off every compare item at once, because on(s) then matches neither
	 * side.
	 */
	public void setCompareSide(DocSide v) { side = v; }
	public void setOtherDocument(boolean v) { otherDocument = v; }
	public void setOtherNode(boolean v) { otherNode = v; }
	/**
	 * The first argument means this pane has elements the other lacks, the second the reverse;
	 * (true, false) on the SOURCE side allows copying extras to the target but not from it.
	 */
	public void setAdditionalElements(boolean here, boolean there) { extraHere = here; extraThere = there; }

	public boolean hasItems() { return hasItems; }
	public boolean hasSelection() { return hasSelection; }
	public boolean hasExpandable() { return expandable; }
	public boolean hasExpanded() { return expanded; }
	public boolean hasCollapsed() { return collapsed; }
	public boolean isReference() { return reference; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isSingleSelection() { return singleSelected; }
	public boolean isMultiSelection() { return multiSelection; }

	private boolean writable() { return !readOnly; }
	/** A field or element, not a whole document. */
	private boolean fieldNode() { return hasNode && deleteNode; }

	public boolean canRefreshAll() { return refreshAll; }
	public boolean canExpandAll() { return expandable; }
	public boolean canExpandLevel() { return collapsed; }
	public boolean canCollapseAll() { return expanded; }
	/**
	 * Either flag is enough: with arrayRoot true and insertField false, canInsert and
	 * canAddElement are true while canAddField is false.
	 */
	public boolean canInsert() { return writable() && (insertField || arrayRoot); }
	public boolean canAddField() { return writable() && insertField; }
	public boolean canAddFieldValue() { return canAddField(); }
	public boolean canAddElement() { return writable() && arrayRoot; }
	public boolean canAddValue() { return canAddElement(); }
	/**
	 * Returns false whatever flags are set.
	 */
	public boolean canAddColumn() { return false; }
	/**
	 * A whole document node is excluded even when a node is selected, so editing applies only to
	 * fields and elements.
	 */
	public boolean canEdit() { return writable() && hasNode && !documentNode; }
	public boolean canEditValue() { return canEdit() && editable; }
	public boolean canEditValueType() { return canEdit(); }
	public boolean canDuplicate() { return writable() && duplicate; }
	/**
	 * Not gated by read-only; a selection of groups allows copying even when the copy flag is
	 * false.
	 */
	public boolean canCopyValue() { return copy || groupsSelected; }
	public boolean canCopyKey() { return copy && fieldNode(); }
	/**
	 * Deletes whole documents or groups, unlike canRemove, which needs a field or element
	 * (fieldNode: hasNode and deleteNode both true).
	 */
	public boolean canDeleteItems() { return writable() && (documentNode || groupsSelected); }
	public boolean canDeleteDocument() { return canDeleteItems(); }
	public boolean canRemove() { return writable() && remove && fieldNode(); }
	/**
	 * When canRemove holds, exactly one of canRemoveField and canRemoveElement is true, split by
	 * parentIsArray.
	 */
	public boolean canRemoveField() { return canRemove() && !parentIsArray; }
	public boolean canRemoveElement() { return canRemove() && parentIsArray; }
	public boolean canRemoveChildren() { return false; }
	public boolean canRemoveAll() { return writable() && multiSelection; }
	public boolean canRemoveItems() { return canRemoveAll(); }
	/**
	 * Renaming follows canRemoveField, so an element of an array can never be renamed.
	 */
	public boolean canRename() { return canRemoveField(); }
	public boolean canRenameField() { return canRename(); }
	/**
	 * With nothing selected, paste is allowed even if the paste flag is false; with a selection it
	 * needs that flag.
	 */
	public boolean canPaste() { return writable() && (paste || !hasSelection); }
	public boolean canMove() { return move; }
	public boolean canFilterItems() { return refreshAll; }
	public boolean canFindItems() { return hasItems; }
	public boolean canSortItems() { return refreshAll; }

	// the side-to-side copies of the compare view: "to" writes this pane's part to the other
	// side, "from" writes the other side's part here
	private boolean on(DocSide s) { return side == s; }
	/**
	 * True for a single node or a multi-selection.
	 */
	private boolean selected() { return hasNode || multiSelection; }
	public boolean canRefreshDifference() { return side != null; }
	/**
	 * Copying this pane's document across needs only a selected node here; copying from the other
	 * side needs the other side to hold the document.
	 */
	public boolean canCopyDocumentToTarget() { return on(DocSide.SOURCE) && hasNode; }
	public boolean canCopyDocumentFromTarget() { return on(DocSide.SOURCE) && otherDocument; }
	public boolean canCopyDocumentToSource() { return on(DocSide.TARGET) && hasNode; }
	public boolean canCopyDocumentFromSource() { return on(DocSide.TARGET) && otherDocument; }
	/**
	 * Sending a field across needs the other side to have its document to hold it; fetching a
	 * field needs the other side to have that very node.
	 */
	public boolean canCopyFieldToTarget() { return on(DocSide.SOURCE) && fieldNode() && otherDocument; }
	public boolean canCopyFieldFromTarget() { return on(DocSide.SOURCE) && fieldNode() && otherNode; }
	public boolean canCopyFieldToSource() { return on(DocSide.TARGET) && fieldNode() && otherDocument; }
	public boolean canCopyFieldFromSource() { return on(DocSide.TARGET) && fieldNode() && otherNode; }
	public boolean canCopyAdditionalElementsToTarget() { return on(DocSide.SOURCE) && extraHere; }
	public boolean canCopyAdditionalElementsFromTarget() { return on(DocSide.SOURCE) && extraThere; }
	public boolean canCopyAdditionalElementsToSource() { return on(DocSide.TARGET) && extraHere; }
	public boolean canCopyAdditionalElementsFromSource() { return on(DocSide.TARGET) && extraThere; }
	/**
	 * Unlike the field items, this accepts a multi-selection without a single node.
	 */
	public boolean canCopySelectedToTarget() { return on(DocSide.SOURCE) && selected(); }
	public boolean canCopySelectedToSource() { return on(DocSide.TARGET) && selected(); }

	// the column menu of the table view: what a column allows and the extra items it offers
	private final Set<String> allowed = new HashSet<>();
	/**
	 * Options keep the order in which they were added.
	 */
	private final List<MenuOption> options = new ArrayList<>();

	/**
	 * Adding an action twice or removing an absent one leaves the set unchanged, so repeated
	 * setter calls are harmless.
	 */
	private void allow(String what, boolean v) {
		if (v) {
			allowed.add(what);
		} else {
			allowed.remove(what);
		}
	}

	/** Whether the column menu allows the action, named as in its setAllow method, e.g. "Hide". */
	public boolean isAllowed(String what) { return allowed.contains(what); }
	/**
	 * The stored key is this exact string; isAllowed must be asked with the same case-sensitive
	 * spelling, so "copy" would answer false.
	 */
	public void setAllowCopy(boolean v) { allow("Copy", v); }
	public void setAllowPaste(boolean v) { allow("Paste", v); }
	public void setAllowCut(boolean v) { allow("Cut", v); }
	public void setAllowDelete(boolean v) { allow("Delete", v); }
	public void setAllowSelect(boolean v) { allow("Select", v); }
	public void setAllowExpand(boolean v) { allow("Expand", v); }
	public void setAllowCollapse(boolean v) { allow("Collapse", v); }
	public void setAllowRename(boolean v) { allow("Rename", v); }
	public void setAllowInsert(boolean v) { allow("Insert", v); }
	public void setAllowView(boolean v) { allow("View", v); }
	public void setAllowSort(boolean v) { allow("Sort", v); }
	public void setAllowIndex(boolean v) { allow("Index", v); }
	public void setAllowSearch(boolean v) { allow("Search", v); }
	public void setAllowExport(boolean v) { allow("Export", v); }
	public void setAllowFormat(boolean v) { allow("Format", v); }
	public void setAllowFilter(boolean v) { allow("Filter", v); }
	public void setAllowHide(boolean v) { allow("Hide", v); }
	public void setAllowRowId(boolean v) { allow("RowId", v); }
	public void setAllowAdd(boolean v) { allow("Add", v); }
	public void setAllowRemove(boolean v) { allow("Remove", v); }
	public void setAllowReference(boolean v) { allow("Reference", v); }
	public void setAllowBinary(boolean v) { allow("Binary", v); }
	public void setAllowMulti(boolean v) { allow("Multi", v); }
	public void setAllowBulk(boolean v) { allow("Bulk", v); }
	public void setAllowLink(boolean v) { allow("Link", v); }

	/** A null option is none and is not added. */
	public void addOption(MenuOption option) {
		// Duplicates are not checked, so adding the same option twice lists it twice.
		if (option != null) {
			options.add(option);
		}
	}

	/**
	 * Returns the live list, so a caller that changes it changes this state's options too.
	 */
	public List<MenuOption> getOptions() { return options; }
}
