/*
 * Drives the export wizard from start to finish against an in-process MongoServer seeded with
 * three shop.orders documents, then checks what each target received. The targets are JSON and CSV
 * files, SQL scripts run against a live database, the clipboard, another collection, and mongodump
 * folders and archives. Each test hands a step lambda to export or drive; drive registers it with
 * SwtDriver.onShell before the wizard is opened, so it runs once a shell titled Export appears. A
 * step that throws records the error and presses Cancel, and the caller rethrows it after export
 * returns. The static connection, display, shell and JobManager are shared by every test, so
 * collections written by one test stay visible to the others.
 */
package app.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.bson.BasicBSONDecoder;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.utils.AppState;
import app.utils.ExportBuilder;
import app.veltavio.SqlFormat;
import t3.utils.export.formatoptions.CsvOptions;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.dataman.actions.ActionHost;
import t3.utils.connectiontree.Database;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.MongoClientBackend;
import t3.utils.docsview.DocumentsExporter;
import t3.utils.jobs.Job;
import t3.utils.jobs.JobManager;
import t3.utils.mongo.DocumentConverter;
import t3.veltavio.connman.SqlTestHosts;
import t3.veltavio.connman.SwtDriver;

/**
 * Exports shop.orders through ExportBuilder and the wizard, page by page as a user would, and
 * reads back what each target received.
 */
class ExportWizardTest {
    /**
     * Started once in setUp on a free port and shut down in tearDown.
     */
    static MongoServer server;
    static MongoConnection connection;
    static Display display;
    static Shell shell;
    /**
     * One JobManager serves every ExportBuilder the tests create.
     */
    static final JobManager jobs = new JobManager();
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        // Points AppState.DATA_DIR_PROPERTY at a fresh folder under the JUnit temp dir before the
        // server and connection are made.
        System.setProperty(AppState.DATA_DIR_PROPERTY, Files.createDirectories(dir.resolve("data")).toString());
        // Port 0 lets the server pick a free port; the actual port is read back from
        // getLocalAddress for the connection config.
        server = MongoStandIn.start(0);
        ConnectionConfig config = new ConnectionConfig();
        config.setName("test");
        config.setHost("127.0.0.1");
        config.setPort(server.getLocalAddress().getPort());
        connection = new MongoClientBackend().connect(config);
        // Three orders of different shapes. The first has a nested address with zip, a tag array
        // and an explicit null note. The second has a comma and quotes in its text, and no zip or
        // tags. The third has no date, address, tags or note. The CSV column, SQL row and query
        // assertions below rely on these differences and on this insertion order.
        orders().insertMany(Arrays.asList(
                new Document("_id", new ObjectId()).append("item", "lamp").append("qty", 5L).append("price", 19.5).append("paid", true)
                        .append("created", new Date(1600000000000L)).append("address", new Document("city", "Oslo").append("zip", "0150"))
                        .append("tags", Arrays.asList("a", "b")).append("note", null),
                new Document("_id", new ObjectId()).append("item", "desk, oak").append("qty", 1L).append("price", 120.0).append("paid", false)
                        .append("created", new Date(1600000100000L)).append("address", new Document("city", "Bergen")).append("note", "say \"hi\""),
                new Document("_id", new ObjectId()).append("item", "chair").append("qty", 4L).append("price", 35.25).append("paid", true)));
        // Display.getDefault creates the display on the calling thread if none exists yet, and the
        // shared shell is the parent for every wizard.
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterAll
    static void tearDown() {
        shell.dispose();
        connection.getClient().close();
        server.shutdownNow();
    }

    /**
     * Looked up on each call; the underlying client stays open for the whole class.
     */
    static MongoCollection<Document> orders() {
        return connection.getClient().getDatabase("shop").getCollection("orders");
    }

