/*
 * Drives the columns page of the SQL export wizard against the PostgreSQL test table "orders" on a
 * live Display. Each test builds the page through open. open subclasses the page so the selected
 * table comes from a supplier, wraps it in a bare wizard and calls refresh. The first test checks
 * the column list, the JSON preview and how unchecking a column changes both. The second swaps
 * getTableSchemaFuture through a proxy, so the test decides when each column read ends.
 */
package t3.utils.export.sqlmongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static t3.veltavio.connman.SwtDriver.find;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.export.DataSourceNode;
import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import app.veltavio.TableInfo;
import t3.veltavio.schema.SqlSchema;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.properties.PropertyStore;
import t3.veltavio.connman.SqlTestHosts;
import t3.veltavio.connman.SwtDriver;

class SchemaExplorerPanelTest {

    @TempDir
    Path dir;

    @Test
    void showsTheColumnsAndPreviewsTheFirstRowsAsJson() throws Exception {
        SqlTestHosts.createTables(SqlFormat.POSTGRES);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (SqlConnection connection = new SqlConnectionStore(dir.resolve("p.xml")).connect(SqlTestHosts.profile(SqlFormat.POSTGRES), null)) {
            // Finds the "orders" table by name; get fails the test when the server has no such
            // table.
            TableInfo orders = connection.getTableNames().stream().filter(t -> t.getName().equals("orders")).findFirst().get();
            DataSourceNode selected = DataSourceNode.forTable(orders);
            SchemaExplorerPanel panel = open(shell, () -> selected);

            // The page holds one Table and one StyledText, so the first of each in a depth-first
            // search is the one wanted.
            Table table = find(shell, Table.class, t -> true);
            StyledText preview = find(shell, StyledText.class, t -> true);
            // The preview fills in the background; waiting for "lamp", the item value of row 1,
            // means the rows have been converted.
            SwtDriver.waitFor(display, () -> preview.getText().contains("lamp"));
            // Nine rows, one per column that SqlTestHosts.createTables makes; row 1 is the second
            // column, item.
            assertEquals(9, table.getItemCount());
            assertEquals("item", table.getItem(1).getText(0));
            assertEquals("Autodetect", table.getItem(1).getText(3));

            // setChecked fires no event, so the Selection event with detail CHECK that a click on
            // the box would send is raised by hand.
            table.getItem(1).setChecked(false);
            Event uncheck = new Event();
            uncheck.detail = SWT.CHECK;
            uncheck.item = table.getItem(1);
            table.notifyListeners(SWT.Selection, uncheck);
            // With item unchecked, the preview keeps the city "Oslo" but loses "lamp", and the
            // built schema has 9 - 1 = 8 columns.
            SwtDriver.waitFor(display, () -> preview.getText().contains("Oslo") && !preview.getText().contains("lamp"));
            assertEquals(8, panel.buildSelectedSchema().getColumnCount());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aSchemaThatLoadsAfterAnotherTableWasSelectedIsNotShown() throws Exception {
        SqlTestHosts.createTables(SqlFormat.POSTGRES);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (SqlConnection connection = new SqlConnectionStore(dir.resolve("p.xml")).connect(SqlTestHosts.profile(SqlFormat.POSTGRES), null)) {
            TableInfo orders = connection.getTableNames().stream().filter(t -> t.getName().equals("orders")).findFirst().get();
            // Two nodes of the same table; their column reads end only when the test completes them.
            CompletableFuture<SqlSchema> first = new CompletableFuture<>();
            CompletableFuture<SqlSchema> second = new CompletableFuture<>();
            // The supplier reads this reference, so set() below changes what the page takes as
            // selected.
            AtomicReference<DataSourceNode> selected = new AtomicReference<>(DataSourceNode.forTable(withSchemaFuture(orders, first)));
            SchemaExplorerPanel panel = open(shell, selected::get);

            // The first read ends before the UI thread has shown it, and then the other node is selected.
            first.complete(orders.getTableSchema());
            selected.set(DataSourceNode.forTable(withSchemaFuture(orders, second)));
            panel.refresh();
            // Dispatches every pending event, including the queued result of the first read, and
            // stops once none is left; the second read never ends.
            while (display.readAndDispatch()) {
            }
            // No rows means the page dropped the first result because its node was no longer the
            // selected one.
            assertEquals(0, find(shell, Table.class, t -> true).getItemCount());
        } finally {
            shell.dispose();
        }
    }

    /** The columns page in a wizard on the shell, showing the table the supplier gives. */
    private SchemaExplorerPanel open(Shell shell, Supplier<DataSourceNode> selected) {
        // The anonymous subclass makes getSelectedTable ask the supplier on each call, so a test
        // can change the selection between refreshes.
        SchemaExplorerPanel panel = new SchemaExplorerPanel("Columns", PropertyStore.open(100000, dir.resolve("w").toFile())) {
            @Override
            protected DataSourceNode getSelectedTable() {
                return selected.get();
            }
        };
        Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        };
        // The container is set before addPage, because JFace addPage gives the page this wizard
        // and the page reaches its shell through the wizard's container.
        wizard.setContainer(SwtDriver.wizardContainer(shell));
        wizard.addPage(panel);
        // createControl builds the widgets directly on the shell, then refresh starts loading the
        // selected table.
        panel.createControl(shell);
        panel.refresh();
        return panel;
    }

    /**
     * A TableInfo proxy that answers getTableSchemaFuture with the given future and passes every
     * other call to the real table, so the column read ends only when the test completes the
     * future.
     */
    private static TableInfo withSchemaFuture(TableInfo table, CompletableFuture<SqlSchema> future) {
        return (TableInfo) Proxy.newProxyInstance(TableInfo.class.getClassLoader(), new Class<?>[] {TableInfo.class},
                (proxy, method, args) -> method.getName().equals("getTableSchemaFuture") ? future : method.invoke(table, args));
    }
}
