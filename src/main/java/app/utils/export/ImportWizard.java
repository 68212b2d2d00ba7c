/*
 * A multi-page wizard that imports into a MongoDB connection from JSON files, CSV, a live SQL
 * table, another collection, or a mongodump folder or archive. The constructor gathers collection
 * names for each database, with names that arrive late added through a callback that refreshes the
 * preview. It also builds the format choices and the mongorestore option groups. addPages creates
 * the pages and maps each format to its first page. The current format field then selects what
 * createImportOptions, the option getters and the BSON checks do. performFinish applies the
 * summary page's completeness and a password warning for BSON, then saves sub-page inputs.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.tools.MongoRestoreTool;
import app.utils.CheckState;
import app.utils.CommandOption;
import app.utils.NameValidator;
import app.utils.SettingsStore;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.gui.ChoiceItem;
import t3.utils.gui.SelectableItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.properties.PropertyStore;

public class ImportWizard extends BaseWizard {

    boolean enabled = true;

    /**
     * The import target. Its name titles the window, and its password state triggers the
     * mongorestore warning in performFinish.
     */
    final MongoConnection sourceConnection;


    /**
     * All page fields stay null until addPages creates them, so methods that read pages need
     * addPages to have run.
     */
    ImportFormatPage selectFormatPage;

    ArchiveImportPage bsonArchivePage;
    MongodumpFolderPage bsonFolderPage;
    JsonFilesPage jsonPage;
    MongorestoreOptionsPage restoreOptionsPage;
    CollectionSelectionPage collectionSelectionPage;
    PreviewImportPage previewPage;
    ImportSummaryPage summaryPage;

    CsvImportPage csvPage;
    CsvOptionsPage csvOptionsPage;
    CsvPreviewPage csvPreviewPage;

    CollectionImportPage collectionSourcePage;
    SqlTableImportPage sqlTablePage;
    SqlColumnsPage sqlColumnsPage;
    final ConnectionManager connectionManager;
    /**
     * The constructor rejects null for this field and for connectionManager.
     */
    final SqlConnectionStore connectionSettings;


    /**
     * Yields the mongorestore tool on demand (null when there is none); asked only for the BSON formats.
     */
    final Supplier<MongoRestoreTool> restoreToolSupplier;

    public boolean isEnabled() {
        return enabled;
    }


    MongoRestoreTool restoreTool = null;

    /**
     * Collection names for each database, keyed in the order the connection lists databases. Every
     * access takes the map's lock, because the fetch callback can add names after the constructor
     * returns.
     */
    final Map<String, Set<String>> collectionNames = new LinkedHashMap<>();


    final SettingsStore settings;

    final String sourceDatabase;

    final String sourceCollection;

    private PropertyStore propertyStore;

    @Override
    protected PropertyStore getPropertyStore() {
        return propertyStore;
    }

    /**
     * Sized to the number of DataFormat values and filled in the order used by addFormatChoices.
     */
    List<ChoiceItem> formatChoices = new ArrayList<>(DataFormat.values().length);
    /**
     * The first page to show for each format, filled in addPages.
     */
    EnumMap<DataFormat, IWizardPage> pagesByFormat = new EnumMap<>(DataFormat.class);


    /**
     * The currently selected format. createImportOptions, getDumpOptionValues, getBsonSource and
     * the whole-database checks all switch on it.
     */
    DataFormat format = DataFormat.JSON_MONGO_SHELL;

    public ImportWizard(MongoConnection connection, Supplier<MongoRestoreTool> restoreToolSupplier, SqlConnectionStore connectionSettings, ConnectionManager connectionManager, SettingsStore settings, String sourceDatabase, String sourceCollection) {
        // Wizard settings are stored per target namespace. For database shop and collection users
        // they go under the child "shop.users".
        propertyStore = super.getPropertyStore().getChild("ImportWizard").getChild(sourceDatabase + "." + sourceCollection);
        setWindowTitle("Import to " + connection.getConnectionData().getName());
        this.connectionSettings = Objects.requireNonNull(connectionSettings);
        this.connectionManager = Objects.requireNonNull(connectionManager);
        this.settings = settings;
        sourceConnection = connection;
        this.restoreToolSupplier = restoreToolSupplier;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;

        // Each database's set is created before its fetch starts, so the callback's get(dbName)
        // always finds a set to add to.
        connection.getDatabaseNames().forEach(dbName -> {
            synchronized (collectionNames) {
                collectionNames.put(dbName, new LinkedHashSet());
            }
            // names missing now are delivered later through the callback
            List names = connection.fetchCollectionNames(dbName, true, error -> {
                if (error == null) {
                    synchronized (collectionNames) {
                        // On success the callback rereads the full name list. Because it adds to a
                        // set, names that the synchronous path already added are not duplicated.
                        collectionNames.get(dbName).addAll(connection.getCollectionNames(dbName, true));
                    }
                    // With no shell yet, nothing is displayed and the refresh is skipped.
                    // Otherwise the refresh runs on the UI thread, and only while the preview page
                    // is visible.
                    Shell shell = getShell();
                    if (shell != null) {
                        shell.getDisplay().asyncExec(() -> {
                            if (previewPage != null && previewPage.isVisible()) {
                                previewPage.refresh();
                            }
                        });
                    }
                } else {
                    Logger.warn("get collection names, error: {0}", error);
                }
            });
            // A null list means the names were not ready yet, and the callback above fills the set
            // later.
            if (names != null) {
                synchronized (collectionNames) {
                    collectionNames.get(dbName).addAll(names);
                }
            } else {
                Logger.warn("No collections found for database {0}. Will do asynchronously", dbName);
            }
        });
        // Choices and options are built here, before addPages creates the pages that show them.
        addFormatChoices();
        addRestoreOptions();
    }

    /**
     * Each choice pairs a format with a short label and a longer help text.
     */
    protected void addFormatChoices() {
        formatChoices.add(new ChoiceItem(DataFormat.JSON_MONGO_SHELL, "JSON - mongo shell / Studio 3T / mongoexport", "JSON formatted files\n\nImport collections from JSON formatted files created with Studio 3T or 'mongoexport' compatible tools"));
        formatChoices.add(new ChoiceItem(DataFormat.CSV, "CSV", "Comma Separated Values\n\nImport a collection from a CSV formatted file created with Studio 3T or other applications like MS Excel.\n\nYou will be able to preview the imported data as well as configure the import process."));
        formatChoices.add(new ChoiceItem(DataFormat.SQL_LIVE_TABLE, "SQL Database", "Import data from SQL Server\n\nImport data from a live SQL database."));
        formatChoices.add(new ChoiceItem(DataFormat.BSON_FOLDER, "BSON - mongodump folder", "mongodump folder\n\nImport databases and collections from a mongodump-type folder created with Studio 3T or MongoDB's 'mongodump' command-line tool.\n\nThis import mode will use a 'mongorestore' executable to perform the import. It expects a dump root folder with a subfolder for each database. In each database folder, there should be two files per collection:\n\n  - collection.bson and collection.metadata.json\n        or\n  - collection.bson.gz and collection.metadata.json.gz if compression was used.\n\nAdditionally, there can be an 'oplog.bson' file in the root folder (generated with 'mongodump --oplog')."));
        formatChoices.add(new ChoiceItem(DataFormat.BSON_ARCHIVE, "BSON - mongodump archive", "mongodump archive\n\nImport databases and collections from a mongodump archive file created with Studio 3T or MongoDB's 'mongodump --archive' command line tool.\n\nThis import mode will use a 'mongorestore' executable to perform the import.\n\nPlease note that this file format is opaque and does not support browsing its contents. You can still, however, select to only restore a single database or collection (if present in the export)."));
        formatChoices.add(new ChoiceItem(DataFormat.COLLECTION, "Another Collection", "Import data from another collection\n\nIn addition to the more simple 'Copy Collection' feature in the connection tree, it allows you to specify how duplicates are handled."));
    }

    /**
     * Builds three groups of mongorestore flags. dumpOptions holds the general flags,
     * restoreOptions holds the user-restore flag, and extraOptions holds the two oplog flags. The
     * stopOnError, restoreUsers and oplogReplay buttons are also kept in fields for direct access.
     */
    protected void addRestoreOptions() {
        addDumpOption(new BsonOptionButton(this, "--drop", "Drop collection before import",
                "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can\u2019t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n", false));

        addDumpOption(new BsonOptionButton(this, "--keepIndexVersion", "Don't update index version", "Prevents mongorestore from upgrading the index to the latest version during the restoration process.", false));

        addDumpOption(new BsonOptionButton(this, "--noIndexRestore", "Don't restore indexes", "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output", false));

        addDumpOption(new BsonOptionButton(this, "--noOptionsRestore", "Don't restore collection options", "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n", false));

        addDumpOption(new BsonOptionButton(this, "--maintainInsertionOrder", "Preserve order of documents during restoration", "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.", false));

        stopOnErrorOption = new BsonOptionButton(this, "--stopOnError", "Stop restoring if an error is encountered on insert", "Forces mongorestore to halt the restore when it encounters an error.", false);
        addDumpOption(stopOnErrorOption);

        addDumpOption(new BsonOptionButton(this, "--bypassDocumentValidation", "Bypass document validation during the operation", "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.", false));

        addRestoreOption(restoreUsersOption = new RestoreUsersOption(this, "--restoreDbUsersAndRoles", "Restore user and role definitions for selected databases", "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.", false));

        oplogReplayOption = new OplogReplayOption(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);

        // This toggle carries a typed value, which the validator below checks. An empty return
        // means the value is accepted.
        BsonOptionCheckButton oplogLimitOption = new BsonOptionToggle(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);

        // an empty result means the value is valid
        oplogLimitOption.setValidator(
                s -> {
                    final String wrongMessage = "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
                    String value = s.trim();
                    // split drops trailing empty strings, so "123:" would otherwise parse as [123]
                    // and pass. This check rejects it.
                    if (value.endsWith(":")) {
                        return wrongMessage;
                    }
                    // "1500000000:3" gives [1500000000, 3] and passes. "1:2:3" has three parts and
                    // fails. "0" fails the seconds check. An empty part or a number beyond int
                    // range throws NumberFormatException and returns the general message.
                    List<String> parts = Arrays.asList(s.trim().split(":"));
                    try {
                        List<Integer> ints = parts.stream().
                                map(Integer::valueOf).
                                collect(Collectors.toList());
                        if (ints.size() > 2 || ints.size() <= 0)
                            return wrongMessage;
                        if (ints.get(0) <= 0)
                            return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
                        if (ints.size() > 1 && ints.get(1) <= 0)
                            return "--oplogLimit: <ordinal> must be greater than 0";
                        return "";
                    } catch (NumberFormatException ex) {
                        return wrongMessage;
                    }
                }
        );
        addExtraOption(oplogReplayOption);
        addExtraOption(oplogLimitOption);
    }


    /**
     * Returns "" when the current format has no BSON source, and throws when the source is not a
     * file.
     */
    protected String getBsonSourcePath() {
        DataSource src = getBsonSource();
        if (src == null)
            return "";
        if (src instanceof FileImportSource)
            return ((FileImportSource) src).getPath().toString();
        throw new IllegalStateException("bson source should be a file");
    }


    /**
     * Only the two BSON formats have a source page. Every other format yields null.
     */
    protected DataSource getBsonSource() {
        switch (format) {
            case BSON_ARCHIVE:
                return bsonArchivePage.getSelectedSource();
            case BSON_FOLDER:
                return bsonFolderPage.getSelectedSource();
            default:
                return null;
        }
    }


    /**
     * Builds a new import unit on each call for the current format. JSON formats reach the default
     * branch through format.isJson, and any remaining format throws.
     */
    public ImportUnit createImportOptions() {
        switch (format) {
            case BSON_ARCHIVE:
                return new BsonArchiveImportSource(this);
            case BSON_FOLDER:
                return new BsonFolderImportSource(this);
            case CSV:
                return new CsvImportOptions(this);
            case COLLECTION:
                return collectionSourcePage.createImportOptions();
            case SQL_LIVE_TABLE:
                return sqlColumnsPage.createImportUnitGroup();

            default:
                if (format.isJson)
                    return new JsonImportSource(this);

                throw new IllegalStateException("unexpected import category: " + format);
        }
    }

    /**
     * Returns the selected dump options in the order they were added, as a mutable list. This lets
     * --gzip be appended last when the current BSON page reports compressed input. For non-BSON
     * formats isCompressed stays false.
     */
    final List getDumpOptionValues() {
        List options = dumpOptions.values().stream().
                filter(SelectableItem::getSelected).
                map(SelectableItem::getOption).
                collect(Collectors.toCollection(ArrayList::new));
        boolean isCompressed = false;
        switch (format) {
            case BSON_ARCHIVE:
                isCompressed = bsonArchivePage.isCompressed();
                break;
            case BSON_FOLDER:
                isCompressed = bsonFolderPage.isCompressed();
                break;
        }
        if (isCompressed)
            options.add(new CommandOption("--gzip"));
        return options;
    }

    /**
     * Like the dump options, these keep only selected entries in the order they were added,
     * without any --gzip handling.
     */
    final List getRestoreOptionValues() {
        return restoreOptions.values().stream().filter(SelectableItem::getSelected).map(SelectableItem::getOption).collect(Collectors.toList());
    }

    final List getExtraOptionValues() {
        return extraOptions.values().stream().filter(SelectableItem::getSelected).map(SelectableItem::getOption).collect(Collectors.toList());
    }

    /**
     * Finish proceeds only when the summary page is complete. For the two BSON formats with a
     * password on the connection, the user must also pick Yes (button index 0), because
     * mongorestore receives the password on its command line. Sub-page inputs are saved only when
     * the final result is true.
     */
    @Override
    public boolean performFinish() {
        boolean result = canFinish();
        int shouldCheckPassword = (DataFormat.BSON_ARCHIVE.equals(format) || DataFormat.BSON_FOLDER.equals(format)) && sourceConnection.getConnectionData().hasPassword() ? 1 : 0;
        if (result && shouldCheckPassword != 0) {
            String[] buttonLabels = new String[]{"Yes", "No"};
            String message = "The source connection is password-protected.\n\nUsing 'mongorestore' for this import will make this password visible in the 'Task Manager' for the duration of the import.\n\nAre you sure you want to continue?";
            int decision = DialogUtils.showDialog(getShell(), "Import", message, MessageDialog.QUESTION, "mongorestore_import_password_in_command_line", buttonLabels, 0, 1);
            result = decision == 0;
        }
        if (result)
            saveSubPages();
        return result;
    }

    @Override
    public boolean canFinish() {
        // The summary page's completeness alone decides whether Finish is enabled.
        return this.summaryPage.isPageComplete();
    }


    /**
     * Registers every page, then maps each format to the first page of its branch.
     * JSON_MONGO_SHELL is the only JSON format given a page here.
     */
    @Override
    public void addPages() {
        registerPage(selectFormatPage = new ImportFormatPage(this));

        registerPage(bsonArchivePage = new ArchiveImportPage(this));
        registerPage(bsonFolderPage = new MongodumpFolderPage(this));

        registerPage(jsonPage = new JsonFilesPage(this));

        registerPage(collectionSelectionPage = new CollectionSelectionPage(this));
        registerPage(previewPage = new PreviewImportPage(this));
        registerPage(restoreOptionsPage = new MongorestoreOptionsPage(this));
        registerPage(summaryPage = new ImportSummaryPage(this));

        registerPage(csvPage = new CsvImportPage(this));
        registerPage(csvOptionsPage = new CsvOptionsPage(this));
        registerPage(csvPreviewPage = new CsvPreviewPage(this));

        if (this.connectionManager != null)
            registerPage(collectionSourcePage = new CollectionImportPage(this));

        registerPage(sqlTablePage = new SqlTableImportPage(this));
        registerPage(sqlColumnsPage = new SqlColumnsPage(this));
        pagesByFormat.put(DataFormat.BSON_ARCHIVE, bsonArchivePage);
        pagesByFormat.put(DataFormat.BSON_FOLDER, bsonFolderPage);
        pagesByFormat.put(DataFormat.JSON_MONGO_SHELL, jsonPage);
        pagesByFormat.put(DataFormat.CSV, csvPage);
        pagesByFormat.put(DataFormat.COLLECTION, collectionSourcePage);
        pagesByFormat.put(DataFormat.SQL_LIVE_TABLE, sqlTablePage);
    }

    @Override
    public IWizardPage getStartingPage() {
        return selectFormatPage;
    }



    @Override
    protected String getFinishButtonText() {
        return "Start Import";
    }


    /**
     * Checks target names in three stages: database names, then collection names, then full
     * namespaces. Only the first stage with failures is reported, so a mapping with both a bad
     * database name and a bad collection name is listed only under databases. An empty result
     * means every mapping passed.
     */
    final Optional<String> validateTargetNames(List mappings) {
        List invalidDbNames = (List) mappings.stream().
                filter((Predicate<ImportMapping>) mapping -> !NameValidator.isValidDatabaseName(mapping.getTargetDatabaseName())).
                collect(Collectors.toList());
        if (!invalidDbNames.isEmpty()) {
            StringBuilder message = new StringBuilder();
            message.append("The following database names are invalid:\n");
            Iterator iterator = invalidDbNames.iterator();
            while (iterator.hasNext()) {
                ImportMapping entry = (ImportMapping) iterator.next();
                // escapeJava makes invisible characters readable in the message; for example, a
                // tab shows as a backslash followed by t.
                message.append("\t'" + StringEscapeUtils.escapeJava(entry.getTargetDatabaseName()) + "'\n");
            }
            return Optional.of(message.toString());
        } else {
            List invalidCollNames = (List) mappings.stream().
                    filter((Predicate<ImportMapping>) mapping -> !NameValidator.isValidCollectionName(mapping.getTargetCollectionName())).
                    collect(Collectors.toList());
            if (!invalidCollNames.isEmpty()) {
                StringBuilder message = new StringBuilder();
                message.append("The following collection names are invalid:\n");
                Iterator iterator = invalidCollNames.iterator();
                while (iterator.hasNext()) {
                    ImportMapping entry = (ImportMapping) iterator.next();
                    message.append("\t'" + StringEscapeUtils.escapeJava(entry.getTargetCollectionName()) + "'\n");
                }
                return Optional.of(message.toString());
            } else {
                List invalidNamespaces = (List) mappings.stream().filter((Predicate<ImportMapping>) mapping -> !NameValidator.isValidNamespace(mapping.getTargetDatabaseName(), mapping.getTargetCollectionName())).collect(Collectors.toList());
                if (!invalidNamespaces.isEmpty()) {
                    StringBuilder message = new StringBuilder();
                    message.append("The following collection namespaces are invalid:\n");
                    Iterator iterator = invalidNamespaces.iterator();
                    while (iterator.hasNext()) {
                        ImportMapping entry = (ImportMapping) iterator.next();
                        message.append("\t'" + StringEscapeUtils.escapeJava(entry.getTargetDatabaseName() + "." + entry.getTargetCollectionName()) + "'\n");
                    }
                    return Optional.of(message.toString());
                } else {
                    return Optional.empty();
                }
            }
        }
    }


    /**
     * Only checked collection mappings are considered. The first mapping to a database and
     * collection pair is remembered, and each later mapping to the same pair is listed. Three
     * mappings to shop.users therefore list it twice. Pair equality compares both names.
     */
    protected static Optional<String> findDuplicateTargets(Stream namespaces) {
        HashSet previous = new HashSet();
        StringBuilder sb = new StringBuilder();

        namespaces.
                filter((Predicate<ImportMapping>) ImportMapping::isCollection).
                filter((Predicate<ImportMapping>) mapping -> mapping.getState() == CheckState.TRUE).
                forEach((Consumer<ImportMapping>) mapping -> {
                    Pair namespace = new Pair(mapping.getTargetDatabaseName(), mapping.getTargetCollectionName());
                    if (previous.contains(namespace)) {
                        sb.append("\t" + namespace.getFirst() + "." + namespace.getSecond() + "\n");
                    } else {
                        previous.add(namespace);
                    }
                });
        if (sb.length() > 0)
            return Optional.of("Duplicate target(s):\n" + sb.toString());
        else
            return Optional.empty();
    }

    /**
     * For an archive, returns true when its single mapping is not a collection. For a folder,
     * returns true when at least one database is checked. Other formats log an error and return
     * false.
     */
    protected boolean selectsWholeDatabases() {
        switch (format) {
            case BSON_ARCHIVE:
                return !bsonArchivePage.getDumpUnit().isCollection();
            case BSON_FOLDER:
                long selectedDatabases = collectionSelectionPage.getCheckedDatabases().count();
                return selectedDatabases > 0L;
            default:
                Logger.error("Unexpected import category: {0}", format);
                return false;
        }
    }

    /**
     * Same format rule as selectsWholeDatabases: only the two BSON formats are handled, and others log
     * an error and return false.
     */
    protected boolean restoresWholeDump() {
        // For an archive, returns true when neither a target database nor a target collection is
        // set. For a folder, returns true when some directory entry is skipped and the selection
        // page reports every included item unchanged.
        switch (format) {
            case BSON_ARCHIVE:
                ImportMapping mapping = bsonArchivePage.getDumpUnit();
                return Strings.isNullOrEmpty(mapping.getTargetDatabaseName()) && Strings.isNullOrEmpty(mapping.getTargetCollectionName());
            case BSON_FOLDER:
                return bsonFolderPage.directoryEntries.stream().filter(ImportMapping::isSkipped).findAny().isPresent() && collectionSelectionPage.isAllIncludedUnchanged();
            default:
                Logger.error("Unexpected import category: {0}", format);
                return false;
        }
    }

    /**
     * True when the restore-users flag is off and the selection page reports the included items
     * unchanged.
     */
    protected boolean needsRestoreUsersWarning() {
        return !this.restoreUsersOption.getSelected() && collectionSelectionPage.isAllIncludedUnchanged();
    }


    /**
     * The option maps are declared as HashMap but created as LinkedHashMap, so command-line order
     * follows the order options were added. Adding an option under an existing key replaces the
     * entry but keeps its original position.
     */
    final HashMap<String, SelectableItem> dumpOptions = new LinkedHashMap<>();

    BsonOptionButton stopOnErrorOption;

    final HashMap<String, SelectableItem> restoreOptions = new LinkedHashMap<>();

    BsonOptionButton restoreUsersOption = null;
    BsonOptionButton oplogReplayOption = null;

    final HashMap<String, SelectableItem> extraOptions = new LinkedHashMap<>();


    protected void addDumpOption(SelectableItem option) {
        dumpOptions.put(option.key, option);
    }

    protected void addRestoreOption(SelectableItem option) {
        restoreOptions.put(option.key, option);
    }

    protected void addExtraOption(SelectableItem option) {
        extraOptions.put(option.key, option);
    }

    /**
     * Saves the collection-source page's inputs, and the SQL table page's inputs only when the
     * collection-source page exists. Any failure is logged as a warning and does not stop
     * performFinish from returning true.
     */
    public void saveSubPages() {
        try {
            if (collectionSourcePage != null) {
                collectionSourcePage.saveInputs();
                sqlTablePage.saveInput();
            }
        } catch (Throwable e) {
            Logger.warn(e);
        }
    }

}
