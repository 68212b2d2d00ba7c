package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import app.utils.Refreshable;
import t3.docsview.menu.DocsTreeContextMenu;
import t3.docsview.menu.FocusGainedListener;
import t3.docsview.menu.CopySelectedFromSourceListener;
import t3.docsview.menu.SyncTreesListener;
import t3.utils.connman.MongoConnection;
import t3.utils.docsview.editing.ValueParser;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;
import t3.utils.document.RootDocument;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.mongo.DocumentConverter;
import t3.utils.view.DocSide;
import t3.utils.view.DocumentView;
import t3.utils.view.DocumentPair;

/**
 * Two collections side by side, the source left and the target right, their documents matched by
 * _id. What differs is marked on both sides, what only one side holds on that side. The panes
 * are read-only: documents change by copying across, which writes to the other side's collection.
 */
public class CompareView extends Composite implements DocumentView, Refreshable {

	private static final Color DIFFERENT = new Color(255, 215, 215), ONE_SIDED = new Color(215, 240, 215);

	private final DocumentConverter converter = new DocumentConverter();
	private final Pane left, right;
	private final Button copyButton;
	private final Label status;
	/** The documents of both sides by _id: first the source's, second the target's. */
	private final Map<Object, DocumentPair> pairs = new LinkedHashMap<>();
	/** The marked nodes of both sides; true where the other side lacks the node. */
	private final Map<DocumentChange, Boolean> marks = new IdentityHashMap<>();
	private SelectionListener handler;
	private DocSide bound = DocSide.SOURCE;
	private boolean busy;
	private CTabItem item;

	public CompareView(Composite parent, MongoConnection sourceConnection, String sourceDatabase, String sourceCollection,
			MongoConnection targetConnection, String targetDatabase, String targetCollection) {
		super(parent, SWT.NONE);
		setLayout(LayoutBuilder.grid().margins(2, 2).create());
		copyButton = new Button(this, SWT.PUSH);
		copyButton.setText("Copy Selected to &Target");
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
		left = new Pane(sash, DocSide.SOURCE, sourceConnection, sourceDatabase, sourceCollection);
		right = new Pane(sash, DocSide.TARGET, targetConnection, targetDatabase, targetCollection);
		status = new Label(this, SWT.NONE);
		status.setLayoutData(LayoutDataBuilder.fill().grab(true, false).create());
		for (DocSide side : DocSide.values()) {
			addListener(side);
		}
		attachHandler(DocSide.SOURCE);
	}

	/** Shows the view in a new tab of the folder and reads both collections. */
	public static CompareView addTab(CTabFolder tabs, CompareView view) {
		view.item = new CTabItem(tabs, SWT.CLOSE);
		view.item.setText(view.left.collection + " : " + view.right.collection);
		view.item.setControl(view);
		tabs.setSelection(view.item);
		view.refreshView();
		return view;
	}

	/** One side: its collection and its tree. */
	private class Pane implements DocsViewHost {
		final DocSide side;
		final MongoConnection connection;
		final String database, collection;
		final DocsTreeView tree;
		final DocsTreeContextMenu menu;
		final FocusGainedListener focus;
		final CopySelectedFromSourceListener select;
		SyncTreesListener sync;

		Pane(Composite parent, DocSide side, MongoConnection connection, String database, String collection) {
			this.side = side;
			this.connection = connection;
			this.database = database;
			this.collection = collection;
			Composite box = new Composite(parent, SWT.NONE);
			box.setLayout(LayoutBuilder.grid().margins(0, 0).create());
			new Label(box, SWT.NONE).setText((side == DocSide.SOURCE ? "Source: " : "Target: ") + database + "." + collection
					+ " @ " + connection.getDisplayName());
			tree = new DocsTreeView(box, CompareView.this, converter, null, true);
			tree.setLayoutData(LayoutDataBuilder.fill().grab(true, true).create());
			for (TreeViewerColumn column : Arrays.asList(tree.getKeyColumn(), tree.getValueColumn(), tree.getTypeColumn())) {
				int index = tree.getTree().indexOf(column.getColumn());
				column.setLabelProvider(new MarkedLabels((ColumnLabelProvider) tree.getTreeViewer().getLabelProvider(index)));
			}
			menu = new DocsTreeContextMenu(this, tree);
			focus = new FocusGainedListener(tree);
			select = new CopySelectedFromSourceListener(tree);
		}

		DBCollection coll() {
			return connection.getClient().getDB(database).getCollection(collection);
		}

		Document toDocument(DBObject o) {
			return DocumentConverter.toDocument(o, converter.format(o.get("_id")));
		}

		void load() {
			RootDocument root = RootDocument.create(database + "." + collection);
			coll().find().toArray().forEach(o -> root.add(toDocument(o)));
			tree.setRoot(root);
		}

		/** Reads the document of that _id again: it replaces, joins or leaves the shown ones. */
		void reload(Object id) {
			DBObject o = coll().findOne(new BasicDBObject("_id", id));
			List<Document> docs = tree.getRootDocument().getDocuments();
			Document old = tree.findDocument(id);
			if (old != null && o != null) {
				Document fresh = toDocument(o);
				docs.set(docs.indexOf(old), fresh);
				tree.moveGroup(old, fresh);
			} else if (o != null) {
				docs.add(toDocument(o));
			} else {
				docs.remove(old);
			}
		}

