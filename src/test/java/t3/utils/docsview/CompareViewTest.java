package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.actions.ActionHost;
import t3.dataman.actions.EditorPane;
import t3.utils.connectiontree.Database;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.veltavio.connman.SwtDriver;

/** Two collections compared against the stand-in server: 1 equal, 2 different, 3 source only, 4 target only. */
class CompareViewTest {

	static MongoServer server;
	static MongoClient client;
	static Display display;
	static Shell shell;
	static EditorPane pane;
	static DBCollection src, tgt;
	/**
	 * The view opened in open() for each test; the main window test opens its own instance.
	 */
	CompareView view;

	@BeforeAll
	static void start() throws Exception {
		// Points app.data.dir at a fresh temporary directory before the server, client or any view
		// is created.
		System.setProperty("app.data.dir", Files.createTempDirectory("cmp").toString());
		server = MongoStandIn.start(0);
		client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
		src = client.getDB("cmp").getCollection("src");
		tgt = client.getDB("cmp").getCollection("tgt");
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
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
		// Both collections are dropped and refilled so each test sees exactly the data listed for
		// this class.
		src.drop();
		tgt.drop();
		src.insert(doc(1, 1, "x"), doc(2, 2, "x", "y"), doc(3, 3));
		tgt.insert(doc(1, 1, "x"), doc(2, 20, "x"), doc(4, 4));
		// One connection serves both sides, since both collections sit in the same cmp database.
		MongoConnection conn = new MongoConnection(new ConnectionConfig(), client, null);
		view = CompareView.addTab(pane.getTabs(), new CompareView(pane.getTabs(), conn, "cmp", "src", conn, "cmp", "tgt"));
	}

	/**
	 * Builds a test document; called with no tags it stores an empty tags list, so doc(3, 3) is
	 * {_id: 3, a: 3, name: "n", tags: []}.
	 */
	static BasicDBObject doc(int id, int a, String... tags) {
		return new BasicDBObject("_id", id).append("a", a).append("name", "n").append("tags", Arrays.asList(tags));
	}

	/**
	 * The source tree is the left pane and the target tree the right pane.
	 */
	static DocsTreeView tree(CompareView v, boolean source) {
		return (source ? v.getLeftPane() : v.getRightPane()).getTreePanel();
	}

	/** Selects the node (and tells the tree's listeners, as a click does); gives its row's background. */
	static Color select(CompareView v, boolean source, int id, String path) {
		// Looks up the document by its _id; with a null path the document row itself is selected.
		DocsTreeView t = tree(v, source);
		Document d = t.findDocument(id);
		t.selectNode(path == null ? d : d.getChange(path));
		t.getTree().notifyListeners(SWT.Selection, new Event());
		// The background of column 0 of the first selected row is what the colour checks compare.
		return t.getTree().getSelection()[0].getBackground(0);
	}