    /** Opens the wizard through ExportBuilder, lets steps drive it, and waits for the job. */
    static Job export(ExportBuilder builder, BiConsumer<ExportWizard, Shell> steps) {
        // AtomicReferences let the handler lambdas pass the created job and any reported error
        // back to this method.
        AtomicReference<Job> job = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // job::set captures the job the wizard creates, failure::set captures an error the builder
        // reports, and the shared shell is supplied as the parent.
        builder.setJobCreatedHandler(job::set).setShellSupplier(() -> shell).setErrorHandler(failure::set);
        // Registered before builder.export so the steps are waiting when the Export shell opens;
        // failure is read only after export returns.
        drive(steps, failure);
        boolean started = builder.export();
        // A failed step is rethrown with its own cause before started is checked, since the Cancel
        // it pressed would otherwise show only as a false return.
        if (failure.get() != null) throw new AssertionError(failure.get());
        assertTrue(started);
        // export can return before the job has finished, so waitFor keeps the display running
        // until isDone; the job status becomes the message if the state is not DONE.
        SwtDriver.waitFor(display, () -> job.get().isDone());
        assertEquals(Job.State.DONE, job.get().getState(), job.get().getStatus());
        return job.get();
    }

    /** Runs the steps once the wizard is open; a failing step closes it. */
    static void drive(BiConsumer<ExportWizard, Shell> steps, AtomicReference<Throwable> failure) {
        // The wizard is matched by shell title; the WizardDialog comes from the shell data and the
        // wizard from its current page.
        SwtDriver.onShell(display, "Export", s -> {
            WizardDialog dialog = (WizardDialog) s.getData();
            try {
                steps.accept((ExportWizard) dialog.getCurrentPage().getWizard(), s);
            } catch (Throwable t) {
                // Recording the error and pressing Cancel closes the dialog, so export can return
                // instead of leaving the test on an open wizard.
                failure.set(t);
                SwtDriver.press(s, IDialogConstants.CANCEL_LABEL);
            }
        });
    }

    static ExportBuilder collection() {
        // A fresh builder per call, so handlers and options set by one test never carry over to
        // another.
        return new ExportBuilder(connection, "shop", "orders", new DocumentsExporter(), jobs);
    }

    static void next(Shell s) {
        SwtDriver.press(s, IDialogConstants.NEXT_LABEL);
    }

    /** To the target page of the format, types the path there, and finishes. */
    static void toFile(ExportWizard wizard, Shell s, DataFormat format, Path file) {
        // The format is set on the page object directly, not through its widgets.
        wizard.formatPage.setFormat(format);
        next(s);
        // Every format passes an options page here; JSON formats turn off array output and commas
        // to get one document per line, and other formats keep their defaults.
        if (format.isJson) oneDocumentALine(s);
        next(s);
        text(s, file.toString());
        next(s);
        // A target page that refused the path would still be current, so this fails before Start
        // Export is pressed.
        assertSame(wizard.summaryPage, ((WizardDialog) s.getData()).getCurrentPage());
        SwtDriver.press(s, "Start Export");
    }

    static void oneDocumentALine(Shell s) {
        click(s, "Export as a JSON array", false);
        click(s, "Put commas", false);
    }

