/*
 * Runs the import wizard for each source format and checks what lands in the MongoServer started
 * in start. The sources are JSON files and clipboard text, CSV with typed columns, a copy from
 * another collection under each InsertionMode, mongodump folders and gzip archives, and a SQL
 * table that is offered only with the licence field set to FULL. drive registers the steps for the
 * shell titled "Import to" plus the connection name before importData opens the wizard. The steps
 * pick a format and walk pages with next, after which drive invokes Finish by reflection.
 * runImport then waits on each returned job. Fields are per instance but shared by all tests,
 * together with one static temp folder.
 */
package app.utils.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import app.utils.AppState;
import app.utils.CheckState;
import app.utils.ImportBuilder;
import t3.common.lic.LicenseType;
import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.actions.ActionHost;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoClientBackend;
import t3.utils.docsview.DocumentsExporter;
import t3.utils.jobs.Job;
import t3.utils.jobs.JobManager;
import t3.veltavio.connman.SqlTestHosts;
import t3.veltavio.connman.SwtDriver;

/**
 * The import wizard as the main window opens it (ImportBuilder), driven page by page with Next
 * and Finish, against the in-process MongoDB stand-in and the mongorestore stand-in on PATH.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ImportWizardTest {

    /**
     * Static because JUnit injects class-level temp dirs into static fields.
     */
    @TempDir
    static Path dir;

    private MongoServer server;
    private MongoClient client;
    private Display display;
    private Shell shell;
    private ConnectionManager manager;
    private MongoConnection connection;
    private int port;

    @BeforeAll
    void start() throws Exception {
        System.setProperty(AppState.DATA_DIR_PROPERTY, dir.resolve("data").toString());
        server = MongoStandIn.start(0);
        port = server.getLocalAddress().getPort();
        // A plain client, separate from the app connection, used only to seed data and read it
        // back.
        client = new MongoClient("127.0.0.1", port);
        // shop.orders holds _id 1 with a 1 and _id 2 with a 2; the collection-copy test copies
        // from it.
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("a", 1), new Document("_id", 2).append("a", 2)));
        display = Display.getDefault();
        shell = new Shell(display);
        manager = new ConnectionManager(new MongoClientBackend());
        ConnectionConfig config = new ConnectionConfig();
        config.setName("Local");
        config.setHost("127.0.0.1");
        config.setPort(port);
        connection = manager.openConnection(config);
    }

    @AfterAll
    void stop() {
        client.close();
        server.shutdownNow();
    }

    /** Opens the wizard for db.coll, picks the format and runs the steps; the finished jobs. */
    private List<Job> runImport(String db, String coll, String format, BiConsumer<WizardDialog, ImportWizard> steps) throws Exception {
        // The steps are registered before importData so they are waiting when the wizard shell
        // opens; the failure slot is read only after importData returns.
        Throwable[] failure = drive(format, steps);
        List<Job> jobs = new ImportBuilder(connection, db, coll, manager, new DocumentsExporter(), new JobManager()).importData(shell);
        if (failure[0] != null) throw new AssertionError(failure[0]);
        // Each job gets up to 30 seconds, and a timeout fails with the job status.
        for (Job job : jobs) assertTrue(job.await(30000), job.getStatus());
        return jobs;
    }

    /** Once the wizard opens: picks the format, runs the steps and finishes; a failed step is kept in the array. */
    private Throwable[] drive(String format, BiConsumer<WizardDialog, ImportWizard> steps) {
        // A one-slot array lets the lambda hand a failure back out.
        Throwable[] failure = new Throwable[1];
        SwtDriver.onShell(display, "Import to " + connection.getName(), s -> {
            WizardDialog dialog = (WizardDialog) s.getData();
            try {
                // The format radio button is found by label prefix, selected, and sent a Selection
                // event so the wizard records the choice before the steps run.
                Button choice = SwtDriver.find(s, Button.class, b -> b.getText().startsWith(format));
                choice.setSelection(true);
                choice.notifyListeners(SWT.Selection, new Event());
                steps.accept(dialog, (ImportWizard) dialog.getCurrentPage().getWizard());
                // Finish is pressed only while the dialog still has a shell, since a step may
                // already have closed it.
                if (dialog.getShell() != null) press(dialog, "finishPressed");
            } catch (Throwable t) {
                failure[0] = t;
                // Cancel closes the wizard so importData can return.
                press(dialog, "cancelPressed");
            }
        });
        return failure;
    }

    private static void press(WizardDialog dialog, String action) {
        try {
            // nextPressed, finishPressed and cancelPressed are protected in WizardDialog, so they
            // are called reflectively; this takes the same path as the buttons, validation
            // included.
            Method m = WizardDialog.class.getDeclaredMethod(action);
            m.setAccessible(true);
            m.invoke(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Next; fails with the page's message when the page keeps the wizard. */
    private static IWizardPage next(WizardDialog dialog) {
        IWizardPage page = dialog.getCurrentPage();
        press(dialog, "nextPressed");
        // An unchanged current page means the page refused Next; its name and error message become
        // the failure text.
        assertNotSame(page, dialog.getCurrentPage(), page.getName() + ": " + page.getErrorMessage());
        return dialog.getCurrentPage();
    }

    /**
     * Depth-first over the control tree, so list order follows child order; the tests index fields
     * by this order.
     */
    private static List<Text> texts(Control root) {
        List<Text> found = new ArrayList<>();
        if (root instanceof Text) found.add((Text) root);
        if (root instanceof org.eclipse.swt.widgets.Composite) {
            for (Control c : ((org.eclipse.swt.widgets.Composite) root).getChildren()) found.addAll(texts(c));
        }
        return found;
    }

    private MongoCollection<Document> coll(String db, String name) {
        return client.getDatabase(db).getCollection(name);
    }

    private static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private void waitForNames(ImportWizard wizard, String db) {
        SwtDriver.waitFor(display, () -> {
            // The wizard synchronizes on collectionNames, so it is read under that lock until some
            // collection name for db is known.
            synchronized (wizard.collectionNames) {
                return !wizard.collectionNames.getOrDefault(db, java.util.Set.of()).isEmpty();
            }
        });
    }

    private static CheckState state(List<ExportNode> nodes, String name) {
        // orElseThrow makes a missing node fail the test.
        return nodes.stream().filter(n -> n.getName().equals(name)).findFirst().orElseThrow().getState();
    }

    @Test
    void jsonFilesWithGuessedAndEditedTargetsAndTheClipboard() throws Exception {
        // Both files sit in a folder named imported, and the wizard is expected to guess database
        // imported and a collection named after each file.
        File a = write(dir.resolve("json/imported/a.json"), "{\"_id\": 1, \"x\": 1}\n{\"_id\": 2}").toFile();
        File b = write(dir.resolve("json/imported/b.json"), "{\"_id\": 3, \"y\": \"b\"}").toFile();
        Clipboard clipboard = new Clipboard(display);
        // Clipboard text becomes a third unit with no target database, which must block Next until
        // one is filled in.
        clipboard.setContents(new Object[] { "{\"_id\": 7, \"c\": true}" }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
        List<Job> jobs = runImport(null, null, "JSON - mongo shell", (dialog, wizard) -> {
            JsonFilesPage page = (JsonFilesPage) next(dialog);
            page.addSourceFiles(List.of(a, b));
            assertEquals(List.of("imported.a", "imported.b"), page.dumpUnits.stream()
                    .map(u -> u.getTargetDatabaseName() + "." + u.getTargetCollectionName()).collect(Collectors.toList()));
            // Editing supports set cells as the table editor would; b's target collection becomes
            // bee.
            new CollectionEditingSupport(page.dumpTable).setValue(page.dumpUnits.get(1), "bee");
            page.addFromClipboard();
            TextImportUnit clip = page.dumpUnits.get(2);
            assertEquals("", clip.getTargetDatabaseName());
            press(dialog, "nextPressed");
            // Exact message of the refused Next.
            assertEquals("You must specify a target database/collection for all imports", page.getErrorMessage());
            new DatabaseEditingSupport(page.dumpTable).setValue(clip, "imported");
            new CollectionEditingSupport(page.dumpTable).setValue(clip, "clip");
            // Besides the missing database and collection, the clip unit also gets SKIP_EXISTING
            // as its mode.
            new ModeEditingSupport(page.dumpTable).setValue(clip, InsertionMode.SKIP_EXISTING);
            waitForNames(wizard, "shop");
            PreviewImportPage preview = (PreviewImportPage) next(dialog);
            // imported, not yet on the server, is expected FALSE; shop, which already exists, is
            // expected TRUE.
            assertEquals(CheckState.FALSE, state(preview.roots, "imported"));
            assertEquals(CheckState.TRUE, state(preview.roots, "shop"));
            next(dialog);
        });
        // One job per unit: a, bee and clip.
        assertEquals(3, jobs.size());
        jobs.forEach(j -> assertEquals(Job.State.DONE, j.getState(), j.getStatus()));
        assertEquals(2, coll("imported", "a").countDocuments());
        assertEquals("b", coll("imported", "bee").find().first().get("y"));
        assertEquals(true, coll("imported", "clip").find().first().get("c"));
    }

    @Test
    void unitTableShowsTheUnitsItIsCreatedWith() {
        Shell s = new Shell(display);
        // Builds the table directly; column 1 of the first row must show the unit's target
        // database.
        ImportUnitTable table = new ImportUnitTable(s, SWT.NONE, List.of(new TextImportUnit("shop", "orders", "{}", InsertionMode.SKIP_EXISTING)));
        assertEquals("shop", table.viewer.getTable().getItem(0).getText(1));
        s.dispose();
    }

    @Test
    void jsonErrorIsReportedWithItsPosition() throws Exception {
        // The error position counts from the start of the file: line one fills indexes 0 to 9, the
        // newline is 10, and the ] of the second line lands at 17.
        File bad = write(dir.resolve("json/bad/broken.json"), "{\"_id\": 1}\n{\"a\": ]").toFile();
        List<Job> jobs = runImport("bad", "broken", "JSON - mongo shell", (dialog, wizard) -> {
            ((JsonFilesPage) next(dialog)).addSourceFiles(List.of(bad));
            next(dialog);
            next(dialog);
        });
        // The bad file reaches the job, which fails rather than the wizard.
        assertEquals(Job.State.FAILED, jobs.get(0).getState());
        assertTrue(jobs.get(0).getError().getMessage().contains("JSON parse error at position 17"), jobs.get(0).getError().getMessage());
    }

    @Test
    void csvWithHeaderAndTypedColumnsIntoAnExistingDatabase() throws Exception {
        // zip has leading zeros, and score mixes 1.5 and 2, so the chosen column types decide what
        // is stored.
        Path csv = write(dir.resolve("people.csv"), "name,age,score,active,zip\nann,31,1.5,true,01234\nbob,40,2,false,02000\n");
        runImport("shop", null, "CSV", (dialog, wizard) -> {
            List<Text> fields = texts(next(dialog).getControl());
            // Field 0 is the file path and field 2 the target collection; the target database
            // comes from runImport's shop.
            fields.get(0).setText(csv.toString());
            fields.get(2).setText("people");
            next(dialog);
            CsvPreviewPage columns = (CsvPreviewPage) next(dialog);
            assertEquals(5, columns.typeCombos.size());
            // The fifth column, zip, is set to STRING so 01234 keeps its leading zero; the combo
            // items are taken to follow ConversionType ordinals.
            columns.typeCombos.get(4).select(ConversionType.STRING.ordinal());
            waitForNames(wizard, "shop");
            PreviewImportPage preview = (PreviewImportPage) next(dialog);
            ExportNode shop = preview.roots.stream().filter(n -> n.getName().equals("shop")).findFirst().orElseThrow();
            // shop exists but people does not, so shop is expected MIDDLE and people FALSE.
            assertEquals(CheckState.MIDDLE, shop.getState());
            assertEquals(CheckState.FALSE, state(shop.getChildren(), "people"));
            next(dialog);
        });
        Document ann = coll("shop", "people").find(new Document("name", "ann")).first();
        // age must arrive as an int, score as a double and active as a boolean.
        assertEquals(31, ann.get("age"));
        assertEquals(1.5, ann.get("score"));
        assertEquals(true, ann.get("active"));
        assertEquals("01234", ann.get("zip"));
    }

    @Test
    void collectionCopyWithEachInsertionMode() throws Exception {
        // Expected content of _id 1 in shop.copy, indexed by InsertionMode ordinal, after copying
        // shop.orders over an existing {_id 1, a 9, b 5}. Index 0 is replaced by the source, 1
        // stays untouched, 2 is merged (a from the source, b kept), and 3 stays untouched.
        Document[] expected = { new Document("_id", 1).append("a", 1), new Document("_id", 1).append("a", 9).append("b", 5),
                new Document("_id", 1).append("a", 1).append("b", 5), new Document("_id", 1).append("a", 9).append("b", 5) };
        for (InsertionMode mode : InsertionMode.values()) {
            MongoCollection<Document> target = coll("shop", "copy");
            // Dropped and reseeded on each pass so every mode starts from the same target.
            target.drop();
            target.insertOne(new Document("_id", 1).append("a", 9).append("b", 5));
            List<Job> jobs = runImport("shop", "copy", "Another Collection", (dialog, wizard) -> {
                IWizardPage page = next(dialog);
                List<Text> fields = texts(page.getControl());
                // Fields 2 and 3 name the source database and collection.
                fields.get(2).setText("shop");
                fields.get(3).setText("orders");
                Combo modes = SwtDriver.find(page.getControl(), Combo.class, c -> c.getItemCount() == InsertionMode.values().length);
                modes.select(mode.ordinal());
                PreviewImportPage preview = (PreviewImportPage) next(dialog);
                waitForNames(wizard, "shop");
                // refresh rebuilds the preview once shop's names are known; copy, already present,
                // is then expected MIDDLE.
                preview.refresh();
                assertEquals(CheckState.MIDDLE, state(preview.roots.get(0).getChildren(), "copy"));
                next(dialog);
            });
            // Only ABORT_ON_DUPLICATE is expected to fail, since _id 1 is already in the target.
            assertEquals(mode == InsertionMode.ABORT_ON_DUPLICATE ? Job.State.FAILED : Job.State.DONE, jobs.get(0).getState(), mode + ": " + jobs.get(0).getStatus());
            assertEquals(expected[mode.ordinal()], target.find(new Document("_id", 1)).first(), mode.name());
        }
    }

    private void mongodump(String... args) throws Exception {
        // Runs mongodump from PATH against this server; output goes to dump.log, and a nonzero
        // exit fails the test.
        List<String> command = new ArrayList<>(List.of("mongodump", "--host=127.0.0.1:" + port));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("dump.log").toFile()).start().waitFor());
    }

    @Test
    void restoreDumpFolderWithChosenAndRenamedCollections() throws Exception {
        client.getDatabase("src").getCollection("keep").insertMany(List.of(new Document("k", 1), new Document("k", 2)));
        client.getDatabase("src").getCollection("skip").insertOne(new Document("s", 1));
        // Produces dump/src with the keep and skip collections.
        mongodump("--db=src", "--out=" + dir.resolve("dump"));
        List<Job> jobs = runImport(null, null, "BSON - mongodump folder", (dialog, wizard) -> {
            texts(next(dialog).getControl()).get(0).setText(dir.resolve("dump").toString());
            CollectionSelectionPage selection = (CollectionSelectionPage) next(dialog);
            // rootNodes[0] is src; after skip is unchecked, updateState recomputes the database
            // check from its children.
            DatabaseNode src = selection.rootNodes.get(0);
            ExportNode keep = src.getChildren().stream().filter(n -> n.getName().equals("keep")).findFirst().orElseThrow();
            src.getChildren().stream().filter(n -> n.getName().equals("skip")).findFirst().orElseThrow().setState(CheckState.FALSE);
            src.updateState();
            // keep is renamed, so the restore writes src.kept.
            new NameEditingSupport(selection.collectionTree).setValue(keep, "kept");
            next(dialog);
            next(dialog);
            next(dialog);
        });
        assertEquals(Job.State.DONE, jobs.get(0).getState(), jobs.get(0).getStatus());
        assertEquals(2, coll("src", "kept").countDocuments());
        // skip was left unchecked, so it keeps its single original document.
        assertEquals(1, coll("src", "skip").countDocuments());
    }

    @Test
    void restoreCompressedArchive() throws Exception {
        client.getDatabase("arch").getCollection("items").insertMany(List.of(new Document("i", 1), new Document("i", 2)));
        mongodump("--db=arch", "--gzip", "--archive=" + dir.resolve("arch.agz"));
        // With arch dropped after the dump, the two items found afterwards can only come from the
        // archive.
        client.getDatabase("arch").drop();
        List<Job> jobs = runImport(null, null, "BSON - mongodump archive", (dialog, wizard) -> {
            texts(next(dialog).getControl()).get(0).setText(dir.resolve("arch.agz").toString());
            next(dialog);
            next(dialog);
        });
        assertEquals(Job.State.DONE, jobs.get(0).getState(), jobs.get(0).getStatus());
        assertEquals(2, coll("arch", "items").countDocuments());
    }

    @Test
    void sqlFormatIsRefusedByTheLicence() throws Exception {
        // The licence dialog is closed as soon as it appears, and the flag records that it did.
        boolean[] told = new boolean[1];
        SwtDriver.onShell(display, "Not Available in This Edition", s -> {
            told[0] = true;
            s.close();
        });
        List<Job> jobs = runImport(null, null, "SQL Database", (dialog, wizard) -> {
            press(dialog, "nextPressed");
            // Next is refused, so the wizard stays on the format page; Cancel then leaves no job.
            assertSame(wizard.selectFormatPage, dialog.getCurrentPage());
            press(dialog, "cancelPressed");
        });
        assertTrue(told[0]);
        assertTrue(jobs.isEmpty());
    }

    @Test
    void behindTheLicenceAMariaDbTableImportsWithItsColumnMapping() throws Exception {
        SqlTestHosts.createTables(SqlFormat.MYSQL);
        // The static licence field is set to FULL by reflection and restored in finally so other
        // tests see the original value.
        Field license = AppState.class.getDeclaredField("license");
        license.setAccessible(true);
        Object unlicensed = license.get(null);
        license.set(null, LicenseType.FULL);
        try (SqlConnection sql = new SqlConnectionStore(dir.resolve("sql.xml")).connect(SqlTestHosts.profile(SqlFormat.MYSQL), null)) {
            List<Job> jobs = runImport(null, null, "SQL Database", (dialog, wizard) -> {
                SqlTableImportPage tables = (SqlTableImportPage) next(dialog);
                tables.setSource(sql);
                Tree tree = SwtDriver.find(tables.getControl(), Tree.class, t -> true);
                // The table tree may fill later, so find searches it recursively until orders
                // appears.
                SwtDriver.waitFor(display, () -> find(tree.getItems(), "orders") != null);
                tree.setSelection(find(tree.getItems(), "orders"));
                tree.notifyListeners(SWT.Selection, new Event());
                List<Text> fields = texts(tables.getControl());
                fields.get(0).setText("fromsql");
                fields.get(1).setText("orders");
                SqlColumnsPage columns = (SqlColumnsPage) next(dialog);
                SwtDriver.waitFor(display, () -> columns.buildSelectedSchema() != null);
                Table table = SwtDriver.find(columns.getControl(), Table.class, t -> true);
                // Unchecking row 1 and sending a Selection event with CHECK detail mimics a user
                // click; that row's column must then be missing from the result, as the item
                // assertion shows.
                table.getItem(1).setChecked(false);
                Event uncheck = new Event();
                uncheck.detail = SWT.CHECK;
                uncheck.item = table.getItem(1);
                table.notifyListeners(SWT.Selection, uncheck);
                next(dialog);
                next(dialog);
            });
            assertEquals(Job.State.DONE, jobs.get(0).getState(), jobs.get(0).getStatus());
        } finally {
            license.set(null, unlicensed);
        }
        Document lamp = coll("fromsql", "orders").find(new Document("city", "Oslo")).first();
        // qty is expected as a long, since 5000000000 exceeds the int range.
        assertEquals(5000000000L, lamp.get("qty"));
        assertFalse(lamp.containsKey("item"));
    }

    @Test
    void connectionTreeToolbarImportsIntoTheSelectedConnectionAndTheWindowReportsTheEnd() throws Exception {
        File good = write(dir.resolve("json/tree/good.json"), "{\"_id\": 1}\n{\"_id\": 2}").toFile();
        // A separate ActionHost around the same manager and connection, so the import starts from
        // the tree toolbar and the report comes from the main window.
        ActionHost host = new ActionHost(display, manager);
        try {
            host.getConnectionTree().addConnection(connection);
            host.getConnectionTree().getTreeView().setSelection(new StructuredSelection(host.getConnectionTree().getConnections().get(0)));
            String[] page = new String[1];
            Throwable[] failure = drive("JSON - mongo shell", (dialog, wizard) -> {
                // Records the first page title before moving on; it is expected to be Choose
                // Import Format.
                page[0] = dialog.getCurrentPage().getTitle();
                ((JsonFilesPage) next(dialog)).addSourceFiles(List.of(good));
                next(dialog);
                next(dialog);
            });
            String[] report = new String[1];
            SwtDriver.onShell(display, "Import good.json into tree.good", r -> {
                // The end report shell is titled by file and target, and its first non-empty label
                // holds the summary.
                report[0] = SwtDriver.find(r, Label.class, l -> !l.getText().isEmpty()).getText();
                r.close();
            });
            ToolBar toolBar = SwtDriver.find(host.getConnectionTree().getControl(), ToolBar.class, t -> true);
            // The toolbar item is found by its Import text and sent a Selection, as a click would.
            Arrays.stream(toolBar.getItems()).filter(i -> i.getText().equals("Import")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            if (failure[0] != null) throw new AssertionError(failure[0]);
            SwtDriver.waitFor(display, () -> report[0] != null);
            assertEquals("Choose Import Format", page[0]);
            assertEquals("2 document(s) imported into tree.good", report[0]);
        } finally {
            host.getShell().dispose();
        }
    }

    private static TreeItem find(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            // An item's own text is checked before its children, and the first match in
            // depth-first order is returned.
            TreeItem found = item.getText().equals(text) ? item : find(item.getItems(), text);
            if (found != null) return found;
        }
        return null;
    }
}