	static MenuItem menuItem(CompareView v, boolean source, String text) {
		// Show is fired first because the items on offer depend on the current selection; returns
		// null when no item text starts with the prefix.
		Menu menu = tree(v, source).getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith(text)).findFirst().orElse(null);
	}

	static void click(CompareView v, boolean source, String text) {
		menuItem(v, source, text).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void mainWindowOpensTheTwoSelectedCollectionsAndMarksWhatDiffers() throws Exception {
		Database db = SwtDriver.mainWindowWithDatabase(display, server.getLocalAddress().getPort(), "cmp");
		ActionHost host = ActionHost.getCurrent();
		// Both collections are selected together in the connection tree before Compare is picked
		// from its menu.
		host.getConnectionTree().getTreeView().setSelection(new StructuredSelection(Arrays.asList(db.getCollection("src"), db.getCollection("tgt"))), true);
		Menu menu = host.getConnectionTree().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith("Co&mpare")).findFirst().get().notifyListeners(SWT.Selection, new Event());

		CompareView opened = SwtDriver.find(host.getShell(), CompareView.class, c -> true);
		// Ids 1 to 4 make four documents: 2 differs, 3 exists only in the source and 4 only in the
		// target.
		assertEquals("4 documents: 1 differ, 1 only in the source, 1 only in the target", opened.getMessage());
		Color plain = tree(opened, true).getTree().getBackground();
		assertEquals(plain, select(opened, true, 1, null));
		Color different = select(opened, true, 2, null);
		assertNotEquals(plain, different);
		// The differing field a of document 2 and its tags on the target side share the document's
		// colour, while the equal field name keeps the plain background.
		assertEquals(different, select(opened, true, 2, "a"));
		assertEquals(different, select(opened, false, 2, "tags"));
		assertEquals(plain, select(opened, true, 2, "name"));
		// A document present on one side only gets a third colour, used on both sides, here by a
		// field of document 4 in the target.
		Color oneSided = select(opened, true, 3, null);
		assertNotEquals(plain, oneSided);
		assertNotEquals(different, oneSided);
		assertEquals(oneSided, select(opened, false, 4, "a"));
		// The main window is disposed here, since the class teardown only closes the shared shell.
		host.getShell().dispose();
	}

	@Test
	void copyDocumentToTarget() {
		// Picking a field inside document 3 is enough for the whole document to be copied.
		select(view, true, 3, "a");
		click(view, true, "Copy Document &to Target");
		assertEquals(doc(3, 3), tgt.findOne(new BasicDBObject("_id", 3)));
		// After the copy both sides hold document 3, so its target row shows the plain background.
		assertEquals(tree(view, true).getTree().getBackground(), select(view, false, 3, null));
	}

	@Test
	void copyFieldFromTarget() {
		select(view, true, 2, "a");
		// Only field a of document 2 is taken from the target, setting it to 20 while the source
		// tags stay [x, y].
		click(view, true, "Copy Field &from Target");
		assertEquals(doc(2, 20, "x", "y"), src.findOne(new BasicDBObject("_id", 2)));
	}

	@Test
	void copyAdditionalElementsToTarget() {
		// Selecting element 1 of the longer source array copies the elements beyond the target's
		// length, so the target tags [x] become [x, y] while a stays 20.
		select(view, true, 2, "tags.1");
		click(view, true, "Copy Additional Elements &to Target");
		assertEquals(doc(2, 20, "x", "y"), tgt.findOne(new BasicDBObject("_id", 2)));
	}

	@Test
	void copySelectedToTargetByTheButton() {
		DocsTreeView source = tree(view, true);
		// A mixed selection: the whole of document 3 and field a of document 2.
		source.getTreeViewer().setSelection(new StructuredSelection(Arrays.asList(
				source.findDocument(3), source.findDocument(2).getChange("a"))));
		SwtDriver.find(view, Button.class, b -> b.getText().contains("Copy Selected")).notifyListeners(SWT.Selection, new Event());
		assertEquals(doc(3, 3), tgt.findOne(new BasicDBObject("_id", 3)));
		// Document 2 in the target gets a = 2 from the source, and its tags stay [x] because only
		// field a was selected.
		assertEquals(doc(2, 2, "x"), tgt.findOne(new BasicDBObject("_id", 2)));
	}

	@Test
	void refreshDifferenceAndRefreshAllShowOutsideChanges() {
		// The target's document 2 is changed outside the view to equal the source's.
		tgt.save(doc(2, 2, "x", "y"));
		select(view, false, 2, null);
		// Refresh Difference re-reads document 2, after which its source field a is no longer
		// marked as differing.
		click(view, false, "Refre&sh Difference");
		assertEquals(tree(view, true).getTree().getBackground(), select(view, true, 2, "a"));
		src.insert(doc(5, 5));
		click(view, true, "Refresh A&ll");
		assertNotNull(tree(view, true).findDocument(5));
		// After Refresh All, 3 and the new 5 are source only and 4 is target only, with none
		// differing.
		assertEquals("5 documents: 0 differ, 2 only in the source, 1 only in the target", view.getMessage());
	}

	@Test
	void treesStayInStepWhenOneIsScrolledOrSelected() {
		// A small shell makes the expanded trees scroll, so a top item other than the first
		// exists.
		shell.setSize(500, 160);
		shell.open();
		Tree source = tree(view, true).getTree();
		tree(view, true).expandAll();
		tree(view, false).expandAll();
		source.setTopItem(source.getItem(1));
		// Scrollbar Selection event plus draining the event queue lets the target tree follow the
		// source's scroll position.
		source.getVerticalBar().notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch()) {
		}
		// Item 1 among the top-level rows is document 2, so the target tree must have scrolled to
		// its own document 2.
		assertSame(tree(view, false).findDocument(2), tree(view, false).getTree().getTopItem().getData());

		select(view, true, 2, "tags.0");
		// Selecting a node in the source selects the same node, by path, in the target.
		assertSame(tree(view, false).findDocument(2).getChange("tags.0"), tree(view, false).getSelectedNode());
	}

	@Test
	void copyingFromTheOtherSideIsOfferedOnlyWhereItHoldsTheDocument() {
		// Document 4 exists only in the target, so copying it to the source is offered but copying
		// from the source is not.
		select(view, false, 4, null);
		assertNotNull(menuItem(view, false, "Copy Document &to Source"));
		assertNull(menuItem(view, false, "Copy Document &from Source"));
	}
}
