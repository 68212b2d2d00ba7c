package t3.utils.docsview;

/**
 * One pane that shows documents in a DocsTreeView and owns the state of its context menu.
 */
public interface DocsViewHost {

	DocsTreeView getTreePanel();

	ContextMenuState getContextMenuState();

	/** Whether the context menu's add item adds an array element rather than a field. */
	boolean isAddElementMode();
}
