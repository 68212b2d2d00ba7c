/*
 * Collects the settings of one export and hands them out as a single export unit. The constructors
 * fix what is available (a live connection or not, a known database and collection) and addPages
 * turns that into the list of scopes and registers the pages, which read and write this wizard's
 * package-private fields. The setters called by the code that opens the wizard must run before
 * addPages where they steer page setup: selected documents decide whether that scope is offered,
 * and includeHeaders is applied to the CSV options there. At finish, getExportUnits combines
 * scope, format, the format's options, target, query, skip, limit and the document supplier.
 */
package app.utils.export;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.CommandOption;
import app.utils.QueryContext;
import t3.core.ConnectedCollection;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.document.Document;
import t3.utils.export.formatoptions.BsonOptions;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.properties.PropertyStore;
import t3.utils.query.model.LiveQuery;
import t3.utils.schema.SchemaScanner;
import t3.utils.tasks.TaskContext;

/**
 * The export wizard: format and scope, the format's options, the target, and a summary. It holds
 * the state its pages read and gives the one export unit the user set up.
 */
public class ExportWizard extends BaseWizard {
    final ConnectionManager connectionManager;
    final MongoConnection connection;
    /**
     * Database and collection pairs; the constructor adds at most one, and getBsonOptions reads
     * only the first.
     */
    final List<Pair<String, String>> namespaces = new ArrayList<>();
    final List<String> databaseNames = new ArrayList<>();
    /**
     * True when a database name was given; with no namespace beside it, addPages reduces the
     * scopes to DATABASES.
     */
    boolean singleDatabase;
    final boolean staticExport;
    /**
     * Insertion order is kept, so the selected options reach the BSON command line in the order
     * they were put here.
     */
    final Map<String, ExportOptionBase> commandOptions = new LinkedHashMap<>();
    String targetSelection;
    FolderOptions folderOptions = new FolderOptions();
    boolean disableCursorTimeout = true;
    Collection<Document> sampleDocuments = new ArrayList<>();
    final AtomicReference<QueryContext> queryContextRef = new AtomicReference<>();
    final SchemaScanner schemaScanner;
    final List<ExportScope> scopes = new ArrayList<>();
    ExportScope exportScope;

    private final TaskContext taskContext;
    private final Supplier<ConnectedCollection> sourceSupplier;
    private final boolean useDefaultSource;
    /**
     * Set by setTargetPath, setClipboardTarget or setCollectionTarget; it stays null until one of
     * them runs.
     */
    private DataSource target;
    private int skip;
    /**
     * Zero stands for no limit, and the summary prints it as "none".
     */
    private int limit;
    /**
     * These defaults return null, an empty list or zero, so an export set up without them still
     * builds its unit.
     */
    private Supplier<String> queryString = () -> null;
    private Collection<?> selectedDocuments = Collections.emptyList();
    private Supplier<?> documents = Collections::emptyList;
    private Supplier<Integer> documentCount = () -> 0;
    private boolean includeHeaders = true;
    private boolean flattenOutput;
    private boolean appendMode;

    ExportFormatPage formatPage;
    ExportSummaryPage summaryPage;
    SchemaScanPage schemaScanPage;
    ExportIntermediatePage csvOptionsPage;
    SqlOptionsPage sqlOptionsPage;
    SqlMappingPage sqlMappingPage;
    JsonOptionsPage jsonOptionsPage;
    BsonOptionsPage bsonOptionsPage;
    CsvTargetPage csvTargetPage;
    SqlTargetPage sqlTargetPage;
    JsonTargetPage jsonTargetPage;
    FolderOptionsPage jsonFolderPage;
    FolderTargetPage bsonFolderPage;
    ArchiveTargetPage archiveTargetPage;
    TargetCollectionPage targetCollectionPage;

    /** Exports documents that are not read from a collection: a result list, a cursor or a live query. */
    public ExportWizard(TaskContext taskContext, ConnectionManager connectionManager, LiveQuery liveQuery) {
        // Every argument taken from the live query is null when the query is null, which makes the
        // export static (no connection) with no namespace and no database.
        this(liveQuery == null ? null : liveQuery.getConnection(), null, taskContext, connectionManager,
                liveQuery == null ? null : liveQuery.getDatabaseName(), liveQuery == null ? null : liveQuery.getCollectionName(), false, liveQuery);
    }

