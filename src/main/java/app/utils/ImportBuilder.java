/*
 * Turns an import chosen in the wizard into started jobs that all write into one connection.
 * importData opens the wizard and, only on OK, hands the unit it built to run, which picks a
 * branch by the unit's runtime type. JSON, CSV, collection and SQL units become transfer tasks
 * that transfer() gives to the exporter under a new job; each BSON unit gets its own mongorestore
 * job. A unit of no listed type, or null, yields an empty list.
 */
package app.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.utils.export.BsonFolderImportSource;
import app.utils.export.CollectionSource;
import app.utils.export.ImportUnit;
import app.utils.export.ImportWizard;
import app.utils.export.BsonImportUnit;
import app.utils.export.CollectionImportOptions;
import app.utils.export.CsvImportOptions;
import app.utils.export.JsonImportSource;
import app.utils.export.SqlLiveTableImportUnit;
import app.utils.export.TextImportUnit;
import t3.tools.MongoRestoreTool;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.docsview.DocumentsExporter;
import t3.utils.jobs.Job;
import t3.utils.jobs.JobManager;
import t3.utils.mongo.transfer.target.CollectionTarget;
import t3.utils.transfer.runner.CollectionCopyTask;
import t3.utils.transfer.runner.TransferTask;
import t3.utils.transfer.source.CsvSource;
import t3.utils.transfer.source.JsonSource;
import t3.utils.transfer.source.RecordIterator;
import t3.utils.transfer.source.SqlQuerySource;

/**
 * Runs one import into a connection: shows the import wizard and turns the unit it built into
 * jobs, a transfer into the target collection for JSON, CSV, SQL and collection sources and a
 * mongorestore run for each BSON unit.
 */
public final class ImportBuilder {
    /**
     * Every import writes into this connection; a collection copy reads from its source's own
     * connection.
     */
    private final MongoConnection connection;
    private final String database;
    private final String collection;
    private final ConnectionManager connectionManager;
    private final DocumentsExporter exporter;
    private final JobManager jobManager;

    /** database and collection (either may be null) preset the targets; the exporter shows how each job ends. */
    public ImportBuilder(MongoConnection connection, String database, String collection, ConnectionManager connectionManager, DocumentsExporter exporter, JobManager jobManager) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.connectionManager = connectionManager;
        this.exporter = exporter;
        this.jobManager = jobManager;
    }

    /**
     * The restore tool locator goes in as a method reference and is not called here; the preset
     * names pass through even when null.
     */
    public ImportWizard createWizard() {
        return new ImportWizard(connection, MongoRestoreTool::locate, new SqlConnectionStore(), connectionManager, null, database, collection);
    }

    /** Opens the wizard; on Finish starts the import. The jobs started, none when cancelled. */
    public List<Job> importData(Shell shell) {
        ImportWizard wizard = createWizard();
        // Any result other than Window.OK starts nothing.
        if (wizard.createDialog(shell).open() != Window.OK) {
            return Collections.emptyList();
        }
        return run(wizard.createImportOptions());
    }

    /** Starts the jobs that carry out the unit. */
    public List<Job> run(ImportUnit unit) {
        // Jobs are added in the order the units are met.
        List<Job> jobs = new ArrayList<>();
        try {
            // Branches are tested in this order, so a unit that matches several types takes the
            // first match.
            if (unit instanceof JsonImportSource) {
                for (TextImportUnit text : ((JsonImportSource) unit).getUnits()) {
                    jobs.add(transfer(jsonTask(text), text.getSource().getName(), text.getTargetDatabaseName(), text.getTargetCollectionName()));
                }
            } else if (unit instanceof CsvImportOptions) {
                CsvImportOptions csv = (CsvImportOptions) unit;
                // CSV has a single text unit, and the CSV options object itself is also handed to
                // CsvSource.
                TextImportUnit text = csv.getDumpUnit();
                jobs.add(transfer(new TransferTask(new CsvSource(text.getContent(), csv), target(text.getTargetDatabaseName(), text.getTargetCollectionName(), text)),
                        text.getSource().getName(), text.getTargetDatabaseName(), text.getTargetCollectionName()));
            } else if (unit instanceof CollectionImportOptions) {
                CollectionImportOptions copy = (CollectionImportOptions) unit;
                CollectionSource from = copy.getSource();
                // Reads from the source connection and writes under the chosen target names and
                // insertion mode.
                jobs.add(transfer(new CollectionCopyTask(from.getConnection(), from.getDatabase(), from.getCollection(), connection,
                        copy.getTargetDatabaseName(), copy.getTargetCollectionName(), false, copy.documentInsertionMode, false),
                        from.getName(), copy.getTargetDatabaseName(), copy.getTargetCollectionName()));
            } else if (unit instanceof SqlLiveTableImportUnit) {
                SqlLiveTableImportUnit sql = (SqlLiveTableImportUnit) unit;
                jobs.add(transfer(new TransferTask(new SqlQuerySource(sql), new CollectionTarget(connection, sql.getTargetDatabaseName(),
                        sql.getTargetCollectionName(), sql.getInsertionMode())), sql.getSource().getName(), sql.getTargetDatabaseName(), sql.getTargetCollectionName()));
            } else if (unit instanceof BsonFolderImportSource) {
                BsonFolderImportSource bson = (BsonFolderImportSource) unit;
                for (BsonImportUnit restore : bson.getUnits()) {
                    // Restore jobs bypass transfer(): each one is tracked, then started with the
                    // restore tool's task, and the options text is its detail.
                    Job job = jobManager.createJob(null, null, null, "mongorestore", JobManager.USER_JOB, restore.getOptions().toString());
                    exporter.track(job);
                    job.start(bson.getRestoreTool().createTask(connection, restore, job));
                    jobs.add(job);
                }
            }
        } catch (IOException e) {
            Job job = jobManager.createJob(null, null, null, "Import", JobManager.USER_JOB);
            exporter.track(job);
            job.fail("Cannot read the import source", e);
            jobs.add(job);
        }
        return jobs;
    }

    /**
     * Shared by the JSON and CSV branches, so both use the text unit's insertion mode.
     */
    private CollectionTarget target(String db, String coll, TextImportUnit text) {
        return new CollectionTarget(connection, db, coll, text.getInsertionMode());
    }

    /** A JSON transfer; a unit to validate is read through once before anything is written. */
    private TransferTask jsonTask(TextImportUnit text) {
        // Validation reads a separate JsonSource over the same content, which is closed in finally
        // even when a record fails.
        return new TransferTask(new JsonSource(text.getContent()), target(text.getTargetDatabaseName(), text.getTargetCollectionName(), text)) {
            @Override
            protected void beforeTransfer() {
                if (text.isValidateJson()) {
                    callbacks.onMessage("Validating JSON...");
                    JsonSource check = new JsonSource(text.getContent());
                    try {
                        // The body is empty because reading each record is the check, and any
                        // error propagates out of beforeTransfer.
                        for (RecordIterator records = check.createIterator(); records.hasNextRecord(); records.nextRecord()) {
                            // only read
                        }
                    } finally {
                        check.close();
                    }
                }
            }
        };
    }

    private Job transfer(TransferTask task, String from, String db, String coll) {
        // For source orders.json going into shop.orders, the job is named Import orders.json into
        // shop.orders.
        Job job = jobManager.createJob(null, null, null, "Import " + from + " into " + db + "." + coll, JobManager.USER_JOB, from);
        // The exporter runs the task under this job and reports the end text with the target
        // namespace.
        exporter.runTransfer(task, job, "Import", "imported into " + db + "." + coll);
        return job;
    }
}
