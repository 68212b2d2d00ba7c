/*
 * Exercises the SQL source page of the export wizard end to end against both test servers, MariaDB
 * for MYSQL and PostgreSQL. For each format the test adds a profile in the connection manager
 * window that the page's link opens. It then connects through a password prompt, waits for the
 * table tree, selects "orders" and filters by name. items and item search the tree depth-first by
 * exact label. Modal windows are answered by SwtDriver.onShell handlers registered before the call
 * that opens them.
 */
package t3.utils.export.sqlmongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.veltavio.connman.SwtDriver.find;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import app.veltavio.TableInfo;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.properties.PropertyStore;
import t3.veltavio.connman.ConnectionProfileDto;
import t3.veltavio.connman.SqlTestHosts;
import t3.veltavio.connman.SwtDriver;

class SqlTableExportPageTest {

    @TempDir
    Path dir;

    /**
     * Adds each item before its children, so the list is in pre-order; the list passed in is
     * filled and returned.
     */
    private static List<TreeItem> items(TreeItem[] level, List<TreeItem> all) {
        for (TreeItem item : level) {
            all.add(item);
            items(item.getItems(), all);
        }
        return all;
    }

    /**
     * Gives null when no item, at any depth, has exactly this text.
     */
    private static TreeItem item(Tree tree, String text) {
        return items(tree.getItems(), new ArrayList<>()).stream().filter(i -> i.getText().equals(text)).findFirst().orElse(null);
    }

    @Test
    void connectLinkOpensTheManagerAndThePageListsAndFiltersTables() throws Exception {
        for (SqlFormat format : Arrays.asList(SqlFormat.MYSQL, SqlFormat.POSTGRES)) {
            SqlTestHosts.createTables(format);
            // A store file per format keeps the profiles of the two loop passes apart.
            SqlConnectionStore node = new SqlConnectionStore(dir.resolve(format + ".xml"));
            ConnectionProfileDto given = SqlTestHosts.profile(format);

            Display display = Display.getDefault();
            Shell shell = new Shell(display);
            SqlTableExportPage page = new SqlTableExportPage("Source", node, PropertyStore.open(100000, dir.resolve("w").toFile()));
            page.createControl(shell);
            // No connection exists and nothing is selected yet, so the page cannot finish.
            assertFalse(page.canFinish());

            // The profile is added in the manager window, and its password asked for on connect.
            SwtDriver.onShell(display, "SQL Connection Manager", window -> {
                SwtDriver.onShell(display, "SQL Connection", editor -> {
                    // Relies on the combo listing the formats in SqlFormat order.
                    find(editor, Combo.class, c -> true).select(format.ordinal());
                    List<Text> texts = SwtDriver.findAll(editor, Text.class);
                    texts.get(0).setText(given.getName());
                    // The first entry has the form host:port.
                    texts.get(1).setText(String.valueOf(given.getEntries().get(0)));
                    texts.get(2).setText(given.getDatabase());
                    texts.get(4).setText(given.getUserName());
                    SwtDriver.press(editor, "OK");
                });
                SwtDriver.press(window, "&New");
                SwtDriver.onShell(display, "Password", prompt -> {
                    find(prompt, Text.class, t -> true).setText(given.getPassword());
                    SwtDriver.press(prompt, "OK");
                });
                SwtDriver.press(window, "&Connect");
            });
            // Clicking the link opens the manager; the handlers queued above run while it is
            // modal.
            find(shell, Link.class, l -> true).notifyListeners(SWT.Selection, new Event());

            // MySQL lists database, type, table; PostgreSQL schema, type, table. All expand once loaded.
            Tree tree = find(shell, Tree.class, t -> true);
            SwtDriver.waitFor(display, () -> item(tree, "orders") != null);
            // The top level depends on the server: the database name under MySQL, the schema
            // "public" under PostgreSQL.
            assertTrue(item(tree, format.isMySQL() ? "sqltest" : "public") != null);
            assertEquals("Please select a table", page.getValidationMessage());
            // Tree.setSelection raises no event, so the Selection event is sent by hand for the
            // page to pick up the table.
            tree.setSelection(item(tree, "orders"));
            tree.notifyListeners(SWT.Selection, new Event());
            assertTrue(page.canFinish());
            assertEquals("orders", ((TableInfo) page.getSourceNode().getData()).getName());

            // The filter text "custom" keeps "customers" and hides "orders".
            find(shell, Text.class, t -> true).setText("custom");
            SwtDriver.waitFor(display, () -> item(tree, "orders") == null);
            assertTrue(item(tree, "customers") != null);
            ((SqlConnection) page.getSource()).close();
            // A new store on the same file lists the profile, showing that adding it in the
            // manager wrote it to disk.
            assertEquals(given.getDisplayName(true), new SqlConnectionStore(dir.resolve(format + ".xml")).getInput().get(0).toString());
            shell.dispose();
        }
    }
}