    static void text(Shell s, String value) {
        // Read-only fields are skipped; the value goes to the editable Text that SwtDriver.find
        // returns on the current page.
        SwtDriver.find(((WizardDialog) s.getData()).getCurrentPage().getControl(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0).setText(value);
    }

    static void click(Shell s, String label, boolean selected) {
        Button button = SwtDriver.find(((WizardDialog) s.getData()).getCurrentPage().getControl(), Button.class, b -> b.getText().startsWith(label));
        button.setSelection(selected);
        // setSelection alone sends no event, so the Selection listeners are notified by hand for
        // the page to react.
        button.notifyListeners(SWT.Selection, new Event());
    }

    static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void jsonInShellFormAsArray() throws Exception {
        Path file = dir.resolve("shell.json");
        export(collection(), (w, s) -> {
            w.formatPage.setFormat(DataFormat.JSON_MONGO_SHELL);
            next(s);
            click(s, "Export as a JSON array", true);
            next(s);
            text(s, file.toString());
            next(s);
            SwtDriver.press(s, "Start Export");
        });
        String json = read(file);
        // Shell form is recognised by its ObjectId( and ISODate( wrappers; wrapping the array in
        // an object lets Document.parse read it back as a list.
        assertTrue(json.contains("ObjectId(") && json.contains("ISODate("), json);
        List<?> docs = (List<?>) Document.parse("{\"all\": " + json + "}").get("all");
        assertEquals(3, docs.size());
        Document lamp = (Document) docs.get(0);
        // qty was stored as a long and created as a Date, so equality here shows both types
        // survived the trip.
        assertEquals(5L, lamp.get("qty"));
        assertEquals(new Date(1600000000000L), lamp.get("created"));
        assertEquals("Oslo", ((Document) lamp.get("address")).get("city"));
    }

    @Test
    void jsonInMongoexportFormOneDocumentALine() throws Exception {
        Path file = dir.resolve("export.json");
        export(collection(), (w, s) -> toFile(w, s, DataFormat.JSON_MONGOEXPORT, file));
        List<String> lines = Files.readAllLines(file);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).contains("\"$oid\"") && lines.get(0).contains("\"$date\""), lines.get(0));
        // Lines follow insertion order, so index 1 is the desk order.
        Document desk = Document.parse(lines.get(1));
        assertEquals("desk, oak", desk.get("item"));
        assertEquals(1L, desk.get("qty"));
    }

    @Test
    void csvWithChosenFieldsHeadersAndDelimiter() throws Exception {
        Path file = dir.resolve("orders.csv");
        export(collection(), (w, s) -> {
            w.formatPage.setFormat(DataFormat.CSV);
            next(s);
            click(s, "Semicolon", true);
            next(s);
            // The field tree may still be empty on arrival, so the test waits for items before
            // unchecking _id, created and tags by label prefix.
            Tree tree = SwtDriver.find(s, Tree.class, t -> t.isVisible());
            SwtDriver.waitFor(display, () -> tree.getItemCount() > 0);
            for (TreeItem item : tree.getItems()) {
                if (item.getText().startsWith("tags") || item.getText().startsWith("created") || item.getText().startsWith("_id")) item.setChecked(false);
            }
            next(s);
            text(s, file.toString());
            next(s);
            SwtDriver.press(s, "Start Export");
        });
        try (Reader in = Files.newBufferedReader(file)) {
            // Parses with the semicolon chosen on the options page and takes the first record as
            // header names.
            List<CSVRecord> rows = CSVFormat.DEFAULT.builder().setDelimiter(';').setHeader().setSkipHeaderRecord(true).build().parse(in).getRecords();
            // The unchecked fields are absent, and the nested address is expected as two flattened
            // columns, address.city and address.zip.
            assertEquals(Arrays.asList("item", "qty", "price", "paid", "address.city", "address.zip", "note"), rows.get(0).getParser().getHeaderNames());
            assertEquals(3, rows.size());
            assertEquals("desk, oak", rows.get(1).get("item"));
            assertEquals("Bergen", rows.get(1).get("address.city"));
            // The quotes inside note must come back intact, so the writer had to escape them.
            assertEquals("say \"hi\"", rows.get(1).get("note"));
            // The chair has no address, so its zip cell is expected to be present but empty.
            assertEquals("", rows.get(2).get("address.zip"));
        }
    }

    @Test
    void sqlForMariaDb() throws Exception {
        sqlLoadsInto(SqlFormat.MYSQL, "jdbc:mariadb://");
    }

    @Test
    void sqlForPostgres() throws Exception {
        sqlLoadsInto(SqlFormat.POSTGRES, "jdbc:postgresql://");
    }

    /**
     * Runs the exported script against a live database described by SqlTestHosts and checks the
     * rows. When no such server can be reached, the test is aborted instead of failed.
     */
    private void sqlLoadsInto(SqlFormat dialect, String urlPrefix) throws Exception {
        Connection sql;
        try {
            var p = SqlTestHosts.profile(dialect);
            // The URL is the prefix, then the first host entry of the profile, then '/' and the
            // profile's database.
            sql = DriverManager.getConnection(urlPrefix + p.getEntries().get(0) + "/" + p.getDatabase(), p.getUserName(), p.getPassword());
        } catch (Exception e) {
            // abort marks the test as skipped; the return after it only gives sql a definite
            // assignment for the compiler.
            Assumptions.abort("no " + dialect + " test server: " + e.getMessage());
            return;
        }
        Path file = dir.resolve(dialect + ".sql");
        export(collection(), (w, s) -> {
            w.formatPage.setFormat(DataFormat.SQL);
            next(s);
            // The dialect combo is expected to list SqlFormat values in ordinal order, so
            // selecting by ordinal picks the dialect under test.
            Combo dialects = SwtDriver.find(w.sqlOptionsPage.getControl(), Combo.class, c -> true);
            dialects.select(dialect.ordinal());
            // The table name goes into the editable text field on the SQL options page.
            text(s, "orders_export");
            next(s);
            // The field page keeps its default checks once its tree has items; one more page is
            // passed with defaults before the target page.
            SwtDriver.waitFor(display, () -> SwtDriver.find(s, Tree.class, t -> t.isVisible()).getItemCount() > 0);
            next(s);
            next(s);
            text(s, file.toString());
            next(s);
            SwtDriver.press(s, "Start Export");
        });
        // sql joins the try so that it is closed together with the statement.
        try (Connection c = sql; Statement st = c.createStatement()) {
            // The script is split on a semicolon followed by a newline; pieces holding only --
            // comment lines or whitespace are not executed.
            for (String statement : read(file).split(";\n")) {
                if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) st.execute(statement);
            }
            // ORDER BY price gives lamp (19.5), chair (35.25), desk (120.0), so the first row is
            // lamp and the third is desk; the nested city is expected as column address_city.
            ResultSet rs = st.executeQuery("SELECT item, qty, price, paid, address_city FROM orders_export ORDER BY price");
            assertTrue(rs.next());
            assertEquals("lamp", rs.getString(1));
            assertEquals(5L, rs.getLong(2));
            assertEquals(19.5, rs.getDouble(3));
            assertTrue(rs.getBoolean(4));
            assertEquals("Oslo", rs.getString(5));
            // Skips chair to reach desk, and no fourth row may follow.
            assertTrue(rs.next() && rs.next());
            assertEquals("desk, oak", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void jsonToTheClipboard() {
        export(collection(), (w, s) -> {
            w.formatPage.setFormat(DataFormat.JSON_MONGOEXPORT);
            next(s);
            oneDocumentALine(s);
            next(s);
            // No path is typed on the target page; choosing To Clipboard sends the output there
            // instead.
            click(s, "To Clipboard", true);
            next(s);
            SwtDriver.press(s, "Start Export");
        });
        Clipboard clipboard = new Clipboard(display);
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        // Three documents give three lines, and the third is the chair.
        assertEquals(3, text.trim().split("\n").length);
        assertEquals("chair", Document.parse(text.trim().split("\n")[2]).get("item"));
    }

    static void toCollection(ExportWizard w, Shell s, String coll, InsertionMode mode) {
        w.formatPage.setFormat(DataFormat.COLLECTION);
        next(s);
        List<Text> fields = new ArrayList<>();
        // The predicate adds every Text to fields and returns false, so find visits the whole page
        // and fields holds all its texts. Index 0 is taken as the database and index 1 as the
        // collection.
        SwtDriver.find(w.targetCollectionPage.getControl(), Text.class, t -> fields.add(t) && false);
        fields.get(0).setText("backup");
        fields.get(1).setText(coll);
        // The insertion-mode combo is told apart by having one item per InsertionMode, and a mode
        // is chosen by its ordinal.
        SwtDriver.find(w.targetCollectionPage.getControl(), Combo.class, c -> c.getItemCount() == InsertionMode.values().length).select(mode.ordinal());
        next(s);
        SwtDriver.press(s, "Start Export");
    }

    @Test
    void collectionIntoAnotherClearsTheTarget() {
        MongoCollection<Document> copy = connection.getClient().getDatabase("backup").getCollection("copy");
        copy.insertOne(new Document("old", true));
        // The old document has its own _id, yet afterwards backup.copy must hold only the three
        // orders.
        export(collection(), (w, s) -> toCollection(w, s, "copy", InsertionMode.OVERWRITE_EXISTING));
        assertEquals(3, copy.countDocuments());
        assertEquals(0, copy.countDocuments(new Document("old", true)));
    }

    @Test
    void selectedDocumentsIntoACollectionByInsertionMode() {
        MongoCollection<Document> merged = connection.getClient().getDatabase("backup").getCollection("merged");
        Document lamp = orders().find(new Document("item", "lamp")).first();
        // Pre-seeds merged with lamp's _id. Under SKIP_EXISTING, the old lamp must stay and the
        // job status must report one skipped document.
        merged.insertOne(new Document("_id", lamp.get("_id")).append("item", "old lamp"));
        List<Object> selection = new ArrayList<>();
        // The selection holds the DocumentConverter forms of all three orders, not the raw
        // Documents.
        for (Document d : orders().find()) selection.add(DocumentConverter.toDocument(new com.mongodb.BasicDBObject(d), ""));

        Job skipped = export(collection().setSelectedDocuments(() -> selection), (w, s) -> {
            // The scope combo is the one containing the SELECTED_DOCUMENTS label; select plus a
            // Selection event makes the wizard switch scope.
            Combo scope = SwtDriver.find(s, Combo.class, c -> c.indexOf(ExportScope.SELECTED_DOCUMENTS.getLabel()) >= 0);
            scope.select(scope.indexOf(ExportScope.SELECTED_DOCUMENTS.getLabel()));
            scope.notifyListeners(SWT.Selection, new Event());
            toCollection(w, s, "merged", InsertionMode.SKIP_EXISTING);
        });
        assertEquals(3, merged.countDocuments());
        assertEquals("old lamp", merged.find(new Document("_id", lamp.get("_id"))).first().get("item"));
        assertTrue(skipped.getStatus().contains("1 document(s) skipped"), skipped.getStatus());

        // The second run selects only lamp and sets exportScope on the wizard directly;
        // OVERWRITE_EXISTING must then replace old lamp with the real item.
        export(collection().setSelectedDocuments(() -> selection.subList(0, 1)), (w, s) -> {
            w.exportScope = ExportScope.SELECTED_DOCUMENTS;
            toCollection(w, s, "merged", InsertionMode.OVERWRITE_EXISTING);
        });
        assertEquals("lamp", merged.find(new Document("_id", lamp.get("_id"))).first().get("item"));
    }

    @Test
    void currentQueryResultToJson() throws Exception {
        Path file = dir.resolve("query.json");
        // With the default source off, the query result is exported. qty greater than 2 matches
        // lamp (5) and chair (4), in that order.
        ExportBuilder builder = collection().setQueryString(() -> "{\"qty\": {\"$gt\": 2}}").setUseDefaultSource(false);
        export(builder, (w, s) -> toFile(w, s, DataFormat.JSON_MONGOEXPORT, file));
        List<String> lines = Files.readAllLines(file);
        assertEquals(2, lines.size());
        assertEquals("chair", Document.parse(lines.get(1)).get("item"));
    }

    @Test
    void queryResultToABsonFolderThroughMongodump() throws Exception {
        Path folder = dir.resolve("dump");
        // paid true matches lamp and chair, so two documents are expected in shop/orders.bson.
        ExportBuilder builder = collection().setQueryString(() -> "{\"paid\": true}").setUseDefaultSource(false);
        export(builder, (w, s) -> toFile(w, s, DataFormat.BSON_FOLDER, folder));
        byte[] bson = Files.readAllBytes(folder.resolve("shop/orders.bson"));
        int count = 0;
        // A .bson file is a run of BSON documents, each starting with its total length as a
        // little-endian 32-bit int. Each pass decodes one document and advances by that length, so
        // count ends at the number of documents.
        for (int at = 0; at < bson.length; count++) {
            int length = (bson[at] & 0xff) | (bson[at + 1] & 0xff) << 8 | (bson[at + 2] & 0xff) << 16 | (bson[at + 3] & 0xff) << 24;
            assertTrue(new BasicBSONDecoder().readObject(Arrays.copyOfRange(bson, at, at + length)).containsField("item"));
            at += length;
        }
        assertEquals(2, count);
        assertTrue(read(folder.resolve("shop/orders.metadata.json")).contains("\"indexes\""));
    }

    @Test
    void collectionToAGzippedArchiveThroughMongodump() throws Exception {
        Path archive = dir.resolve("test.agz");
        export(collection(), (w, s) -> {
            w.formatPage.setFormat(DataFormat.BSON_ARCHIVE);
            next(s);
            // Compression makes the archive gzip, so it is read back through GZIPInputStream.
            click(s, "Compress the output", true);
            next(s);
            text(s, archive.toString());
            next(s);
            SwtDriver.press(s, "Start Export");
        });
        try (InputStream in = new GZIPInputStream(Files.newInputStream(archive))) {
            byte[] magic = new byte[4];
            assertEquals(4, in.read(magic));
            // The first four decompressed bytes, read little-endian, must equal this fixed value.
            // The rest is decoded as ISO-8859-1, so every byte maps to one char and the desk item
            // text can be searched for.
            assertEquals(0x8199e26d, (magic[0] & 0xff) | (magic[1] & 0xff) << 8 | (magic[2] & 0xff) << 16 | (magic[3] & 0xff) << 24);
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("desk, oak"));
        }
    }

    @Test
    void aDatabaseFromTheTreeDumpsEveryCollectionToABsonFolder() throws Exception {
        // A separate database with two collections, so the dump can be checked to hold both and
        // nothing from shop.
        connection.getClient().getDatabase("twocolls").getCollection("a").insertOne(new Document("x", 1));
        connection.getClient().getDatabase("twocolls").getCollection("b").insertOne(new Document("y", 2));
        Path folder = dir.resolve("dbdump");
        // A full ActionHost and a second client on the same settings test the path from the
        // connection tree instead of ExportBuilder.
        ActionHost host = new ActionHost(display, new ConnectionManager(new MongoClientBackend()));
        MongoConnection fresh = new MongoClientBackend().connect(connection.getSettings());
        try {
            host.getConnectionTree().addConnection(fresh);
            Object db = host.getConnectionTree().getConnections().get(0).getDatabases().stream()
                    .filter(d -> ((Database) d).getName().equals("twocolls")).findFirst().get();
            // With a database node selected, the wizard must offer only the DATABASES scope, as
            // the first step asserts.
            host.getConnectionTree().getTreeView().setSelection(new StructuredSelection(db), true);
            AtomicReference<Throwable> failure = new AtomicReference<>();
            drive((w, s) -> {
                assertEquals(Arrays.asList(ExportScope.DATABASES), w.scopes);
                next(s);
                next(s);
                text(s, folder.toString());
                next(s);
                SwtDriver.press(s, "Start Export");
            }, failure);
            AtomicReference<Shell> report = new AtomicReference<>();
            // The report shell titled Export Collection To File is captured and closed, so the
            // wait below can end.
            SwtDriver.onShell(display, "Export Collection To File", r -> { report.set(r); r.close(); });
            // The wizard is opened from the tree here, and failure is checked right after this
            // call returns.
            host.getConnectionTree().export();
            if (failure.get() != null) throw new AssertionError(failure.get());
            SwtDriver.waitFor(display, () -> report.get() != null);
            // The job is taken from the host's own JobManager, not the shared one.
            Job job = host.jobs.getJobs().get(0);
            assertEquals(Job.State.DONE, job.getState(), job.getStatus());
        } finally {
            // Disposed in finally so a failed assertion does not leave the host window or the
            // second client open.
            host.getShell().dispose();
            fresh.getClient().close();
        }
        assertTrue(Files.exists(folder.resolve("twocolls/a.bson")) && Files.exists(folder.resolve("twocolls/b.bson")));
        // Only the selected database is dumped, so no shop folder may appear.
        assertFalse(Files.exists(folder.resolve("shop")));
    }

    @Test
    void anEmptyCollectionExportsNothing() throws Exception {
        // createCollection makes a collection that exists but holds no documents, so the exported
        // file must be empty.
        connection.getClient().getDatabase("shop").createCollection("empty");
        Path file = dir.resolve("empty.json");
        export(new ExportBuilder(connection, "shop", "empty", new DocumentsExporter(), jobs), (w, s) -> toFile(w, s, DataFormat.JSON_MONGOEXPORT, file));
        assertEquals("", read(file));
    }

    @Test
    void csvPresetsChooseOneDelimiterAndNoQuoteShowsEmpty() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The steps only inspect the CSV options page and then cancel, so no job is started.
        drive((w, s) -> {
            w.formatPage.setFormat(DataFormat.CSV);
            next(s);
            CsvFormatOptionsPage page = w.csvOptionsPage;
            preset(page, "InformixUnload");
            // The InformixUnload preset's '|' goes into the Other text with Other selected.
            // MySQL's tab must leave Other unselected, with exactly one delimiterButtons entry
            // selected.
            assertEquals('|', page.csvOptions.delimiter);
            assertEquals("|", page.otherDelimiterText.getText());
            assertTrue(page.otherButton.getSelection());
            preset(page, "MySQL");
            assertEquals('\t', page.csvOptions.delimiter);
            assertFalse(page.otherButton.getSelection());
            assertEquals(1, page.delimiterButtons.values().stream().filter(Button::getSelection).count());
            CsvOptions noQuote = new CsvOptions();
            // A null encapsulator must show as an empty text field.
            noQuote.encapsulator = null;
            page.setCsvOptions(noQuote);
            assertEquals("", page.encapsulatorText.getText());
            SwtDriver.press(s, IDialogConstants.CANCEL_LABEL);
        }, failure);
        // Cancel makes export return false; failure is checked afterwards so an assertion error
        // inside the steps is not lost.
        assertFalse(collection().setShellSupplier(() -> shell).setErrorHandler(failure::set).export());
        if (failure.get() != null) throw new AssertionError(failure.get());
    }

    static void preset(CsvFormatOptionsPage page, String name) {
        // Combo.select sends no event, so a Selection event is fired for the preset to be applied.
        page.presetCombo.select(page.presetCombo.indexOf(name));
        page.presetCombo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void anUnwritableTargetIsRefusedOnItsPage() throws Exception {
        // A regular file used as a parent directory makes the target path impossible to create.
        Path blocker = Files.write(dir.resolve("a-file"), new byte[0]);
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        drive((w, s) -> {
            w.formatPage.setFormat(DataFormat.JSON_MONGOEXPORT);
            next(s);
            next(s);
            text(s, blocker.resolve("orders.json").toString());
            next(s);
            // The target page must keep the wizard on itself and set an error message instead of
            // moving on.
            assertSame(w.jsonTargetPage, ((WizardDialog) s.getData()).getCurrentPage());
            error.set(w.jsonTargetPage.getErrorMessage());
            SwtDriver.press(s, IDialogConstants.CANCEL_LABEL);
        }, failure);
        assertFalse(collection().setShellSupplier(() -> shell).setErrorHandler(failure::set).export());
        if (failure.get() != null) throw new AssertionError(failure.get());
        assertNotNull(error.get());
    }
}
