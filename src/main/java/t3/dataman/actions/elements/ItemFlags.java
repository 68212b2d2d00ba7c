package t3.dataman.actions.elements;

/**
 * Which of the six element actions the selected element allows; all off by default.
 */
public class ItemFlags {
	public boolean canRename = false;
	public boolean canEdit = false;
	public boolean canEditValue = false;
	public boolean canSave = false;
	public boolean canRemove = false;
	public boolean canOpen = false;
}