		@Override
		public DocsTreeView getTreePanel() {
			return tree;
		}

		@Override
		public ContextMenuState getContextMenuState() {
			return tree.buildMenuState();
		}

		@Override
		public boolean isAddElementMode() {
			return getContextMenuState().canAddElement();
		}
	}

	/** A column's labels with the marks as the row's background. */
	private class MarkedLabels extends ColumnLabelProvider {
		private final ColumnLabelProvider labels;

		MarkedLabels(ColumnLabelProvider labels) {
			this.labels = labels;
		}

		@Override public String getText(Object element) { return labels.getText(element); }
		@Override public Font getFont(Object element) { return labels.getFont(element); }
		@Override public Color getForeground(Object element) { return labels.getForeground(element); }
		@Override public String getToolTipText(Object element) { return labels.getToolTipText(element); }

		@Override
		public Color getBackground(Object element) {
			Boolean oneSided = marks.get(element);
			return oneSided == null ? null : oneSided ? ONE_SIDED : DIFFERENT;
		}
	}

	private Pane pane(DocSide side) {
		return side == DocSide.SOURCE ? left : right;
	}

	private List<Pane> panes() {
		return Arrays.asList(left, right);
	}

	/** Pairs the shown documents by _id and marks what differs. */
	private void match() {
		pairs.clear();
		marks.clear();
		left.tree.getRootDocument().getDocuments().forEach(d -> pairs.computeIfAbsent(d.getId(), id -> new DocumentPair()).first = d);
		right.tree.getRootDocument().getDocuments().forEach(d -> pairs.computeIfAbsent(d.getId(), id -> new DocumentPair()).second = d);
		int differ = 0, sourceOnly = 0, targetOnly = 0;
		for (DocumentPair pair : pairs.values()) {
			pair.modified = mark((DocumentChange) pair.first, (DocumentChange) pair.second);
			sourceOnly += pair.second == null ? 1 : 0;
			targetOnly += pair.first == null ? 1 : 0;
			differ += pair.first != null && pair.second != null && pair.modified ? 1 : 0;
		}
		panes().forEach(p -> p.tree.getTreeViewer().refresh(true));
		setMessage(String.format("%d documents: %d differ, %d only in the source, %d only in the target",
				pairs.size(), differ, sourceOnly, targetOnly));
	}

	/** Marks the nodes of the two sides that differ, and tells whether any did. */
	private boolean mark(DocumentChange a, DocumentChange b) {
		if (a == null || b == null) {
			markAll(a == null ? b : a);
			return true;
		}
		boolean differ = false;
		if (a instanceof DocumentNode && a.getClass() == b.getClass()) {
			for (DocumentChange child : a.getChildren()) {
				differ |= mark(child, b.getChild(child.getName()));
			}
			for (DocumentChange child : b.getChildren()) {
				differ |= a.getChild(child.getName()) == null && mark(null, child);
			}
		} else {
			differ = a.getFieldType() != b.getFieldType() || !Objects.deepEquals(a.getValue(), b.getValue());
		}
		if (differ) {
			marks.put(a, false);
			marks.put(b, false);
		}
		return differ;
	}

	private void markAll(DocumentChange node) {
		marks.put(node, true);
		node.getChildren().forEach(this::markAll);
	}

	private void setMessage(String text) {
		status.setText(text);
	}

	/** The status line: the counts of the last comparison, or the last error. */
	public String getMessage() {
		return status.getText();
	}

	/** Reads both collections again, matches their documents and marks the differences. */
	@Override
	public void refreshView() {
		busy = true;
		try {
			panes().forEach(Pane::load);
			match();
		} catch (MongoException e) {
			Logger.warn(e, "Compare failed");
			setMessage("Reading failed: " + e.getMessage());
		} finally {
			busy = false;
		}
	}

	/** Reads the documents of that _id again on both sides. */
	@Override
	public void openDocument(Document doc) {
		open(doc.getId());
	}

	private void open(Object id) {
		panes().forEach(p -> p.reload(id));
		match();
	}

	/** Runs a write to one side, reports its failure, and reads that _id again either way. */
	private void write(Object key, Runnable write) {
		try {
			write.run();
		} catch (MongoException e) {
			Logger.warn(e, "Copy failed");
			setMessage("Copy failed: " + e.getMessage());
		}
		open(key);
	}

	/** Inserts on the side the document of that _id the other side shows. */
	@Override
	public void addEntry(Object key, DocSide side) {
		Document doc = pane(side == DocSide.SOURCE ? DocSide.TARGET : DocSide.SOURCE).tree.findDocument(key);
		if (doc != null) {
			write(key, () -> pane(side).coll().insert((DBObject) doc.getValue()));
		}
	}

	/** Writes the entry, a whole document, as the one of that _id on the side. */
	@Override
	public void replaceEntry(Object key, DocSide side, Object entry) {
		write(key, () -> pane(side).coll().update(new BasicDBObject("_id", key), (DBObject) entry, true, false));
	}

