package t3.utils.docsview;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.actions.CollectionEditor;
import t3.dataman.actions.EditorPane;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableItem;
import t3.utils.document.RootDocument;
import t3.utils.properties.PropertyStore;

/** A collection's tab in table mode, against the in-process MongoDB stand-in. */
class TableModeTest {

    /**
     * One temporary directory per class, made the data directory before anything is created.
     */
    @TempDir
    static Path dataDir;
    static MongoServer server;
    static MongoClient client;
    static DBCollection people;
    static Shell shell;
    static EditorPane pane;
    CollectionEditor view;

    @BeforeAll
    static void start() {
        System.setProperty(AppState.DATA_DIR_PROPERTY, dataDir.toString());
        server = MongoStandIn.start(0);
        client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
        people = client.getDB("shop").getCollection("people");
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        pane = new EditorPane(shell);
        // Opening the shell at a fixed size gives the table real column widths and cell bounds,
        // which the click helpers need.
        shell.setSize(1000, 500);
        shell.open();
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    @BeforeEach
    void open() {
        people.drop();
        // Ann has an embedded address and no age, Bob an age and no address, so each document
        // leaves one column empty.
        people.insert(new BasicDBObject("_id", 1).append("name", "Ann").append("address", new BasicDBObject("city", "Oslo").append("zip", "0150")));
        people.insert(new BasicDBObject("_id", 2).append("name", "Bob").append("age", 40));
        view = openTable();
    }

    @AfterEach
    void close() {
        view.close();
    }

    CollectionEditor openTable() {
        CollectionEditor editor = CollectionEditor.open(pane, new MongoConnection(new ConnectionConfig(), client, null), "shop", "people");
        editor.setViewMode(ViewMode.TABLE);
        shell.layout(true, true);
        // Draining pending events lets the table finish building its columns and rows before tests
        // read them.
        while (shell.getDisplay().readAndDispatch()) {
        }
        return editor;
    }

    Table table() {
        return view.tableView.getTable();
    }

    List<String> headers() {
        return Arrays.stream(table().getColumns()).map(TableColumn::getText).collect(Collectors.toList());
    }

    /** Right-clicks the header of the column and picks the item. */
    void columnMenu(String header, String item) {
        // x becomes the sum of the widths of the columns left of the wanted header; if no header
        // matches, it ends past the last column.
        int x = 0;
        for (TableColumn c : table().getColumns()) {
            if (c.getText().equals(header)) {
                break;
            }
            x += c.getWidth();
        }
        // Three pixels into that header, turned into display coordinates, which is what a
        // MenuDetect event carries.
        Point p = table().toDisplay(x + 3, 3);
        Event e = new Event();
        e.x = p.x;
        e.y = p.y;
        table().notifyListeners(SWT.MenuDetect, e);
        // The item must match exactly, and get() fails the test when it is missing.
        MenuItem found = Arrays.stream(table().getMenu().getItems()).filter(i -> i.getText().equals(item)).findFirst().get();
        found.notifyListeners(SWT.Selection, new Event());
    }

    /** Double-clicks the cell; the editor, or null when none opens. */
    Text editCell(int row, String header) {
        // The event goes to the centre of the cell's bounds as a left-button double click.
        Rectangle r = table().getItem(row).getBounds(headers().indexOf(header));
        Event e = new Event();
        e.x = r.x + r.width / 2;
        e.y = r.y + r.height / 2;
        e.button = 1;
        table().notifyListeners(SWT.MouseDoubleClick, e);
        // The inline editor is the first undisposed Text child of the table, if any.
        return (Text) Arrays.stream(table().getChildren()).filter(c -> c instanceof Text && !c.isDisposed()).findFirst().orElse(null);
    }

    @Test
    void showsOneRowADocumentAndOneColumnATopLevelField() {
        assertTrue(view.isTableMode());
        // A column per top-level field in first-seen order, Ann's fields first and then Bob's age,
        // after an index column.
        assertEquals(List.of("[Index]", "_id", "name", "address", "age"), headers());
        assertEquals(2, table().getItemCount());
        assertEquals("(1) NumberInt(1)", table().getItem(0).getText(0));
        assertEquals("Bob", table().getItem(1).getText(2));
        // Bob has no address, so that cell is empty.
        assertEquals("", table().getItem(1).getText(3));
    }

    @Test
    void embeddedFieldsAreShownAndFoldedBack() {
        columnMenu("address", "Show Embedded Fields");
        // city and zip are inserted right after address; column 4 is city, holding Oslo for Ann.
        assertEquals(List.of("[Index]", "_id", "name", "address", "city", "zip", "age"), headers());
        assertEquals("Oslo", table().getItem(0).getText(4));
        columnMenu("address", "Hide Embedded Fields");
        assertEquals(List.of("[Index]", "_id", "name", "address", "age"), headers());
    }

    @Test
    void widthAndHiddenColumnSurviveReopening() {
        // Column 2 is name; the width and the hidden age column are stored when the view closes.
        table().getColumn(2).setWidth(217);
        columnMenu("age", "Hide Column");
        view.close();

        DocsTableViewState stored = new DocsViewSettingsStore().load(new TableItem(view.getQueryContext().getResults()));
        // Stored column states are keyed by field path and column kind, here name's data column.
        assertEquals(217, stored.columnStates.get(new ColumnKey(NodePath.of("name", null), SortColumn.Data)).width);
        view = openTable();
        // Reopening restores the layout: age stays hidden and name keeps width 217.
        assertEquals(List.of("[Index]", "_id", "name", "address"), headers());
        assertEquals(217, table().getColumn(2).getWidth());
        columnMenu("name", "Show All Columns");
        assertEquals(5, headers().size());
    }

    @Test
    void editingACellChangesTheDocumentOnTheServer() {
        // Bob's age 40 is edited to 41, and the new value is confirmed with DefaultSelection.
        Text editor = editCell(1, "age");
        editor.setText("41");
        editor.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals(41, people.findOne(new BasicDBObject("_id", 2)).get("age"));
        // The table row shows the updated value at once.
        assertEquals("41", table().getItem(1).getText(headers().indexOf("age")));
    }

    @Test
    void aValueOfAnotherTypeIsNotWritten() {
        Text editor = editCell(1, "age");
        // The text forty does not fit the field's number type, so the server keeps 40.
        editor.setText("forty");
        editor.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals(40, people.findOne(new BasicDBObject("_id", 2)).get("age"));
    }

    @Test
    void aLayoutOfAnUnknownVersionIsIgnored() {
        PropertyStore file = PropertyStore.open(1048576, AppState.resolvePath("docsview.settings").toFile());
        // A layout entry with a version number the store does not handle, saved under the key of a
        // collection shop.other.
        file.setProperty("shop.other", "<DocsTableViewState version=\"9\"/>");
        file.write();
        RootDocument root = RootDocument.create("other");
        root.setKey("shop.other");
        // The root's key matches the written entry, yet loading yields null, so the unknown
        // version is rejected rather than applied.
        assertNull(new DocsViewSettingsStore().load(new TableItem(root)));
    }

    @Test
    void theIdAndEmptyCellsAreNotEdited() {
        // Neither the _id cell nor a cell of a missing field opens an editor.
        assertNull(editCell(0, "_id"));
        assertNull(editCell(1, "address"));
    }
}
