/*
 * Gathers, through chained setters, suppliers that describe where documents come from: a
 * collection, a live query, a cursor or a static list. export() then opens an ExportWizard, takes
 * the single export unit the user configured and runs it. BSON formats go to a file through
 * DocumentsExporter.createBsonExport. JSON, CSV and SQL output, and copies into another
 * collection, are built as a RecordSource plus a DocumentWriter and passed to
 * DocumentsExporter.runTransfer. runExport copies the wizard's choices into the scope, skip,
 * limit, format and option fields that every later helper reads, so those helpers only make sense
 * after that copy.
 */
package app.utils;

import com.mongodb.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.core.ConnectedCollection;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.LiveQuery;
import t3.utils.jobs.Job;
import t3.utils.jobs.JobManager;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.BsonExportTask;
import t3.utils.docsview.Closeable;
import t3.utils.docsview.CollectionView;
import t3.utils.docsview.DocumentsExporter;
import app.utils.export.ClipboardTarget;
import app.utils.export.CollectionSource;
import app.utils.export.DataFormat;
import app.utils.export.DataSource;
import app.utils.export.ExportOptions;
import app.utils.export.ExportScope;
import app.utils.export.ExportSettings;
import app.utils.export.ExportWizard;
import app.utils.export.FileImportSource;
import t3.utils.export.formatoptions.CollectionOptions;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.mongo.QueryException;
import t3.utils.transfer.runner.TransferTask;
import t3.utils.transfer.source.CursorSource;
import t3.utils.transfer.documents.source.ListSource;
import t3.utils.transfer.source.RecordSource;
import t3.utils.mongo.transfer.target.CollectionTarget;
import t3.utils.mongo.transfer.target.DocumentWriter;
import t3.utils.transfer.documents.target.FormattedWriter;
import t3.utils.transfer.documents.target.format.CsvFormatter;
import t3.utils.transfer.documents.target.format.DocumentFormatter;
import t3.utils.transfer.documents.target.format.JsonFormatter;
import t3.utils.transfer.documents.target.format.SqlFormatter;
import t3.utils.transfer.documents.target.sink.ClipboardSink;
import t3.utils.transfer.documents.target.sink.DocumentSink;
import t3.utils.transfer.documents.target.sink.FileSink;
import t3.utils.hub.ConnectionHub;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.tasks.TaskContext;

/**
 * One instance keeps its state between runs: each runExport overwrites the wizard-derived fields,
 * and startJobWithHandlers overwrites currentJob.
 */
public final class ExportBuilder {

    private final MongoConnection connection;
    private final String database;
    private final String collectionName;
    private final DocumentsExporter exporter;
    private final JobManager jobManager;
    /**
     * Stays null until startJobWithHandlers creates a job; export's error path fails it and
     * runExport's finally block hands it to the JobManager.
     */
    private Job currentJob = null;
    /**
     * Returns null unless the CollectionView constructor or setShellSupplier replaces it; it
     * supplies the parent for dialogs and the clipboard sink.
     */
    private Supplier<Shell> shellSupplier = () -> null;
    /**
     * Picks the wizard constructor that takes no connection, database or collection.
     */
    private boolean noConnection = false;
    private boolean flattenOutput = false;
    private boolean includeHeaders = true;
    private boolean useDefaultSource = true;
    private boolean appendMode = false;
    /**
     * Set to COLLECTION when the constructor gets a connection; setCursor, setStaticList and
     * setLiveSource overwrite it, and the last call wins, while runExport refuses UNDEFINED.
     */
    private ExportSource sourceType = ExportSource.UNDEFINED;
    private Consumer<Job> onJobCreated = job -> {};
    /**
     * When null, errors caught in export are shown in an error dialog.
     */
    private Consumer<Exception> onError = null;
    private Supplier documentsSupplier = Collections::emptyList;
    /**
     * A bound method reference evaluates its receiver at once, so this default counts the empty
     * list returned during initialisation and always yields 0; setDocuments replaces both
     * suppliers.
     */
    private Supplier<Integer> documentCountSupplier = ((List) documentsSupplier.get())::size;
    /**
     * Skip and limit default to 0 and are read only once, when the wizard is set up.
     */
    private Supplier<Integer> skipSupplier = () -> 0;
    private Supplier<Integer> limitSupplier = () -> 0;
    private Supplier<String> queryStringSupplier = () -> null;
    private Supplier<Boolean> busySupplier = () -> false;
    private Supplier<String> queryDescriptionSupplier = () -> "";
    private Supplier<String> sortSupplier = () -> "";
    private Supplier<ConnectedCollection> connectionSupplier = () -> null;
    private Supplier<ConnectionManager> clientSupplier = () -> null;
    private Supplier<TaskContext> jobSupplier = () -> null;
    private Supplier selectedDocumentsSupplier = Collections::emptyList;
    private Supplier staticListSupplier = Collections::emptyList;
    private Supplier<Cursor> cursorSupplier = () -> null;
    private Supplier<LiveQuery> liveSourceSupplier = () -> null;
    private Supplier<String> sourceNameSupplier = () -> "Source";
    /**
     * A no-op until runExport replaces it; the status and error handlers of every job made by
     * startJobWithHandlers pass their messages through it.
     */
    private Consumer<String> onStatusMessage = message -> {};