    public ExportWizard(MongoConnection connection, Supplier<ConnectedCollection> sourceSupplier, TaskContext taskContext, ConnectionManager connectionManager,
            String database, String collection, boolean useDefaultSource, LiveQuery liveQuery) {
        setWindowTitle("Export");
        this.connection = connection;
        this.sourceSupplier = sourceSupplier;
        this.taskContext = taskContext;
        this.connectionManager = connectionManager;
        this.useDefaultSource = useDefaultSource;
        // With no connection there is nothing to read a collection from, so the export can only
        // use documents it is given and no schema scanner is made.
        this.staticExport = connection == null;
        this.schemaScanner = connection == null ? null : new SchemaScanner();
        // A namespace needs both names; a database alone still counts as a single database (for
        // example database "shop" with collection null gives no namespace but sets
        // singleDatabase).
        if (database != null && collection != null) {
            namespaces.add(new Pair<>(database, collection));
        }
        if (database != null) {
            databaseNames.add(database);
            singleDatabase = true;
        }
        commandOptions.put("--gzip", new ExportOptionBase(new CommandOption("--gzip"), "Compress the output with gzip", true, false));
    }

    /**
     * Pages read and store their remembered choices in this child store, so keys such as
     * "JsonOptions.exportAsArray" stay under it.
     */
    PropertyStore getPageContext() {
        return getPropertyStore().getChild("ExportWizard");
    }

    @Override
    protected String getFinishButtonText() {
        return "Start Export";
    }

    @Override
    public void addPages() {
        // Scopes are rebuilt and ordered so the first one becomes the default. With a connection
        // and the default source: SINGLE_COLLECTION, then SELECTED_DOCUMENTS if any are selected.
        // With a connection but not the default source: CURRENT_QUERY_RESULT, the selection, then
        // SINGLE_COLLECTION from the later line. Static: CURRENT_QUERY_RESULT and the selection
        // only. A database given without a collection replaces all of these with DATABASES alone.
        scopes.clear();
        if (!staticExport && useDefaultSource) scopes.add(ExportScope.SINGLE_COLLECTION);
        if (staticExport || !useDefaultSource) scopes.add(ExportScope.CURRENT_QUERY_RESULT);
        if (!selectedDocuments.isEmpty()) scopes.add(ExportScope.SELECTED_DOCUMENTS);
        if (!staticExport && !scopes.contains(ExportScope.SINGLE_COLLECTION)) scopes.add(ExportScope.SINGLE_COLLECTION);
        if (singleDatabase && namespaces.isEmpty()) { scopes.clear(); scopes.add(ExportScope.DATABASES); }
        exportScope = scopes.get(0);

        registerPage(formatPage = new ExportFormatPage(this));
        registerPage(jsonOptionsPage = new JsonOptionsPage(this));
        registerPage(csvOptionsPage = new ExportIntermediatePage(this));
        // includeHeaders has to be set before this point, since only the options of the page just
        // created are changed here.
        if (!includeHeaders) csvOptionsPage.getCsvOptions().isAddColHeaders = false;
        registerPage(sqlOptionsPage = new SqlOptionsPage(this));
        registerPage(bsonOptionsPage = new BsonOptionsPage(this));
        registerPage(schemaScanPage = new SchemaScanPage(this));
        registerPage(sqlMappingPage = new SqlMappingPage(this));
        registerPage(jsonTargetPage = new JsonTargetPage(this));
        registerPage(jsonFolderPage = new FolderOptionsPage(this));
        registerPage(csvTargetPage = new CsvTargetPage(this));
        registerPage(sqlTargetPage = new SqlTargetPage(this));
        registerPage(bsonFolderPage = new FolderTargetPage(this));
        registerPage(archiveTargetPage = new ArchiveTargetPage(this));
        registerPage(targetCollectionPage = new TargetCollectionPage(this));
        // The target collection page is offered the source connection as its starting choice; it
        // is null for a static export.
        targetCollectionPage.setDefaultConnection(connection);
        registerPage(summaryPage = new ExportSummaryPage(this));
    }

    /** The field scan starts when its page is first shown. */
    @Override
    public WizardDialog createDialog(Shell shell) {
        WizardDialog dialog = super.createDialog(shell);
        // The listener fires on every change to the schema scan page, not only the first, so any
        // once-only behavior is left to startSchemaScan.
        dialog.addPageChangedListener(event -> {
            if (event.getSelectedPage() == schemaScanPage) schemaScanPage.startSchemaScan();
        });
        return dialog;
    }

    public DataFormat getExportFormat() {
        return formatPage.getFormat();
    }

