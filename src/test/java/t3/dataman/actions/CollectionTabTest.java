/*
 * Drives the real SWT main window against a MongoStandIn server. It seeds three order documents,
 * opens the collection from the connection tree's context menu, then fires menu-bar items and
 * checks their effect both in the tab and in the stored documents. All steps share one window, tab
 * and collection, so each relies on earlier ones. For example, document 1 loses sku and qty before
 * the copy step. Prompts are replaced with lambdas so no dialog waits for input.
 */
package t3.dataman.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connectiontree.Collection;
import t3.utils.connectiontree.Database;
import t3.veltavio.connman.SwtDriver;

/** The main window opens a collection from its tree, and its menus act on the documents tab. */
class CollectionTabTest {

	@Test
	void treeOpensTheTabAndTheMainMenusActOnIt() throws Exception {
		// The data folder is pointed at a fresh temporary directory before the window is built.
		System.setProperty(AppState.DATA_DIR_PROPERTY, Files.createTempDirectory("docs").toString());
		MongoServer server = MongoStandIn.start(0);
		Display display = Display.getDefault();
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			DBCollection orders = client.getDB("shop").getCollection("orders");
			for (int i = 1; i <= 3; i++) {
				// Seeds ids 1 to 3, each with sku "s"+id and qty equal to its id.
				orders.insert(new BasicDBObject("_id", i).append("sku", "s" + i).append("qty", i));
			}
			Database shop = SwtDriver.mainWindowWithDatabase(display, server.getLocalAddress().getPort(), "shop");
			ActionHost host = ActionHost.getCurrent();
			Collection node = shop.getCollection("orders");
			host.getConnectionTree().getTreeView().setSelection(new StructuredSelection(node), true);
			host.open();
			// The tree must have focus before its context menu is used, so the test waits for the
			// focus to take effect instead of assuming it.
			host.getShell().forceActive();
			host.getConnectionTree().getTree().forceFocus();
			SwtDriver.waitFor(display, host.getConnectionTree()::hasFocus);
			click(host.getConnectionTree().getTree().getMenu(), "&Open");

			CollectionEditor tab = (CollectionEditor) host.getDocumentEditor(host.dataManView.panel);
			assertEquals(3, tab.getDocuments().size());
			tab.getTreePanel().selectNode(tab.getDocuments().get(0).getChange("sku"));
			// The prompt sets the new field name to "code" and returns true, which stands for the
			// dialog being confirmed.
			tab.setPrompt((shell, title, f) -> {
				f.name = "code";
				return true;
			});
			click(menu(host, "Element"), "&Rename Element");
			assertEquals("s1", orders.findOne(new BasicDBObject("_id", 1)).get("code"));

			tab.getTreePanel().selectNode(tab.getDocuments().get(0).getChange("qty"));
			click(menu(host, "Document"), "Re&move Field");
			assertFalse(orders.findOne(new BasicDBObject("_id", 1)).containsField("qty"));

			tab.getTreePanel().setFocus();
			// Focus must leave the connection tree before the Edit menu is used on the tab's
			// selection.
			SwtDriver.waitFor(display, () -> !host.getConnectionTree().hasFocus());
			// Index 1 is _id 2, so the copied JSON carries sku s2.
			tab.getTreePanel().selectNode(tab.getDocuments().get(1));
			click(menu(host, "Edit"), "Copy &Document");
			Clipboard clipboard = new Clipboard(display);
			assertEquals("s2", BasicDBObject.parse((String) clipboard.getContents(TextTransfer.getInstance())).get("sku"));
			clipboard.dispose();

			// Clear Filter empties the tab's filter and sort and shows every document again
			Text[] bar = SwtDriver.findAll(tab, Text.class).toArray(new Text[0]);
			bar[0].setText("{_id: 3}");
			bar[2].setText("{_id: -1}");
			tab.runQuery();
			click(menu(host, "Document"), "&Clear Filter");
			assertEquals(3, tab.getDocuments().size());
			assertEquals("", bar[0].getText() + bar[2].getText());

			// Start Editing opens the value's cell editor; Apply Edit stores what is typed, Cancel Editing drops it
			for (String item : new String[] { "&Apply Edit", "Cancel &Editing" }) {
				tab.getTreePanel().selectNode(tab.getDocuments().get(1).getChange("sku"));
				click(menu(host, "Edit"), "&Start Editing");
				assertTrue(tab.isEditing());
				// The visible Text inside the tree is the open cell editor.
				SwtDriver.find(tab.getTreePanel().getTree(), Text.class, Text::isVisible).setText(item);
				click(menu(host, "Edit"), item);
				assertFalse(tab.isEditing());
			}
			assertEquals("&Apply Edit", orders.findOne(new BasicDBObject("_id", 2)).get("sku"));
			int[] traversal = new int[1];
			// Records the detail of the next Traverse event, which Previous Field is expected to
			// send as TRAVERSE_PAGE_PREVIOUS.
			tab.addListener(SWT.Traverse, e -> traversal[0] = e.detail);
			click(menu(host, "Element"), "Previous &Field");
			assertEquals(SWT.TRAVERSE_PAGE_PREVIOUS, traversal[0]);

			// a malformed Insert Document is reported in the status line and inserts nothing
			tab.setPrompt((shell, title, f) -> {
				// Truncated JSON that cannot parse. The insert must fail, with the message in the
				// status line and the stored count still 3.
				f.text = "{\"name\": ";
				return true;
			});
			click(menu(host, "Document"), "&Insert Document");
			assertTrue(tab.getMessage().startsWith("Insert failed: "), tab.getMessage());
			assertEquals(3, orders.count());

			// setSelection on a button fires no Selection event, so the event is sent by hand to
			// run the toggle handler.
			host.dataManView.jsonButton.setSelection(true);
			host.dataManView.jsonButton.notifyListeners(SWT.Selection, new Event());
			assertTrue(tab.isJsonMode());
			host.getShell().dispose();
		} finally {
			server.shutdownNow();
		}
	}

	private static Menu menu(ActionHost host, String name) {
		// Matches the menu-bar label with mnemonic ampersands removed. get() throws if no item
		// matches.
		return Arrays.stream(host.getShell().getMenuBar().getItems()).filter(i -> i.getText().replace("&", "").equals(name))
				.findFirst().get().getMenu();
	}

	private static void click(Menu menu, String text) {
		// Sending Show first lets the menu's show listeners update items before enablement is
		// checked. Labels are matched by prefix, so any text after the given label is ignored.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem item = Arrays.stream(menu.getItems()).filter(i -> i.getText().startsWith(text)).findFirst().get();
		assertTrue(item.isEnabled(), text);
		item.notifyListeners(SWT.Selection, new Event());
	}
}
