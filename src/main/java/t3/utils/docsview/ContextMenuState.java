package t3.utils.docsview;

/**
 * Which editing actions the current selection of a documents view allows.
 */
public class ContextMenuState {

	private final boolean allowed;

	/** A state in which every action is allowed (true) or none is (false). */
	public ContextMenuState(boolean allowed) {
		this.allowed = allowed;
	}

	public boolean canAddField() { return allowed; }
	public boolean canAddElement() { return allowed; }
	public boolean canAddColumn() { return allowed; }
	public boolean canAddValue() { return allowed; }
	public boolean canEditValue() { return allowed; }
	public boolean canDeleteDocument() { return allowed; }
	public boolean canRemoveItems() { return allowed; }
	public boolean canRemoveField() { return allowed; }
	public boolean canRemoveElement() { return allowed; }
	public boolean canFilterItems() { return allowed; }
	public boolean canFindItems() { return allowed; }
	public boolean canSortItems() { return allowed; }
	public boolean isSingleSelection() { return false; }
	public boolean isMultiSelection() { return false; }
}
