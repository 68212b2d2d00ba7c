/*
 * Turns tree selections and dialog input into MongoDB writes on the tab's collection, and moves
 * text to and from the system clipboard. Commands read the selection from the tab's tree, ask for
 * input through the tab's prompt, and pass each write to write(), which re-reads the page whether
 * the write succeeded or failed. Updates find a document by its _id and a field by the node's
 * field name, using operators such as $set, $push, $unset and $rename. JSON for the clipboard is
 * produced by the tab's converter.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bson.json.JsonParseException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import t3.utils.docsview.editing.FieldDialog.Field;
import t3.utils.docsview.editing.ValueParser;
import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.FieldType;

/**
 * Carries out a documents tab's commands against its collection: each change is written to
 * MongoDB by the document's _id and the field's dotted path, then the page is read again.
 * Errors and invalid input are reported in the tab's status line.
 */
public class DocumentCommands implements DocsController {

	/**
	 * The tab that supplies the tree, the query's collection, the prompt, the converter and the
	 * status line.
	 */
	private final CollectionView view;

	DocumentCommands(CollectionView view) {
		this.view = view;
	}

	private DocsTreeView tree() {
		return view.treeView;
	}

	/**
	 * Taken from the tab's current query on each call.
	 */
	private DBCollection coll() {
		return view.getQuery().getCollection();
	}

	/**
	 * Lets write() take each command's driver calls as a lambda.
	 */
	private interface Write {
		void run() throws MongoException;
	}

	/** Runs the write, reports its failure, and re-reads the page either way. */
	private void write(String what, Write write) {
		// Parsing also runs inside the lambdas, so bad input from ValueParser or
		// BasicDBObject.parse is caught here and reported like a failed write.
		try {
			write.run();
			view.refresh();
		} catch (MongoException | IllegalArgumentException | JsonParseException e) {
			// A failed write may already have changed some data, for example when a loop of
			// inserts stops partway, so the page is re-read here too.
			view.refresh();
			view.report(what + " failed: " + e.getMessage(), e);
		}
	}

	private void update(DocumentChange node, String op, Object change) {
		// Uses the legacy DBCollection.update, which changes at most one document. For example, op
		// "$set" with {"a.b": 5} sends {$set: {"a.b": 5}} for the node's _id.
		coll().update(new BasicDBObject("_id", node.getDocument().getId()), new BasicDBObject(op, change));
	}

	private Field ask(String title, String name, FieldType type, String text) {
		Field field = new Field(name, type, text);
		// Returns the edited field when the prompt is confirmed, and null otherwise.
		return view.prompt.ask(view.getShell(), title, field) ? field : null;
	}

	@Override
	public boolean isReadOnly() {
		return view.isReadOnly();
	}

	@Override
	public void refresh() {
		view.refresh();
	}

	@Override
	public void refreshAll() {
		view.runQuery();
	}

	@Override
	public void expandAll() {
		tree().expandAll();
	}

	@Override
	public void collapseAll() {
		tree().collapseAll();
	}

	@Override
	public void insert() {
		DocumentChange node = tree().getSelectedNode();
		if (node == null) {
			return;
		}
		// a leaf gets a sibling: an element when it is in an array, else a field
		DocumentChange target = node instanceof DocumentNode || node.getParent() == null ? node : node.getParent();
		if (target instanceof ArrayField) {
			// Elements have no name, so the prompt gets null for it.
			Field f = ask("Add Element", null, FieldType.STRING, "");
			if (f != null) {
				// $push appends to the end of the target array. The value is parsed inside the
				// write, so a parse error is reported as "Add element failed".
				write("Add element", () -> update(node, "$push", new BasicDBObject(target.getFieldName(), ValueParser.parse(f.type, f.text))));
			}
			return;
		}
		Field f = ask("Add Field/Value", "", FieldType.STRING, "");
		// An empty name is dropped without any write.
		if (f != null && !f.name.isEmpty()) {
			// Inside an embedded object the new name gets the object's dotted path: target
			// "address" and name "zip" set "address.zip".
			String prefix = target instanceof Document ? "" : target.getFieldName() + ".";
			write("Add field", () -> update(node, "$set", new BasicDBObject(prefix + f.name, ValueParser.parse(f.type, f.text))));
		}
	}