    /**
     * Filled from the chosen ExportSettings in runExport and unset before that; the export helpers
     * below read them.
     */
    private boolean includeSchema;
    private ExportOptions formatOptions;
    private DataFormat exportFormat;
    private ExportSettings exportUnit;
    private ExportScope exportScope;
    private int skipCount;
    private int limit;

    /**
     * Joins the escaped database and collection names with a dot: shop and orders give shop.orders
     * when escaping changes neither. The result appears in SQL descriptors.
     */
    private static String qualifiedName(String database, String collection) {
        return FormatUtils.escape(database) + "." + FormatUtils.escape(collection);
    }

    /**
     * Takes connection, database and collection from the view and uses the view's shell for
     * dialogs.
     */
    public ExportBuilder(CollectionView host, DocumentsExporter exporter, JobManager jobManager) {
        this(host.getConnection(), host.getDatabase(), host.getCollectionName(), exporter, jobManager);
        this.shellSupplier = host::getShell;
    }
    
    /**
     * jobManager is checked last, so a null one throws NullPointerException after the other fields
     * are set. The source name is built on each call: database shop and collection orders give
     * "Source: shop.orders @ " followed by the server's short string.
     */
    public ExportBuilder(MongoConnection connection, String database, String collectionName, DocumentsExporter exporter, JobManager jobManager) {
        this.connection = connection;
        this.database = database;
        this.collectionName = collectionName;
        this.exporter = exporter;
        if (connection != null) {
			this.sourceType = ExportSource.COLLECTION;
			this.sourceNameSupplier = () -> String.format("Source: %s.%s @ %s", database, collectionName, this.connection.getServerInfo().toShortString());
        } else {
        	this.noConnection = true;
        }
        this.jobManager = Objects.requireNonNull(jobManager);
    }

    private Shell getShell() {
        return shellSupplier.get();
    }

    /**
     * Returns true only when runExport reports success; cancel, busy and failed exports give
     * false. An exception is logged, fails currentJob if there is one, then goes to onError or
     * else to an error dialog.
     */
    public boolean export() {
        try {
            return runExport();
        } catch (Exception e) {
            Logger.warn(e);
            if (currentJob != null) {
                currentJob.fail("Error", e);
            }
            if (onError != null) {
                onError.accept(e);
            } else {
                DialogUtils.showError(getShell(), "Export", "An unexpected error has occurred", e);
            }
        }
        return false;
    }

