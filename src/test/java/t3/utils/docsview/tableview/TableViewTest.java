package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.docsview.DocsTableViewState;
import t3.utils.document.RootDocument;
import t3.utils.mongo.DocumentConverter;
import t3.utils.properties.WizardHost;

/**
 * The table mode over documents read from the in-process MongoDB stand-in.
 */
class TableViewTest {

    @TempDir
    static Path dataDir;

    private MongoServer server;
    private MongoClient client;
    private DBCollection coll;
    private Shell shell;

    @BeforeAll
    static void dataFolder() {
        System.setProperty(AppState.DATA_DIR_PROPERTY, dataDir.toString());
    }

    @BeforeEach
    void start() {
        server = MongoStandIn.start(0);
        client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
        coll = client.getDB("shop").getCollection("people");
        coll.insert(new BasicDBObject("_id", 1).append("name", "Ann").append("address", new BasicDBObject("city", "Oslo").append("zip", "0150")));
        coll.insert(new BasicDBObject("_id", 2).append("name", "Bob").append("age", 40));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        client.close();
        server.shutdownNow();
    }

    /** Opens the collection in table mode, as a page of the query. */
    private TableView open() {
        RootDocument root = RootDocument.create("people");
        int n = 0;
        for (DBObject o : coll.find()) {
            root.add(DocumentConverter.toDocument(o, "(" + ++n + ") " + o.get("_id")));
        }
        root.setKey("shop.people");
        TableView view = new TableView(shell);
        view.setRoot(root);
        return view;
    }

    private static List<String> headers(TableView view) {
        return view.getColumns().stream().map(TableColumn2::getName).collect(Collectors.toList());
    }

    private static TableColumn2 column(TableView view, String name) {
        return view.getColumns().stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    private static void click(TableView view, TableColumn2 column, String text) {
        Menu menu = new Menu(view.getTable());
        view.fillMenu(menu, column);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals(text)) {
                item.notifyListeners(SWT.Selection, null);
            }
        }
        menu.dispose();
    }

    @Test
    void showsOneRowADocumentAndOneColumnATopLevelField() {
        TableView view = open();
        assertEquals(List.of("[Index]", "_id", "name", "address", "age"), headers(view));
        assertEquals(2, view.getTable().getItemCount());
        assertEquals("(1) 1", view.getTable().getItem(0).getText(0));
        assertEquals("Bob", view.getTable().getItem(1).getText(2));
        assertEquals("", view.getTable().getItem(1).getText(3));
    }

    @Test
    void embeddedFieldsAreShownAndFoldedBack() {
        TableView view = open();
        click(view, column(view, "address"), "Show Embedded Fields");
        assertEquals(List.of("[Index]", "_id", "name", "address", "city", "zip", "age"), headers(view));
        assertEquals("Oslo", view.getTable().getItem(0).getText(4));
        click(view, column(view, "address"), "Hide Embedded Fields");
        assertEquals(List.of("[Index]", "_id", "name", "address", "age"), headers(view));
    }

    @Test
    void widthAndHiddenColumnSurviveReopening() {
        TableView view = open();
        view.getTable().getColumn(2).setWidth(217);
        click(view, column(view, "age"), "Hide Column");
        view.dispose();

        WizardHost file = WizardHost.open(1048576, AppState.resolvePath("docsview.settings").toFile());
        assertNotNull(DocsTableViewState.deserialize(file.getProperty("shop.people", null)));
        TableView reopened = open();
        assertEquals(List.of("[Index]", "_id", "name", "address"), headers(reopened));
        assertEquals(217, reopened.getTable().getColumn(2).getWidth());
    }
}