    public ExportScope getExportScope() {
        return exportScope;
    }

    public ExportOptions getExportOptions() {
        // Requires addPages to have run, because the format and every options object come from the
        // pages; formats not listed here get the JSON options.
        switch (getExportFormat()) {
            case CSV:
                return csvOptionsPage.getCsvOptions();
            case SQL:
                return sqlOptionsPage.getColumnSelection();
            case COLLECTION:
                return targetCollectionPage.getOptions();
            case BSON_FOLDER:
            case BSON_ARCHIVE:
                return getBsonOptions();
            default:
                return jsonOptionsPage.getJsonOptions();
        }
    }

    private BsonOptions getBsonOptions() {
        List<CommandOption> options = new ArrayList<>();
        // Scope of the command: a namespace gives --db and --collection, else a single database
        // gives --db alone. For example namespace ("shop", "orders"), --gzip selected and an
        // archive target of out.gz give --db shop --collection orders --gzip --archive out.gz.
        if (!namespaces.isEmpty()) {
            options.add(new CommandOption("--db", namespaces.get(0).getFirst()));
            options.add(new CommandOption("--collection", namespaces.get(0).getSecond()));
        } else if (singleDatabase) {
            options.add(new CommandOption("--db", databaseNames.get(0)));
        }
        commandOptions.values().stream().filter(ExportOptionBase::getSelected).forEach(o -> options.add(o.getOption()));
        // The path goes in only for a file target; --archive for the archive format, --out for a
        // folder dump.
        if (target instanceof FileImportSource) {
            String path = ((FileImportSource) target).getPath().toString();
            options.add(getExportFormat() == DataFormat.BSON_ARCHIVE ? new CommandOption("--archive", path) : new CommandOption("--out", path));
        }
        return new BsonOptions(options);
    }

    /** Skip, limit and cursor timeout, for the summary. */
    public ExportOptions getGeneralOptions() {
        // The lambda reads skip, limit, the scope and the cursor timeout only when the summary is
        // built, so it shows the values current at that time, not when this method was called.
        return summary -> {
            summary.append("General options:\n");
            if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
                summary.append("\tSkip: ").append(skip).append("\n\tLimit: ").append(limit == 0 ? "none" : String.valueOf(limit)).append("\n");
            }
            summary.append("\tDisable cursor timeout: ").append(disableCursorTimeout).append("\n");
        };
    }

    public void setTargetPath(Path path) {
        target = FileImportSource.fromPath(path);
    }

    public void setClipboardTarget() {
        target = new ClipboardTarget();
    }

    public void setCollectionTarget() {
        target = targetCollectionPage.getSelectedCollection();
    }

    public List<ExportSettings> getExportUnits() {
        // For selected documents, each call of the supplier copies the selection into a new list;
        // any other scope uses the supplier given to setDocuments.
        Supplier<?> documentSupplier = exportScope == ExportScope.SELECTED_DOCUMENTS ? () -> new ArrayList<>(selectedDocuments) : documents;
        // The query string is read now, at the time the unit is built, not later when the export
        // runs.
        return Collections.singletonList(new ExportSettings(exportScope, getExportFormat(), getExportOptions(), target, queryString.get(), skip, limit,
                documentSupplier));
    }

    public void setIncludeHeaders(boolean includeHeaders) { this.includeHeaders = includeHeaders; }
    public void setFlattenOutput(boolean flattenOutput) { this.flattenOutput = flattenOutput; }
    public void setSkip(int skip) { this.skip = skip; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setAppendMode(boolean appendMode) { this.appendMode = appendMode; }

    public void setQueryString(Supplier<String> queryString) {
        // A null supplier is replaced by one that returns null, so queryString.get() never fails
        // here.
        this.queryString = queryString != null ? queryString : () -> null;
    }

    public void setSelectedDocuments(Collection<?> selected) {
        this.selectedDocuments = selected != null ? selected : Collections.emptyList();
    }

    /** The documents shown now; they are the samples of the field scan. */
    @SuppressWarnings("unchecked")
    public void setDocuments(Supplier<?> documents, Supplier<Integer> count) {
        // Calls the supplier once right away to collect samples; only Document items of a
        // Collection result are kept, and they are added to the existing samples.
        this.documents = documents;
        this.documentCount = count;
        Object list = documents.get();
        if (list instanceof Collection) {
            for (Object item : (Collection<Object>) list) {
                if (item instanceof Document) sampleDocuments.add((Document) item);
            }
        }
    }
}