    private boolean runExport() throws Exception {
        // Without a connection and without a source setter call, nothing describes the documents
        // to export.
        if (sourceType == ExportSource.UNDEFINED) {
            throw new IllegalStateException("missing configuration options (undefined export data format).");
        }
        
        boolean result = false;

        final ExportWizard wizard;
        
        if (this.noConnection) {
			wizard = new ExportWizard(jobSupplier.get(), clientSupplier.get(), liveSourceSupplier.get());
		} else {
			// The lambda reads connectionSupplier each time the wizard calls it, so a supplier set
			// by setConnection is picked up.
			wizard = new ExportWizard(this.connection, () -> this.connectionSupplier.get(), jobSupplier.get(), clientSupplier.get(), database, collectionName, useDefaultSource, liveSourceSupplier.get());
		}
        // From here on, any status or error message of a job created in this run disposes the
        // wizard.
        onStatusMessage = msg -> wizard.dispose();
        wizard.setIncludeHeaders(includeHeaders);
        wizard.setFlattenOutput(flattenOutput);
        // The documents and query string go in as suppliers, while skip, limit and the selected
        // documents are evaluated now.
        wizard.setDocuments(documentsSupplier, documentCountSupplier);
        wizard.setSkip(skipSupplier.get());
        wizard.setLimit(limitSupplier.get());
        wizard.setQueryString(queryStringSupplier);
        // The selection supplier must yield a Collection or this cast throws.
        wizard.setSelectedDocuments((Collection) selectedDocumentsSupplier.get());
        wizard.setAppendMode(appendMode);

        // A cancelled or closed dialog returns before any job exists.
        if (wizard.createDialog(getShell()).open() != Window.OK) {
        	wizard.dispose();
            return false;
        }

        // Busy is checked only after the dialog is confirmed, so the user can fill in the wizard
        // while an earlier operation runs but cannot start another.
        if (busySupplier.get()) {
            DialogUtils.openInformation(getShell(), "Busy", "Previous operation still running!");
            wizard.dispose();
            return false;
        }
        
        List<ExportSettings> exportUnits = wizard.getExportUnits();
        // Zero units and more than one unit both throw; export catches this and reports it.
        if (exportUnits.size() == 0) {
        	throw new IllegalStateException("nothing to export");
        } else if (exportUnits.size() > 1) {
        	throw new IllegalStateException("Unexpected number of export units: Should be one.");
        }
        exportUnit = exportUnits.get(0);
        exportScope = exportUnit.getScope();
        skipCount = exportUnit.getSkip();
        limit = exportUnit.getLimit();
        
        formatOptions = exportUnit.getExportOptions();
        // A query-based unit turns on includeSchema, which is passed to each collection source.
        includeSchema = exportUnit.isQueryBased();
        exportFormat = exportUnit.getExportFormat();
    	
    	// The third value is the SQL flavour when the options are SqlOptions, otherwise "N/A".
    	ConnectionHub.INSTANCE.logExecutedExport(
    			exportScope.name(),
    			exportFormat.name(),
    			(formatOptions instanceof SqlOptions) ? ((SqlOptions) formatOptions).getSqlFormat().name() : "N/A");
    
        boolean success = false;
        
        try {
            final DataSource target = exportUnit.getTarget();
            // BSON can only be written to a file; any other target is logged and the result stays
            // false.
            if (exportFormat.isBson) {
            	if (target instanceof FileImportSource) {
            		success = exportToFile((FileImportSource) target);
            	} else {
            		Logger.warn("Unhandled target: {0}", target);
            	}
            	
            } else if (target instanceof FileImportSource || target instanceof ClipboardTarget || target instanceof CollectionSource ) {
            	
            	success = exportToTarget(target);
            	
            } else {
            	Logger.warn("Unhandled target: {0}", target);
            }
            result = success;
            
            // The output path is recorded only for a successful file export.
            if (target instanceof FileImportSource && result) {
            	currentJob.setOutputFile(((FileImportSource) target).getPath());
            }
        } finally {
        	// This runs even when a helper throws, so the job is handed back before the exception
        	// reaches export.
        	jobManager.finishJob(currentJob);
        }

        return result;
    }
    
