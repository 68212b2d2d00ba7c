package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.BSONObject;
import org.eclipse.swt.widgets.Shell;

import com.google.common.base.Strings;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import app.utils.MongoToolLocator;
import app.utils.export.ExportScope;
import app.utils.export.ExportSettings;
import t3.utils.connman.MongoConnection;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.export.formatoptions.BsonOptions;
import t3.utils.jobs.Job;
import t3.utils.mongo.DocumentConverter;
import t3.utils.transfer.runner.TransferCallbacks;
import t3.utils.transfer.runner.TransferResult;
import t3.utils.transfer.runner.TransferTask;

/**
 * Runs exports as jobs: a transfer on the job's thread with its callbacks routed to the job, or
 * mongodump; shows their progress and how each ended.
 */
public class DocumentsExporter {
    private final Shell shell;
    private final String title;

    /** Without a shell the outcome of a job is only in the job. */
    public DocumentsExporter() {
        this(null);
    }

    /** Shows the outcome of each job over the shell: its error, or its final status. */
    public DocumentsExporter(Shell shell) {
        this.shell = shell;
        this.title = shell == null ? null : shell.getText();
    }

    /**
     * While the job runs, the window title shows its progress; at its end, how it ended.
     */
    public void track(Job job) {
        if (shell == null || shell.isDisposed()) return;
        shell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (shell.isDisposed()) return;
                boolean done = job.isDone();
                shell.setText(done ? title : title + " - " + job.getTitle() + " " + job.getProgressText());
                if (!done) shell.getDisplay().timerExec(500, this);
            }
        });
        job.whenDone(this::report);
    }

    private void report(Job job) {
        if (shell == null || shell.isDisposed()) return;
        shell.getDisplay().asyncExec(() -> {
            if (job.getState() == Job.State.FAILED) {
                DialogUtils.showError(shell, job.getTitle(), job.getStatus());
            } else if (job.getState() == Job.State.DONE) {
                DialogUtils.openInformation(shell, job.getTitle(), job.getStatus());
            }
        });
    }

    public void runTransfer(TransferTask task, Closeable handle) {
        runTransfer(task, (Job) handle, "Export", "exported");
    }

    /** Runs the transfer as the job, tracked; its outcome reads "<action> failed after ..." or "n document(s) <done>". */
    public void runTransfer(TransferTask task, Job job, String action, String done) {
        track(job);
        task.setCallbacks(new TransferCallbacks() {
            @Override
            public void onMessage(String message) {
                job.setStatus(message);
            }

            @Override
            public void onError(TransferResult result, Throwable error) {
                job.fail(action + " failed after " + result.getDocumentCount() + " document(s)", error);
            }

            @Override
            public void onCompleted(TransferResult result) {
                String warning = Strings.nullToEmpty(result.getWarning());
                job.complete(result.getDocumentCount() + " document(s) " + done + (warning.isEmpty() ? "" : "\n" + warning));
            }

            @Override
            public void onAborted(TransferResult result) {
                job.abort();
            }
        });
        job.start(task);
    }

    /**
     * mongodump with the unit's options; the current query or the _ids of the selected documents
     * go to it as its query.
     */
    public BsonExportTask createBsonExport(MongoConnection connection, ExportSettings unit, Job job) {
        String query = null;
        if (unit.getScope() == ExportScope.CURRENT_QUERY_RESULT) {
            query = unit.getQueryString();
        } else if (unit.getScope() == ExportScope.SELECTED_DOCUMENTS) {
            BasicDBList ids = new BasicDBList();
            for (Document doc : toDocuments((List<?>) unit.getDocumentSupplier().get())) ids.add(doc.getId());
            query = new BasicDBObject("_id", new BasicDBObject("$in", ids)).toJson();
        }
        track(job);
        return new BsonExportTask(MongoToolLocator.getMongodumpPath(), connection, (BsonOptions) unit.getExportOptions(), query, job);
    }

    /**
     * The documents of the given items: documents, the documents their fields belong to, or raw
     * BSON objects; each document once.
     */
    public static Collection<Document> toDocuments(List<?> items) {
        List<Document> documents = new ArrayList<>();
        for (Object item : items) {
            Document doc = item instanceof DocumentChange ? ((DocumentChange) item).getDocument()
                    : item instanceof BSONObject ? DocumentConverter.toDocument((BSONObject) item, "")
                    : item instanceof org.bson.Document ? DocumentConverter.toDocument(new BasicDBObject((org.bson.Document) item), "") : null;
            if (doc != null && !documents.contains(doc)) documents.add(doc);
        }
        return documents;
    }
}