	@Override
	public void removeEntry(Object key, DocSide side) {
		write(key, () -> pane(side).coll().remove(new BasicDBObject("_id", key)));
	}

	/** Selects in the other pane the node at the change's path in the document of its _id. */
	@Override
	public void showChange(DocumentChange change) {
		for (Pane pane : panes()) {
			Document doc = pane.tree.findDocument(change.getDocument().getId());
			if (doc != null && doc != change.getDocument()) {
				pane.tree.selectPath(doc, change.getAncestors());
			}
		}
	}

	/** Takes the documents of that _id out of both panes; the collections keep them. */
	@Override
	public void closeDocument(Document doc) {
		panes().forEach(p -> p.tree.getRootDocument().getDocuments().remove(p.tree.findDocument(doc.getId())));
		match();
	}

	/** Hooks the pane's context menu, focus tracking and keeping the trees in step. */
	@Override
	public void addListener(DocSide side) {
		Pane pane = pane(side);
		if (pane.sync == null) {
			pane.sync = new SyncTreesListener(pane.tree, left.tree.getTree(), right.tree.getTree());
		}
		pane.tree.addMenuListener(pane.menu);
		pane.tree.addTreeFocusListener(pane.focus);
		pane.tree.getTree().addSelectionListener(pane.sync);
		pane.tree.getTree().getVerticalBar().addSelectionListener(pane.sync);
	}

	@Override
	public void removeListener(DocSide side) {
		Pane pane = pane(side);
		pane.tree.getTreeMenu().removeMenuListener(pane.menu);
		pane.tree.getTree().removeFocusListener(pane.focus);
		pane.tree.getTree().removeSelectionListener(pane.sync);
		pane.tree.getTree().getVerticalBar().removeSelectionListener(pane.sync);
	}

	/** The copy button copies the selection of the side's tree, in place of any earlier one. */
	@Override
	public void attachHandler(DocSide side) {
		detachHandler(bound);
		handler = pane(side).select;
		copyButton.addSelectionListener(handler);
	}

	@Override
	public void detachHandler(DocSide side) {
		if (handler != null && handler == pane(side).select) {
			copyButton.removeSelectionListener(handler);
			handler = null;
		}
	}

	/** The side whose pane the view's commands (expand, copy, move) act on. */
	@Override
	public void bindSource(DocSide side) {
		bound = side;
	}

	@Override
	public void unbindSource(DocSide side) {
		if (bound == side) {
			bound = DocSide.SOURCE;
		}
	}

	@Override
	public DocsViewHost getLeftPane() {
		return left;
	}

	@Override
	public DocsViewHost getRightPane() {
		return right;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void close() {
		if (item != null) {
			item.dispose();
		}
		dispose();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public void refresh() {
		refreshView();
	}

	@Override
	public void refreshAll() {
		refreshView();
	}

	@Override
	public void expandAll() {
		pane(bound).tree.expandAll();
	}

	@Override
	public void collapseAll() {
		pane(bound).tree.collapseAll();
	}

	/** Puts the selected values (or fields) of the bound pane on the clipboard as text. */
	@Override
	public void copy(CopyKind kind) {
		List<String> texts = new ArrayList<>();
		for (DocumentChange node : pane(bound).tree.getSelectedItems()) {
			Object value = kind == CopyKind.FIELD ? new BasicDBObject(node.getName(), node.getValue()) : node.getValue();
			boolean plain = kind == CopyKind.VALUE_AS_TEXT && !(node instanceof DocumentNode);
			texts.add(plain ? ValueParser.text(value) : converter.createWriter().write(value).text);
		}
		if (!texts.isEmpty()) {
			Clipboard clipboard = new Clipboard(getDisplay());
			clipboard.setContents(new Object[] { String.join("\n", texts) }, new Transfer[] { TextTransfer.getInstance() });
			clipboard.dispose();
		}
	}

	@Override
	public void copyAll() {
		copy(CopyKind.VALUE);
	}

	@Override
	public void moveItem(boolean forward) {
		DocsTreeView tree = pane(bound).tree;
		List<Document> docs = tree.getRootDocument().getDocuments();
		List<Document> selected = tree.getSelectedGroups();
		int i = selected.isEmpty() ? -1 : docs.indexOf(selected.get(0)) + (forward ? 1 : -1);
		if (i >= 0 && i < docs.size()) {
			tree.selectNode(docs.get(i));
		}
	}

	// The panes are read-only, so the tree never asks for these edits; the compare shows whole
	// collections, so there are no pages to move through and no document to go to by _id.
	@Override public void insert() {}
	@Override public void edit() {}
	@Override public void duplicate() {}
	@Override public void paste() {}
	@Override public void deleteItems() {}
	@Override public void remove() {}
	@Override public void removeAll() {}
	@Override public void renameSelected() {}
	@Override public void setNodeValue(DocumentChange node, FieldType fieldType, Object value) {}
	@Override public void renameNode(DocumentChange node, String newName) {}
	@Override public void moveCursor(boolean forward) {}
	@Override public void goToDocument() {}
	@Override public void selectionChanged() {}
}