    /**
     * Builds the source, the writer and the task before creating a job, so a null source or
     * writer, such as an empty selection, returns false without any job. For SINGLE_COLLECTION the
     * source name is null, and the task gets that null.
     */
    private boolean exportToTarget(DataSource target) throws Exception {

        String sourceName = buildSourceName();
        
        RecordSource source = createRecordSource(target);
        if (source == null) {
        	return false;
        }
        
        DocumentWriter writer = createTargetWriter(target, sourceName);
        if (writer == null) {
        	return false;
        }
        
        TransferTask task = new TransferTask(sourceName, source, writer);

        Closeable job = startTargetJob(target, sourceName);
        if (job == null) {
        	return false;
        }

        exporter.runTransfer(task, job);

        return true;
    }

	/**
	 * File and clipboard targets get a formatter paired with a sink; a collection target gets a
	 * CollectionTarget. Any other target yields null.
	 */
	private DocumentWriter createTargetWriter(DataSource target, String sourceName) {
		DocumentWriter writer = null;
		
        if (target instanceof FileImportSource || target instanceof ClipboardTarget) {

            DocumentFormatter formatter = createFormatter(sourceName);
            DocumentSink sink = createTargetSink(target);
            writer = new FormattedWriter(formatter, sink);

		} else if (target instanceof CollectionSource) {

            // The target collection is cleared for SINGLE_COLLECTION, and for CURRENT_QUERY_RESULT
            // when the source is COLLECTION or LIVE; cursor, static-list and selection exports
            // keep its contents.
            boolean clearCollection = false;
            if (exportScope == ExportScope.SINGLE_COLLECTION) {
            	clearCollection = true;
            } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            	switch (sourceType) {
	            	case COLLECTION:
	            	case LIVE:
	            		clearCollection = true;
	            		break;
	            		
	            	case CURSOR:
	            	case STATIC_LIST:
	            	default:
	            		clearCollection = false;
            	}
            	
            } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            	clearCollection = false;
            }
		
