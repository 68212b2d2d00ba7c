package t3.dataman.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connectiontree.Database;
import t3.utils.jobs.Job;
import t3.veltavio.connman.SwtDriver;

/** The main window's Export acts on the documents tab: here its selected document goes to a JSON file. */
class ExportActionTest {

	@Test
	void exportsTheSelectedDocumentOfTheTab() throws Exception {
		// Points the program's data directory at a new temporary directory, so the state this run
		// writes goes there.
		System.setProperty(AppState.DATA_DIR_PROPERTY, Files.createTempDirectory("export").toString());
		Path file = Files.createTempDirectory("exported").resolve("selection.json");
		MongoServer server = MongoStandIn.start(0);
		Display display = Display.getDefault();
		try (MongoClient client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort())) {
			// Inserts _id 1 to 3 with sku "s1" to "s3", so the second document carries the "s2"
			// that the last assertion expects.
			for (int i = 1; i <= 3; i++) {
				client.getDB("shop").getCollection("orders").insert(new BasicDBObject("_id", i).append("sku", "s" + i));
			}
			Database shop = SwtDriver.mainWindowWithDatabase(display, server.getLocalAddress().getPort(), "shop");
			ActionHost host = ActionHost.getCurrent();
			host.getConnectionTree().getTreeView().setSelection(new StructuredSelection(shop.getCollection("orders")), true);
			host.open();
			host.getConnectionTree().runSelected();
			CollectionEditor tab = (CollectionEditor) host.getDocumentEditor(host.dataManView.panel);
			// Index 1 of the tab's documents is the second one, which the assertion below expects
			// to have sku "s2".
			tab.getTreePanel().selectNode(tab.getDocuments().get(1));
			tab.setFocus();

			SwtDriver.onShell(display, "Export", s -> {
				press(SwtDriver.find(s, Button.class, b -> b.getText().equals("JSON - mongoexport")));
				// The scope combo is found by the item it offers rather than by position, and the
				// same index is then selected.
				Combo scope = SwtDriver.find(s, Combo.class, c -> c.indexOf("The selected documents") >= 0);
				scope.select(scope.indexOf("The selected documents"));
				press(scope);
				SwtDriver.press(s, IDialogConstants.NEXT_LABEL);
				// Both options are unticked so the file holds bare documents, one per line, which
				// the single-line assertion relies on; the listeners are notified by hand because
				// setSelection alone does not fire them.
				for (String option : new String[] { "Export as a JSON array", "Put commas" }) {
					Button check = SwtDriver.find(s, Button.class, b -> b.isVisible() && b.getText().startsWith(option));
					check.setSelection(false);
					check.notifyListeners(SWT.Selection, new Event());
				}
				SwtDriver.press(s, IDialogConstants.NEXT_LABEL);
				// Read-only fields on this page are skipped, so the first visible editable text
				// box is taken as the target path.
				SwtDriver.find(s, Text.class, t -> t.isVisible() && (t.getStyle() & SWT.READ_ONLY) == 0).setText(file.toString());
				SwtDriver.press(s, IDialogConstants.NEXT_LABEL);
				SwtDriver.press(s, "Start Export");
			});
			SwtDriver.onShell(display, "Export Selection To File", Shell::close);
			// Finds the toolbar that has an item labelled Export and presses that item, which
			// opens the wizard handled above.
			press(Arrays.stream(SwtDriver.find(host.getShell(), ToolBar.class, b -> Arrays.stream(b.getItems()).anyMatch(i -> "Export".equals(i.getText())))
					.getItems()).filter(i -> "Export".equals(i.getText())).findFirst().get());
			// The export runs as a job; the file is read only after the first job reports done,
			// since it may still be written until then.
			Job job = host.jobs.getJobs().get(0);
			SwtDriver.waitFor(display, job::isDone);
			List<String> lines = Files.readAllLines(file);
			assertEquals(1, lines.size());
			assertEquals("s2", org.bson.Document.parse(lines.get(0)).get("sku"));
			host.getShell().dispose();
		} finally {
			server.shutdownNow();
		}
	}

	/**
	 * Sets a Button's selection before notifying, so listeners that read getSelection see it as
	 * pressed; other widgets only get the event.
	 */
	private static void press(Widget widget) {
		if (widget instanceof Button) ((Button) widget).setSelection(true);
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