	@Override
	public void edit() {
		DocumentChange node = tree().getSelectedNode();
		if (node != null && !(node instanceof Document)) {
			// The prompt is prefilled with the node's current type and its value as text.
			Field f = ask("Edit Value / Type", null, node.getFieldType(), ValueParser.text(node.getValue()));
			if (f != null) {
				try {
					// Parsing happens here, before setNodeValue, so an invalid value is reported
					// without a write or a page refresh.
					setNodeValue(node, f.type, ValueParser.parse(f.type, f.text));
				} catch (IllegalArgumentException e) {
					view.report("Invalid value: " + e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void setNodeValue(DocumentChange node, FieldType fieldType, Object value) {
		// $set at the node's dotted field name replaces whatever was stored there.
		write("Set value", () -> update(node, "$set", new BasicDBObject(node.getFieldName(), value)));
	}

	@Override
	public void renameNode(DocumentChange node, String newName) {
		// $rename needs the full new path, so the parent's path is prefixed unless the parent is
		// the document itself. Renaming "address.zip" to "postcode" sends {$rename:
		// {"address.zip": "address.postcode"}}.
		String parent = node.getParent() instanceof Document ? "" : node.getParent().getFieldName() + ".";
		write("Rename", () -> update(node, "$rename", new BasicDBObject(node.getFieldName(), parent + newName)));
	}

	@Override
	public void renameSelected() {
		DocumentChange node = tree().getSelectedNode();
		// Anonymous nodes, such as array elements, have no name to rename.
		if (node != null && !(node instanceof Document) && !node.isAnonymous()) {
			Field f = ask("Rename Field", node.getName(), null, null);
			// Nothing is written when the prompt is cancelled, the name is empty or the name is
			// unchanged.
			if (f != null && !f.name.isEmpty() && !f.name.equals(node.getName())) {
				renameNode(node, f.name);
			}
		}
	}

	@Override
	public void duplicate() {
		List<Document> docs = tree().getSelectedGroups();
		write("Duplicate", () -> {
			for (Document d : docs) {
				DBObject copy = (DBObject) d.getValue();
				// Without its _id, the inserted copy does not clash with the original's _id.
				copy.removeField("_id");
				coll().insert(copy);
			}
		});
	}

	/** Inserts the document the user types as JSON. */
	public void insertDocument() {
		// The dialog starts with an empty JSON object.
		Field f = ask("Insert Document", null, null, "{\n}");
		if (f != null) {
			write("Insert", () -> coll().insert(BasicDBObject.parse(f.text)));
		}
	}

	@Override
	public void deleteItems() {
		List<Document> docs = tree().getSelectedGroups();
		// One remove call is made per selected document. If one fails, the rest are skipped, but
		// the page is still re-read.
		write("Delete", () -> docs.forEach(d -> coll().remove(new BasicDBObject("_id", d.getId()))));
	}

	@Override
	public void remove() {
		DocumentChange node = tree().getSelectedNode();
		if (node != null && !(node instanceof Document)) {
			write("Remove", () -> removeNode(node));
		}
	}

	/** Array elements are cut out of their array; fields are unset. */
	private void removeNode(DocumentChange node) {
		if (node.getParent() instanceof ArrayField) {
			// The element's name is its index: the array is shortened in memory and written back
			// whole with $set. Removing "1" from [a, b, c] stores [a, c].
			BasicDBList list = (BasicDBList) node.getParent().getValue();
			list.remove(Integer.parseInt(node.getName()));
			update(node, "$set", new BasicDBObject(node.getParent().getFieldName(), list));
		} else {
			// $unset ignores its value; the empty string only fills the slot.
			update(node, "$unset", new BasicDBObject(node.getFieldName(), ""));
		}
	}

	/** Later nodes first, so removing an element does not move the ones still to go. */
	@Override
	public void removeAll() {
		List<DocumentChange> nodes = new ArrayList<>(tree().getSelectedItems());
		// Whole documents are left to deleteItems.
		nodes.removeIf(n -> n instanceof Document);
		Collections.reverse(nodes);
		write("Remove", () -> nodes.forEach(this::removeNode));
	}

	@Override
	public void copy(CopyKind kind) {
		List<String> texts = new ArrayList<>();
		for (DocumentChange node : tree().getSelectedItems()) {
			Object value = node.getValue();
			switch (kind) {
				case VALUE_AS_TEXT:
					// Strings and leaves are copied as plain text and containers as JSON, so the
					// string abc copies without quotes.
					texts.add(value instanceof String || !(node instanceof DocumentNode) ? ValueParser.text(value) : json(value));
					break;
				case VALUE:
					texts.add(json(value));
					break;
				case FIELD:
					// Wraps the value under its key, as {"key": value}.
					texts.add(json(new BasicDBObject(node.getName(), value)));
					break;
			}
		}
		// Puts one line per selected node. An empty selection leaves the clipboard as it was.
		toClipboard(String.join("\n", texts));
	}

	/** The selected documents as JSON: one document, or an array of them. */
	@Override
	public void copyAll() {
		BasicDBList docs = new BasicDBList();
		tree().getSelectedGroups().forEach(d -> docs.add(d.getValue()));
		// A single document is copied on its own, not as a one-element array.
		toClipboard(json(docs.size() == 1 ? docs.get(0) : docs));
	}

	private String json(Object value) {
		return view.converter.createWriter().write(value).text;
	}

	private void toClipboard(String text) {
		// Empty text leaves the clipboard unchanged.
		if (!text.isEmpty()) {
			Clipboard clipboard = new Clipboard(view.getDisplay());
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
			// The SWT clipboard holds native resources, so it is disposed after each use.
			clipboard.dispose();
		}
	}

	/** Inserts the clipboard's JSON document, or each document of its JSON array. */
	@Override
	public void paste() {
		Clipboard clipboard = new Clipboard(view.getDisplay());
		// This is null when the clipboard holds no text.
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		write("Paste", () -> {
			Object value = ValueParser.parse(FieldType.OBJECT, text);
			// A List result is inserted element by element; any other result is inserted as one
			// document.
			for (Object doc : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
				if (!(doc instanceof DBObject)) {
					// A non-document stops the paste, but elements before it are already inserted.
					throw new IllegalArgumentException("not a document: " + doc);
				}
				coll().insert((DBObject) doc);
			}
		});
	}

	@Override
	public void moveItem(boolean forward) {
		List<Document> docs = view.getDocuments();
		List<Document> selected = tree().getSelectedGroups();
		// Steps from the first selected document within the current page. With no selection, or
		// when stepping back from index 0, i is -1 and nothing changes.
		int i = selected.isEmpty() ? -1 : docs.indexOf(selected.get(0)) + (forward ? 1 : -1);
		if (i >= 0 && i < docs.size()) {
			tree().selectNode(docs.get(i));
		}
	}

	@Override
	public void moveCursor(boolean forward) {
		// Moving the cursor pages the query forward or back.
		view.movePage(forward);
	}

	@Override
	public void goToDocument() {
		Field f = ask("Go to Document", null, null, "");
		if (f != null) {
			for (Document d : view.getDocuments()) {
				// Compares the text of the _id with the trimmed input, among this page's documents
				// only.
				if (ValueParser.text(d.getId()).equals(f.text.trim())) {
					tree().selectNode(d);
					return;
				}
			}
			view.report("No document with _id " + f.text.trim() + " on this page", null);
		}
	}

	/** Selects the first node whose key or value holds the text, ignoring case. */
	public void find() {
		Field f = ask("Find", null, null, "");
		if (f != null && !f.text.isEmpty()) {
			// Both sides are lower-cased with Locale.ROOT, so matching is the same in every
			// default locale.
			String text = f.text.toLowerCase(Locale.ROOT);
			for (Document d : view.getDocuments()) {
				DocumentChange hit = find(d, text);
				if (hit != null) {
					// The ancestors let the tree expand down to the hit.
					tree().selectPath(d, hit.getAncestors());
					return;
				}
			}
			view.report("Not found: " + f.text, null);
		}
	}

	private DocumentChange find(DocumentChange node, String text) {
		// Searches depth-first in child order. A child that matches by name wins before its own
		// children are searched. Only leaves are matched by value; containers are matched only by
		// name.
		for (DocumentChange child : node.getChildren()) {
			boolean leaf = !(child instanceof DocumentNode);
			if (String.valueOf(child.getName()).toLowerCase(Locale.ROOT).contains(text)
					|| leaf && ValueParser.text(child.getValue()).toLowerCase(Locale.ROOT).contains(text)) {
				return child;
			}
			DocumentChange hit = leaf ? null : find(child, text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	@Override
	public void selectionChanged() {
	}
}
