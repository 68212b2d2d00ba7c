package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.actions.CollectionEditor;
import t3.dataman.actions.EditorPane;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/** The collection tab against an in-process stand-in server holding five documents. */
class CollectionViewTest {

	static MongoServer server;
	static MongoClient client;
	static Display display;
	static Shell shell;
	static EditorPane pane;
	static DBCollection things;
	/**
	 * Editor and its tree are replaced in every open() call; the static fields live for the whole
	 * class.
	 */
	CollectionEditor view;
	Tree tree;
	/**
	 * Queue of prompt answers; each array holds name, type name and value text.
	 */
	final Deque<String[]> answers = new ArrayDeque<>();

	@BeforeAll
	static void start() throws Exception {
		// Points app.data.dir at a fresh temporary directory before the server, client or any view
		// is created.
		System.setProperty("app.data.dir", Files.createTempDirectory("docs").toString());
		// The server is started with port 0, and the port actually bound is then read back from
		// its local address for the client.
		server = MongoStandIn.start(0);
		client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
		things = client.getDB("db").getCollection("things");
		display = Display.getDefault();
		shell = new Shell(display);
		pane = new EditorPane(shell);
	}

	@AfterAll
	static void stop() {
		shell.dispose();
		client.close();
		server.shutdownNow();
	}

	@BeforeEach
	void open() {
		// Dropping first makes every test see exactly the five documents with _id 1 to 5, names
		// doc1 to doc5, n equal to the id, tags ["x"] and sub {k: "v"}.
		things.drop();
		for (int i = 1; i <= 5; i++) {
			things.insert(new BasicDBObject("_id", i).append("name", "doc" + i).append("n", i)
					.append("tags", Arrays.asList("x")).append("sub", new BasicDBObject("k", "v")));
		}
		view = CollectionEditor.open(pane, new MongoConnection(new ConnectionConfig(), client, null), "db", "things");
		tree = view.treeView.getTree();
		// each prompt takes the next answer: name, type, value (null keeps what is asked)
		view.setPrompt((s, title, f) -> {
			String[] a = answers.pop();
			f.name = a[0] != null ? a[0] : f.name;
			f.type = a[1] != null ? FieldType.valueOf(a[1]) : f.type;
			f.text = a[2] != null ? a[2] : f.text;
			return true;
		});
	}

	/**
	 * Reads the document with this _id directly from the server, bypassing the view; null once it
	 * is deleted.
	 */
	DBObject stored(int id) {
		return things.findOne(new BasicDBObject("_id", id));
	}

	/**
	 * Selects a document by its index in the view, or with a dotted path such as "tags.0" one of
	 * its fields, and returns that node.
	 */
	DocumentChange node(int index, String path) {
		Document doc = view.getDocuments().get(index);
		DocumentChange node = path == null ? doc : doc.getChange(path);
		view.treeView.selectNode(node);
		return node;
	}

	/**
	 * Sends a KeyDown event straight to the tree's listeners; stateMask carries modifiers such as
	 * SWT.MOD1 or SWT.SHIFT.
	 */
	void key(int keyCode, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		e.doit = true;
		tree.notifyListeners(SWT.KeyDown, e);
	}

	/**
	 * Fires Show first because the items on offer depend on the current selection; returns the
	 * first item whose text, mnemonic ampersand included, starts with the prefix, or null.
	 */
	MenuItem menuItem(String text) {
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		return Arrays.stream(tree.getMenu().getItems()).filter(i -> i.getText().startsWith(text)).findFirst().orElse(null);
	}

