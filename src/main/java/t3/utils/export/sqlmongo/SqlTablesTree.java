/*
 * Filterable SWT tree that lists tables grouped as connection, then table type, then schema, then
 * table name. buildRoots runs every TableInfo through the adder from createAdder, which finds or
 * creates each folder level before adding the table leaf. loadTables fetches a connection's table
 * names asynchronously and then, on the UI thread, either sets them as items or reports the error.
 * createTree sets up a single Table Name column that fills the width and shows each element's
 * label.
 */
package t3.utils.export.sqlmongo;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlConnection;
import app.veltavio.TableInfo;
import app.utils.LazyMap;
import app.utils.OperatingSystem;
import t3.utils.gui.FilterableTree;
import t3.utils.gui.TreeElement;
import t3.utils.gui.dialogs.DialogUtils;

public class SqlTablesTree extends FilterableTree {

    /**
     * The pending table load; each loadTables call cancels the previous one and stores the new one
     * here.
     */
    private CompletableFuture tablesFuture;
    private CompletableFuture detailsFuture = null;

    public SqlTablesTree(Composite parent) {
        super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, "Click here to filter SQL Tables");
    }

    /**
     * A null or empty schema name shows as "(...)", so the schema folder level is always present.
     */
    protected String schemaLabel(TableInfo item) {
        String name = Strings.nullToEmpty(item.getSchemaName());
        return name.isEmpty() ? "(...)" : name;
    }

    /**
     * A null or empty type shows as "(unknown)", for the same reason.
     */
    protected String typeLabel(TableInfo item) {
        String name = Strings.nullToEmpty(item.getType());
        return name.isEmpty() ? "(unknown)" : name;
    }

    @Override
    protected TreeElement[] buildRoots(List items) {

        // Builds a root element from a connection, labelled with its connection profile's name.
        LazyMap<SqlConnection, TreeElement> rootMap = new LazyMap<>(
                conn -> new TreeElement( conn, null, conn.getConnectionProfile().getName() ));

        // The type label gives the upper folder level and the schema label the lower one, so type
        // folders sit above schema folders.
        Consumer<TableInfo> adder = createAdder(
                i -> rootMap.get(i.getConnection()),
                this::schemaLabel, this::typeLabel);

        items.forEach(adder);

        return rootMap.values().toArray(new TreeElement[rootMap.size()]);
    }

    /**
     * Returns a consumer that places one table under its connection root, type folder and schema
     * folder.
     */
    private Consumer<TableInfo> createAdder(
            Function<TableInfo,TreeElement> makeRoot,
            Function<TableInfo,String> schemaLabelOf,
            Function<TableInfo,String> typeLabelOf) {
        return item -> {

            TreeElement parent = makeRoot.apply(item);

            String schema = schemaLabelOf.apply(item);
            String type = typeLabelOf.apply(item);

            // With the labels above, type and schema are never empty, so both folder levels are
            // always created.
            if (!type.isEmpty()) {
                TreeElement typeParent = parent;
                // An existing folder with that label is reused, so tables of the same type share
                // one folder. typeParent is an effectively final copy the lambda needs, because
                // parent is reassigned.
                parent = parent.findChild(type).orElseGet(() -> typeParent.addChild(type, type, type));
            }

            if (!schema.isEmpty()) {
                TreeElement schemaParent = parent;
                // Tables in TABLE / dbo under one connection end up as root > TABLE > dbo > table
                // name.
                parent = parent.findChild(schema).orElseGet(() -> schemaParent.addChild(schema, schema, schema));
            }

            // The leaf holds the TableInfo itself, while folders hold their label string.
            parent.addChild(item, item.getName(), item.getName());
        };
    }

    @Override
    protected void createTree(Composite parent, int style) {

        tree = new Tree(parent, style);
        tree.setHeaderVisible(true);
        if (OperatingSystem.isWindows())
            tree.setLinesVisible(false);
        else
            tree.setLinesVisible(true);



        TreeColumn trclmnTable = new TreeColumn(tree, SWT.NONE);
        trclmnTable.setText("Table Name");

        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // With a single column, weight 100 gives it the full width; the layout takes effect once
        // it is set on parent at the end.
        treeColumnLayout.setColumnData(trclmnTable, new ColumnWeightData(100));

        treeViewer = new TreeViewer(tree);
        TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewer, trclmnTable);
        treeViewerColumn.setLabelProvider(new TableLabelProvider(this));

        parent.setLayout(treeColumnLayout);

    }

    /**
     * Load the tables from SQL server into this tree,
     * cancelling any previous load operation if it has not completed.
     * Update the GUI with result of the operation when done.
     * @param conn A SQL db connection.
     * @return a CompletableFuture representing the table loading operation.
     */
    public CompletableFuture loadTables(SqlConnection conn) {
        if (null != tablesFuture) {
            tablesFuture.cancel(true);
            tablesFuture = null;
        }

        // The handler runs on whichever thread completes the table-names future, so it uses
        // syncExec to reach the tree. It returns early if the tree was disposed in the meantime.
        tablesFuture = conn.getTableNamesFuture().whenComplete(( tables, ex ) -> getDisplay().syncExec(() -> {
            if (tree.isDisposed())
                return;

            // A non-null list means success; otherwise ex holds the cause.
            if (null != tables) {
                setItems(tables);
            } else if (!(ex instanceof CancellationException)) {
                Logger.warn(ex);
                DialogUtils.showError(getShell(),
                        "SQL Server", "Error getting tables from SQL Server", ex);
            } else {
                setItems(Collections.emptyList());
            }
        }));

        return tablesFuture;
    }

    /**
     * Uses the same cancel-and-replace pattern as loadTables but attaches no UI handler; the
     * caller handles the table's schema future.
     */
    public CompletableFuture loadDetails(TableInfo table) {
        if (null != detailsFuture) {
            detailsFuture.cancel(true);
            detailsFuture = null;
        }

        detailsFuture = table.getTableSchemaFuture();

        return detailsFuture;
    }

    public Tree getTree() {
        return tree;
    }
}