			// For a collection target the wizard's options must be CollectionOptions, and the
			// insertion mode is taken from them.
			writer = new CollectionTarget(((CollectionSource) target).getConnection(), ((CollectionSource) target).getDatabase(),
					((CollectionSource) target).getCollection(), ((CollectionOptions) formatOptions).documentInsertionMode, clearCollection);
		}
		
		return writer;
	}

    /**
     * isJson is tested first, so every JSON-flavoured format gets a JsonFormatter. The options
     * must match the format or the cast throws, and only the SQL formatter receives the
     * descriptor.
     */
    private DocumentFormatter createFormatter(String sourceName) {
    	DocumentFormatter formatter;
    	
        String descriptor = buildSourceDescription(sourceName);
        
        // The descriptor is computed for every format but used only by SQL.
        if (exportFormat.isJson) {
            formatter = new JsonFormatter(exportFormat, (JsonOptions) formatOptions);
        } else if (exportFormat == DataFormat.CSV) {
            formatter = new CsvFormatter((CsvOptions) formatOptions);
        } else if (exportFormat == DataFormat.SQL) {
            formatter = new SqlFormatter(descriptor, (SqlOptions) formatOptions);
        } else {
            throw new UnsupportedOperationException("export format " + exportFormat);
        }
        
		return formatter;
	}

    private DocumentSink createTargetSink(DataSource target) {
        DocumentSink sink;
        if (target instanceof FileImportSource) {
            // The sink is given the path as a string.
            sink = new FileSink(((FileImportSource) target).getPath().toString());
        } else if (target instanceof ClipboardTarget) {
            // The clipboard sink needs the shell, so with the default supplier it gets null.
            sink = new ClipboardSink(getShell());
        } else {
        	throw new IllegalArgumentException();
        }
        
		return sink;
	}
    
    /**
     * The job title comes from the target kind and the scope. SINGLE_COLLECTION uses
     * sourceNameSupplier because buildSourceName returns null there. Any other scope, DATABASES
     * for one, returns null, and exportToTarget then reports false.
     */
    private Closeable startTargetJob(DataSource target, String sourceName) {
    	if (target instanceof FileImportSource) {
    		// ---------------------- FILE
			if (exportScope == ExportScope.SINGLE_COLLECTION) {
				return startJob("Export Collection To File", sourceNameSupplier.get(), String.format("Target: %s", ((FileImportSource) target).getPath()));
			} else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
				return startJob("Export Query To File", sourceName, String.format("Target: %s", ((FileImportSource) target).getPath()));
			} else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
				return startJob("Export Selection To File", sourceNameSupplier.get() + " -> selected documents only", String.format("Target: %s", ((FileImportSource) target).getPath()));
			}
		} else if (target instanceof ClipboardTarget) {
			// ---------------------- CLIPBOARD
			if (exportScope == ExportScope.SINGLE_COLLECTION) {
				return startJob("Export Collection To Clipboard", sourceNameSupplier.get(), "Target: clipboard");
			} else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
				return startJob("Export Query To Clipboard", sourceName, "Target: clipboard");
			} else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
				return startJob("Export Selection To Clipboard", sourceName + " -> selected documents only", "Target: clipboard");
			}
		} else if (target instanceof CollectionSource) {
			// ---------------------- COLLECTION
			if (exportScope == ExportScope.SINGLE_COLLECTION) {
				return startJob("Export Collection To Collection", sourceNameSupplier.get(), String.format("Target: %s.%s @ %s", ((CollectionSource) target).getDatabase(), ((CollectionSource) target).getCollection(), ((CollectionSource) target).getConnection().getServerInfo().toShortString()));
			} else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
				return startJob("Export Query To Collection", sourceName, String.format("Target: %s.%s @ %s", ((CollectionSource) target).getDatabase(), ((CollectionSource) target).getCollection(), ((CollectionSource) target).getConnection().getServerInfo().toShortString()));
			} else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
				return startJob("Export Selection To Collection", sourceName + " -> selected documents only", String.format("Target: %s.%s @ %s", ((CollectionSource) target).getDatabase(), ((CollectionSource) target).getCollection(), ((CollectionSource) target).getConnection().getServerInfo().toShortString()));
			}
		}
		
		return null;
	}
    
    /**
     * Example: for CURRENT_QUERY_RESULT on a COLLECTION source, "Source: shop.orders @ srv"
     * becomes "Source: shop.orders @ srv -> result from: {a:1}, active", where {a:1} is the unit's
     * query string and active is the query description. SINGLE_COLLECTION gives null.
     */
    private String buildSourceName() {
        String result = null;

        if (exportScope == ExportScope.SINGLE_COLLECTION) {
        	// leave as 'null'
        	
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            result = sourceNameSupplier.get();
            if (sourceType == ExportSource.COLLECTION) {
                result += String.format(" -> result from: %s, %s", exportUnit.getQueryString(), queryDescriptionSupplier.get());
            }
            
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            result = sourceNameSupplier.get();
        }
        
		return result;
	}

	/**
	 * Builds the SQL descriptor. Collection and live sources name their namespace, and a blank
	 * source name falls back to a placeholder. Any unlisted case gives "", including
	 * CURRENT_QUERY_RESULT with UNDEFINED.
	 */
	private String buildSourceDescription(String sourceName) {
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
            return "MongoDB Source Collection: `" + qualifiedName(database, collectionName) + "`";
            
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            switch (sourceType) {
                case COLLECTION:
                    return "MongoDB Source Collection: `" + qualifiedName(database, collectionName) + "`";
                
                case LIVE:
                    // Requires a live source; a null one throws here.
                    return "MongoDB Source Collection: `" + liveSourceSupplier.get().getNamespace() + "`";
                    
                case STATIC_LIST:
                    return FormatUtils.isBlank(sourceName) ? "Source: <selected documents>" : sourceName;
                
                case CURSOR:
                    return FormatUtils.isBlank(sourceName) ? "Source: <cursor>" : sourceName;
            }
            
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            return FormatUtils.isBlank(sourceName) ? "Source: <selected documents>" : sourceName;
        }
        
        return "";
    }

    private RecordSource createRecordSource(final DataSource target) throws QueryException {
    	// Sources are closed after the transfer except when the target is a collection.
    	boolean closeAfterTransfer = true;
    	
    	if (target instanceof CollectionSource) {
    		closeAfterTransfer = false;
    	}
    	
        RecordSource result = null;

        // Returns null for any scope or source type not listed, for example DATABASES.
        if (exportScope == ExportScope.SINGLE_COLLECTION) {
        	// grab all documents in collection without query/filter and sorting
			CollectionQuery query = CollectionQuery.of(connection, database, collectionName);
            result = new t3.utils.transfer.source.CollectionSource(connection, query, closeAfterTransfer, includeSchema);
            
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
            switch (sourceType) {
                case COLLECTION:
                    // documents selected by the current query, sort, skip and limit
                	CollectionQuery query = CollectionQuery
                			.of(connection, database, collectionName)
                			.query(exportUnit.getQueryString(), queryDescriptionSupplier.get())
                			.sort(sortSupplier.get())
                			.skip(skipCount)
                			.limit(limit);
        			result = new t3.utils.transfer.source.CollectionSource(connection, query, closeAfterTransfer, includeSchema);
        			break;
        		
                case LIVE:
                	LiveQuery source = liveSourceSupplier.get();
                	// This changes the shared LiveQuery object itself, so the skip and limit stay
                	// on it after the export.
                	source.setSkipAndLimit(skipCount, limit);
                    result = new t3.utils.transfer.source.CollectionSource(connection, source, closeAfterTransfer, includeSchema);
                    break;
                    
                case STATIC_LIST:
                    // The list is passed as it is; a null from setStaticList(null) goes into
                    // ListSource.
                    result = new ListSource((List) staticListSupplier.get());
        			break;
        			
                case CURSOR:
                    result = new CursorSource(cursorSupplier.get());
        			break;
        			
            }
	            
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            // only the documents selected by the user
            List documents = (List) exportUnit.getDocumentSupplier().get();
            // A null or empty selection leaves the result null, and the export returns false.
            if (documents != null && documents.size() >= 1) {
                // The converted documents are copied into a new list.
                result = new ListSource(new ArrayList<>(DocumentsExporter.toDocuments(documents)));
            }
        }
        return result;
    }

    private boolean exportToFile(FileImportSource fileTarget) throws Exception {
    	boolean result = false;
    	
        // DATABASES is handled like SINGLE_COLLECTION here, unlike on the formatted-output path.
        if (exportScope == ExportScope.SINGLE_COLLECTION || exportScope == ExportScope.DATABASES) {
            result = exportCollectionToFile(fileTarget);
            
        } else if (exportScope == ExportScope.CURRENT_QUERY_RESULT) {
        	result = exportQueryToFile(fileTarget);
            
        } else if (exportScope == ExportScope.SELECTED_DOCUMENTS) {
            result = exportSelectionToFile(fileTarget);
        }
        
        return result;
    }

	/**
	 * Creates the job first because the BSON export task is built against it; the result is true
	 * unless something throws.
	 */
	private boolean exportCollectionToFile(FileImportSource fileTarget) throws Exception {
		Job job = startJob("Export Collection To File", sourceNameSupplier.get(), String.format("Target: %s", fileTarget.getPath()));
		
		BsonExportTask exportTask = exporter.createBsonExport(connection, exportUnit, job);
		job.start(exportTask);
		return true;
	}

	private boolean exportQueryToFile(FileImportSource fileTarget) throws Exception {
		boolean result;
		String sourceName = sourceNameSupplier.get();
		
		// Only a COLLECTION source gets the query text and description appended, as in
		// buildSourceName.
		if (sourceType == ExportSource.COLLECTION) {
			sourceName += String.format(" -> result from: %s, %s", exportUnit.getQueryString(), queryDescriptionSupplier.get());
		}
		Job job = startJob("Export Query To File", sourceName, String.format("Target: %s", fileTarget.getPath()));
		
		BsonExportTask exportTask = null;
		// The job is already created when CURSOR or STATIC_LIST throws, so export marks it failed
		// and runExport still finishes it.
		switch (sourceType) {
			case CURSOR:
			case STATIC_LIST:
				throw new UnsupportedOperationException("Exporting a static document or cursor to BSON is not supported");
				
		
			case COLLECTION:
			case LIVE:
				exportTask = exporter.createBsonExport(connection, exportUnit, job);
				break;
		}
		// A null task from the exporter ends as false, and the job is never started.
		if (exportTask == null) {
			result = false;
		} else {
			job.start(exportTask);
			result = true;
		}
		return result;
	}

	private boolean exportSelectionToFile(FileImportSource fileTarget) throws Exception {
		boolean result;
		
		// An empty selection returns false before any job is created.
		List documents = (List) exportUnit.getDocumentSupplier().get();
		if (documents != null && documents.size() >= 1) {
		    Job job = startJob("Export Selection To File", sourceNameSupplier.get() + " -> selected documents only", String.format("Target: %s", fileTarget.getPath()));
		    BsonExportTask exportTask = exporter.createBsonExport(connection, exportUnit, job);
		    if (exportTask == null) {
		        result = false;
		    } else {
		        job.start(exportTask);
		        result = true;
		    }
		} else {
			result = false;
		}
		
		return result;
	}
    
    /**
     * Creates a plain user job with no extra listener, handlers or preview flag.
     */
    private Job startJob(final String description, final String... additionalDesc) {
    	return startJobWithHandlers(null, null, null, false, description, additionalDesc);
    }

    private Job startJobWithHandlers(final Closeable listener, final Function<String, Void> statusHandler, final Consumer<Throwable> errorHandler, final boolean markAsPreview, final String description, final String... additionalDesc) {
        
		// USER_JOB is always set, and PREVIEW is added with a bitwise OR when requested.
		int jobFlags = JobManager.USER_JOB;
		if (markAsPreview) {
			jobFlags |= JobManager.PREVIEW;
		}
		
		// Calls the caller's handler first, then onStatusMessage; it returns null because the
		// Function type requires a Void result.
		Function<String, Void> newStatusHandler = message -> {
			if (statusHandler != null) {
				statusHandler.apply(message);
			}
			onStatusMessage.accept(message);
			return null;
		};
		
		Consumer<Throwable> newErrorHandler = t -> {
			if (errorHandler != null) {
				errorHandler.accept(t);
			}
			// Errors reach onStatusMessage as message text from ErrorUtils.
			onStatusMessage.accept(ErrorUtils.getMessage("", t));
		};
		
		// currentJob is overwritten here, so it always holds the latest job this builder created.
		currentJob = jobManager.createJob(listener, newStatusHandler, newErrorHandler, description, jobFlags, additionalDesc);
		notifyJobCreated(currentJob);
		
		return currentJob;
    }
    
    private Job notifyJobCreated(Job job) {
        onJobCreated.accept(job);
        
        return job;
    }

    public ExportBuilder setLimitSupplier(Supplier<Integer> supplier) {
        this.limitSupplier = supplier;
        return this;
    }
    
    public ExportBuilder setSkipSupplier(Supplier<Integer> supplier) {
        this.skipSupplier = supplier;
        return this;
    }

    /**
     * null counts as 0. A Number is read through intValue on each get, so 2.9 gives 2.
     */
    public ExportBuilder setLimit(Number limit) {
        this.limitSupplier = limit != null ? limit::intValue : () -> 0;
        return this;
    }

    public ExportBuilder setSkip(Number skip) {
        this.skipSupplier = skip != null ? skip::intValue : () -> 0;
        return this;
    }

    /**
     * Read by the wizard through the supplier, not copied.
     */
    public ExportBuilder setQueryString(Supplier<String> supplier) {
        this.queryStringSupplier = supplier;
        return this;
    }
    
    public ExportBuilder setBusySupplier(Supplier<Boolean> supplier) {
        this.busySupplier = supplier;
        return this;
    }

    /**
     * Unlike setLiveSource, this does not change sourceType.
     */
    public ExportBuilder setQuerySource(Supplier<LiveQuery> liveSource, Supplier<String> queryDescr, Supplier<String> sortSupplier) {
        this.liveSourceSupplier = liveSource;
        this.queryDescriptionSupplier = queryDescr;
        this.sortSupplier = sortSupplier;
        return this;
    }

    public ExportBuilder setErrorHandler(Consumer<Exception> handler) {
        this.onError = handler;
        return this;
    }

    /**
     * With a null count supplier, the count is fixed now from the list the document supplier
     * returns at this call, so that supplier must yield a List.
     */
    public ExportBuilder setDocuments(Supplier docSource, Supplier<Integer> docCount) {
        this.documentsSupplier = docSource != null ? docSource : Collections::emptyList;
        this.documentCountSupplier = docCount != null ? docCount : ((List) this.documentsSupplier.get())::size;
        return this;
    }

    public ExportBuilder setJobCreatedHandler(Consumer<Job> onCreateJob) {
        this.onJobCreated = onCreateJob;
        return this;
    }

    public ExportBuilder setCursor(Supplier<Cursor> supplier) {
        // A null supplier becomes one returning null, which CursorSource then receives.
        this.cursorSupplier = supplier != null ? supplier : () -> null;
        this.sourceType = ExportSource.CURSOR;
        return this;
    }

    public ExportBuilder setStaticList(Supplier staticList) {
        // A null supplier becomes one returning null, not an empty list.
        this.staticListSupplier = staticList != null ? staticList : () -> null;
        this.sourceType = ExportSource.STATIC_LIST;
        return this;
    }

    public ExportBuilder setLiveSource(Supplier<LiveQuery> liveSource) {
        // No null check; a null supplier fails when a live export reads it.
        this.liveSourceSupplier = liveSource;
        this.sourceType = ExportSource.LIVE;
        return this;
    }

    public ExportBuilder setSourceName(Supplier<String> sourceName) {
        this.sourceNameSupplier = sourceName;
        return this;
    }

    public ExportBuilder setFlattenOutput(boolean flattenOutput) {
        this.flattenOutput = flattenOutput;
        return this;
    }

    /**
     * The wizard reads this supplier lazily through a lambda built in runExport.
     */
    public ExportBuilder setConnection(Supplier<ConnectedCollection> connectionSupplier) {
        this.connectionSupplier = connectionSupplier;
        return this;
    }

    public ExportBuilder setClient(Supplier<ConnectionManager> clientSupplier) {
        this.clientSupplier = clientSupplier;
        return this;
    }

    public ExportBuilder setJob(Supplier<TaskContext> supplier) {
        this.jobSupplier = supplier;
        return this;
    }

    public ExportBuilder setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
        return this;
    }

    /**
     * Evaluated once per run and cast to Collection there.
     */
    public ExportBuilder setSelectedDocuments(Supplier selectionSupplier) {
        this.selectedDocumentsSupplier = selectionSupplier;
        return this;
    }

    /**
     * Overrides the constructor's choice: with true, the wizard gets no connection even when one
     * exists, and sourceType stays as it is.
     */
    public ExportBuilder setNoConnection(boolean noConnection) {
        this.noConnection = noConnection;
        return this;
    }

    public ExportBuilder setShellSupplier(Supplier<Shell> shellSupplier) {
        this.shellSupplier = shellSupplier;
        return this;
    }

    /**
     * Passed only to the wizard constructor used when a connection exists.
     */
    public ExportBuilder setUseDefaultSource(boolean useDefaultSource) {
        this.useDefaultSource = useDefaultSource;
        return this;
    }

    /**
     * Passed on to the wizard before it opens.
     */
    public ExportBuilder setAppendMode(boolean appendMode) {
        this.appendMode = appendMode;
        return this;
    }
}