	void click(String text) {
		menuItem(text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The clipboard is disposed in finally so every read frees its native handle.
	 */
	String clipboard() {
		Clipboard cb = new Clipboard(display);
		try {
			return (String) cb.getContents(TextTransfer.getInstance());
		} finally {
			cb.dispose();
		}
	}

	@Test
	void opensTheCollectionInATab() {
		assertEquals(view, pane.currentControl());
		assertEquals(5, tree.getItemCount());
		assertTrue(view.getMessage().startsWith("Documents 1 to 5 of 5,"), view.getMessage());
	}

	@Test
	void filterSortSkipAndLimitChangeThePage() {
		((CollectionView) view).filterText.setText("{n: {$gt: 1}}");
		((CollectionView) view).sortText.setText("{n: -1}");
		((CollectionView) view).skipText.setText("1");
		((CollectionView) view).limitText.setText("2");
		((CollectionView) view).filterText.notifyListeners(SWT.DefaultSelection, new Event());
		// Filter n > 1 matches ids 2 to 5, sorting on n descending gives 5, 4, 3, 2, skipping 1
		// leaves 4, 3, 2 and the limit of 2 keeps 4 and 3.
		assertEquals(2, tree.getItemCount());
		assertEquals(4, view.getDocuments().get(0).getId());
		assertEquals(3, view.getDocuments().get(1).getId());
		// The total counts every match of the filter, four here, regardless of skip and limit.
		assertEquals(4, view.getQueryContext().getTotalCount());

		((CollectionView) view).filterText.setText("{n: ");
		// An unparsable filter makes runQuery return false and leaves the previous two rows shown.
		assertFalse(view.runQuery());
		assertTrue(view.getMessage().startsWith("Invalid filter"), view.getMessage());
		assertEquals(2, tree.getItemCount());
	}

	@Test
	void switchesBetweenTreeAndJson() {
		view.setViewMode(ViewMode.JSON);
		assertTrue(view.isJsonMode());
		assertTrue(view.getJsonText().contains("\"doc5\""), view.getJsonText());
		view.showView();
		assertTrue(view.isTreeMode());
	}

	@Test
	void editsValueAndTypeWithCtrlE() {
		// First edit turns n of document 1 into the string "seven"; the second asks for an int
		// from "eight", which cannot be parsed, so the stored value stays "seven".
		node(0, "n");
		answers.push(new String[] { null, "STRING", "seven" });
		key('e', SWT.MOD1);
		assertEquals("seven", stored(1).get("n"));
		node(0, "n");
		answers.push(new String[] { null, "NUMBER_INT", "eight" });
		key('e', SWT.MOD1);
		assertEquals("seven", stored(1).get("n"));
		assertTrue(view.getMessage().startsWith("Invalid value"), view.getMessage());
	}

	@Test
	void editsInPlaceKeepingTheType() {
		// Writes 42 as an int into n of the document at index 1, which has _id 2.
		view.treeView.setNodeValue(node(1, "n"), FieldType.NUMBER_INT, 42);
		assertEquals(42, stored(2).get("n"));
	}

	@Test
	void addsRenamesAndRemovesFields() {
		// Shift+F2 on the sub document adds a field inside it; the NUMBER_LONG type makes the
		// stored 9 a Long.
		node(0, "sub");
		answers.push(new String[] { "added", "NUMBER_LONG", "9" });
		key(SWT.F2, SWT.SHIFT);
		assertEquals(9L, ((DBObject) stored(1).get("sub")).get("added"));

		node(0, "name");
		// F3 renames name to title and keeps its value doc1.
		answers.push(new String[] { "title", null, null });
		key(SWT.F3, 0);
		assertEquals("doc1", stored(1).get("title"));

		node(0, "title");
		click("&Remove Field");
		assertFalse(stored(1).containsField("title"));
	}

	@Test
	void addsAndRemovesArrayElements() {
		// Index 2 is the document with _id 3; selecting its array switches the view to adding
		// elements, and the new element is appended after "x".
		node(2, "tags");
		assertTrue(view.isAddElementMode());
		answers.push(new String[] { null, "STRING", "z" });
		click("&Add Element");
		assertEquals(Arrays.asList("x", "z"), stored(3).get("tags"));

		node(2, "tags.0");
		// Del on element 0 removes "x", leaving ["z"].
		key(SWT.DEL, 0);
		assertEquals(Arrays.asList("z"), stored(3).get("tags"));
	}

	@Test
	void insertsDuplicatesAndDeletesDocuments() {
		// The value text of the prompt is parsed as the whole new document.
		answers.push(new String[] { null, null, "{_id: 9, name: 'new'}" });
		view.insertItem();
		assertEquals("new", stored(9).get("name"));

		node(0, null);
		// MOD1+d duplicates document 1, so two stored documents are named doc1.
		key('d', SWT.MOD1);
		assertEquals(2, things.count(new BasicDBObject("name", "doc1")));

		node(1, null);
		key(SWT.DEL, SWT.SHIFT);
		assertNull(stored(2));
		// Five originals plus the inserted one and the duplicate, minus the deleted _id 2, give 6.
		assertEquals(6, things.count());
	}

	@Test
	void copiesToTheClipboardAndPastesADocumentBack() {
		node(0, "name");
		// MOD1+c copies the bare value, copy(VALUE) the JSON form with quotes, and Copy Field a
		// JSON object holding the field.
		key('c', SWT.MOD1);
		assertEquals("doc1", clipboard());
		view.copy(CopyKind.VALUE);
		assertEquals("\"doc1\"", clipboard());
		click("Copy &Field");
		assertEquals("doc1", BasicDBObject.parse(clipboard()).get("name"));

		node(4, null);
		// MOD1+Shift+c copies the whole document with _id 5 before it is removed from the server,
		// so the paste can reinsert it.
		key('c', SWT.MOD1 | SWT.SHIFT);
		things.remove(new BasicDBObject("_id", 5));
		view.paste();
		assertEquals(stored(5).get("name"), "doc5");
		assertEquals(5, tree.getItemCount());
		// The same document is pasted again while _id 5 is stored again, and the view reports the
		// paste as failed.
		view.paste();
		assertTrue(view.getMessage().startsWith("Paste failed"), view.getMessage());
	}

	@Test
	void keysAndMenusFollowTheSelection() {
		node(0, "name");
		// A field selection offers Rename Field but not Delete Document, a document selection the
		// reverse, and a plain collection tab never offers the compare-only copy to target.
		assertTrue(menuItem("Re&name Field") != null && menuItem("&Delete Document") == null);
		node(0, null);
		assertTrue(menuItem("&Delete Document") != null && menuItem("&Remove Field") == null);
		assertEquals(null, menuItem("Copy Document &to Target"));
		tree.deselectAll();
		ContextMenuState state = view.getContextMenuState();
		assertFalse(state.isSingleSelection() || state.canEdit());
	}

	@Test
	void refreshKeepsAVisibleRootRow() {
		// Once the results node is visible and set as the root, the refresh shows that single root
		// row instead of one row per document.
		view.getQueryContext().getResults().setVisible(true);
		view.treeView.setRoot(view.getQueryContext().getResults());
		view.treeView.refreshInput(false);
		assertEquals(1, tree.getItemCount());
	}
}
