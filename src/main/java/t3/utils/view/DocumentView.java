/*
 * Declares the contract for a two-pane document view that can be drawn, closed and report whether
 * it is busy. Callers open documents, wire listeners, handlers and sources per DocSide, and edit
 * keyed entries on either side.
 */
package t3.utils.view;

import org.eclipse.swt.graphics.Drawable;

import t3.utils.docsview.DocsController;
import t3.utils.docsview.DocsViewHost;
import t3.utils.docsview.Closeable;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.m.Busyable;

public interface DocumentView extends Drawable, DocsController, Closeable, Busyable {

	public boolean	isBusy();
	// event handling
	public void addListener(DocSide docSide);
    public void removeListener(DocSide docSide);
    public void attachHandler(DocSide docSide);
    public void detachHandler(DocSide docSide);

	public void bindSource(DocSide docSide);
	public void unbindSource(DocSide docSide);
	public void refreshView();
    // docs handling
	public void openDocument(Document doc);
	public void addEntry(Object key, DocSide docSide);
	/**
	 * Puts the given entry object in place of the one stored under key on that side.
	 */
	public void replaceEntry(Object key, DocSide docSide, Object entry);
	public void removeEntry(Object key, DocSide docSide);

	/**
	 * Receives a DocumentChange to present in the view.
	 */
	public void showChange(DocumentChange docChange);
	
	public DocsViewHost 	getLeftPane();
	public DocsViewHost 	getRightPane();
	
	public void closeDocument(Document doc);
}
