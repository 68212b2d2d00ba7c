/*
 * Wizard page that lets the user choose which columns of the selected SQL table become document
 * fields, and previews the JSON they produce. When the page is shown, loadSelectedSchema waits for
 * the table's schema, and then onSchemaLoaded runs on the display thread to restore saved settings
 * and checked columns and fill the viewer. Each change of an option, checkbox, field name or Mongo
 * type calls regeneratePreview, which converts sample rows on a background executor and cancels
 * the previous run. showPreviewResult records per-column errors for the highlighting label
 * provider and sends the documents to the preview editor, where the arrow buttons page through
 * them.
 */
package t3.utils.export.sqlmongo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlConnection;
import app.veltavio.TableInfo;
import t3.veltavio.schema.ColumnNameLabelProvider;
import t3.veltavio.schema.FieldNameEditingSupport;
import t3.veltavio.schema.FieldTypeColumnLabelProvider;
import t3.veltavio.schema.MongoTypeEditingSupport;
import t3.veltavio.schema.PropertyStoreRowToDocumentOptions;
import t3.veltavio.schema.RowToDocumentOptions;
import t3.veltavio.schema.SchemaColumnItem;
import t3.veltavio.schema.SchemaContentProvider;
import t3.veltavio.schema.SchemaPreviewModel;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlTypeColumnLabelProvider;
import app.utils.AsyncUtils;
import app.utils.NamedThread;
import app.utils.OperatingSystem;
import app.utils.SettingsStore;
import t3.utils.mongo.DocumentConverter;
import t3.utils.document.ArrayCreationStrategy;
import t3.utils.document.DocumentConversionException;
import app.utils.export.DataSourceNode;
import t3.utils.gui.ComboSelector;
import t3.utils.gui.EnumComboSelector;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.pages.WizardPage;
import t3.utils.properties.PropertyStore;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.swt.ScrollComposite;
import t3.utils.widgets.WidgetUtils;
import t3.utils.text.editor.DocumentEditor;

/**
 * Preview JSON documents that would be created from rows of a SQL table.
 * 
 * The list of columns is shown in a table on top.
 * 
 * Fields names and MongoDB types can be edited by clicking into the respective cell.
 * 
 * Checkboxes allow for selecting and deselecting columns.
 */
public abstract class SchemaExplorerPanel extends WizardPage {

    /**
     * Two worker threads for preview conversion; created in createContent and shut down when the
     * table widget is disposed.
     */
    private ExecutorService previewExecutor;
    /**
     * Latest preview conversion, kept so that the next regeneratePreview can cancel it.
     */
    private CompletableFuture<List> previewFuture = null;
    /**
     * Default options drive the controls until a schema loads; applySettings then replaces this
     * object with one built on the schema's settings store.
     */
    protected RowToDocumentOptions importSettings = new RowToDocumentOptions();
    /**
     * Null until a schema has loaded; regeneratePreview and buildSelectedSchema test it so they do
     * nothing before that.
     */
    private SchemaPreviewModel schemaModel = null;
    private CompletableFuture schemaFuture = null;
    /**
     * Node whose schema was last requested, compared by reference with getSelectedTable to decide
     * whether to reload.
     */
    private DataSourceNode selectedNode = null;
    private ComboSelector nullHandlingCombo;
    private ComboSelector errorHandlingCombo;
    Button embeddedDocsCheckbox;
    private ComboSelector arrayCreationCombo;

    protected Table table;
    protected TableViewer tableViewer;
    /**
     * Columns that were checked at the last regeneratePreview; starts empty and is reassigned on
     * each preview run.
     */
    protected List elements = Collections.emptyList();
    private final SettingsStore jsonWriter = new DocumentConverter();
    private DocumentEditor previewEditor;
    private Label pageLabel = null;
    /**
     * Zero-based index into previewDocuments; the arrow buttons may push it out of range, and
     * refreshPreview wraps it back.
     */
    private int previewIndex = 0;
    /**
     * Text form of each converted preview document, kept in the order of the converted list.
     */
    private final List previewDocuments = new ArrayList();
    /**
     * Settings node for the current connection and schema, null until onSchemaLoaded; the checked
     * state of each column is kept under its child "checked".
     */
    private PropertyStore selectionStore = null;

    /**
     * @param title Page title used for UI
     */
    protected SchemaExplorerPanel(String title, PropertyStore selectionState) {
        super(title, selectionState);
    }

    /**
     * Needs the combos and checkbox built by createContent and a non-null selectionStore, which is
     * why onSchemaLoaded calls it right after choosing the store.
     */
    protected void applySettings() {
        importSettings = new PropertyStoreRowToDocumentOptions(selectionStore);
        nullHandlingCombo.setValue(importSettings.getNullPolicy());
        errorHandlingCombo.setValue(importSettings.getErrorPolicy());
        arrayCreationCombo.setValue(importSettings.getArrayStrategy());
        embeddedDocsCheckbox.setSelection(importSettings.isAllowSubDocuments());
    }

    @Override
    protected void createContent(Composite parent) {
        final Composite settingsPanel = new Composite(parent, SWT.NONE);
        // Six grid columns: each option uses a label, a combo and a hint, so null handling and
        // error handling fill the first row, while array creation, the checkbox spanning two cells
        // and its hint fill the second.
        settingsPanel.setLayout(LayoutBuilder.grid().columns(6).create());
        settingsPanel.setLayoutData(LayoutDataBuilder.data().grab(true, false).create());

        // null
        new Label(settingsPanel, SWT.NONE).setText("SQL NULL values: ");

        nullHandlingCombo = new EnumComboSelector(settingsPanel, NullHandling.class,
                importSettings.getNullPolicy(), (Function<NullHandling, String>) NullHandling::getUserFriendlyDescription);
        nullHandlingCombo.setLayoutData(LayoutDataBuilder.data().create());
        // Each option change writes into the current importSettings object and rebuilds the
        // preview; before a schema loads, regeneratePreview returns at once.
        nullHandlingCombo.onChange((Consumer<NullHandling>) strategy -> {
            importSettings.setNullSqlFieldStrategy(strategy);
            regeneratePreview();
        });
        WidgetUtils.addHintLabel(settingsPanel, "How to handle SQL NULL values");

        // on error
        new Label(settingsPanel, SWT.NONE).setText("On error: ");
        errorHandlingCombo = new EnumComboSelector(settingsPanel, ErrorHandling.class,
                importSettings.getErrorPolicy(), (Function<ErrorHandling, String>) ErrorHandling::getUserFriendlyDescription);
        errorHandlingCombo.setLayoutData(LayoutDataBuilder.data().create());
        errorHandlingCombo.onChange((Consumer<ErrorHandling>) strategy -> {
            importSettings.setBadFieldStrategy(strategy);
            regeneratePreview();
        });
        WidgetUtils.addHintLabel(settingsPanel, "How to handle errors on data import");

        // array creation
        new Label(settingsPanel, SWT.NONE).setText("Array creation: ");
        arrayCreationCombo = new EnumComboSelector(settingsPanel, ArrayCreationStrategy.class,
                importSettings.getArrayStrategy(),
                (Function<ArrayCreationStrategy, String>) ArrayCreationStrategy::getUserFriendlyDescription);
        arrayCreationCombo.setLayoutData(LayoutDataBuilder.data().create());
        arrayCreationCombo.onChange((Consumer<ArrayCreationStrategy>) arrayAction -> {
            importSettings.setArrayStrategy(arrayAction);
            regeneratePreview();
        });
        WidgetUtils.addHintLabel(settingsPanel, ArrayCreationStrategy.getHelpText());

        // sub document format
        embeddedDocsCheckbox = new Button(settingsPanel, SWT.CHECK);
        embeddedDocsCheckbox.setLayoutData(LayoutDataBuilder.data().span(2, 1).create());
        embeddedDocsCheckbox.setText("Enable embedded document creation");
        embeddedDocsCheckbox.setSelection(importSettings.isAllowSubDocuments());
        embeddedDocsCheckbox.addSelectionListener(new EmbeddedDocsListener(this));
        WidgetUtils.addHintLabel(settingsPanel, "Merge fields with names in the dot notation into embedded documents:\n\n" 
                + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");

        ScrollComposite scrollTableArea = new ScrollComposite(parent, SWT.H_SCROLL);
        scrollTableArea.setLayoutData(LayoutDataBuilder.data().grab(true, true).create());

        createTableSection(scrollTableArea);
        createPreviewSection(scrollTableArea);

        // Created after both sections because its shutdown hook is attached to the table, which
        // createTableSection builds.
        previewExecutor = Executors.newFixedThreadPool(2, NamedThread.threadFactory("SqlSchemaExplorer"));
        getTable().addDisposeListener((event) -> previewExecutor.shutdown());
    }

    protected void createTableSection(Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(LayoutDataBuilder.data().grab(true, true).hint(SWT.DEFAULT, convertHeightInCharsToPixels(10)).create());

        // SWT.CHECK gives each row the checkbox that decides whether that column becomes a
        // document field.
        table = new Table(panel,
                SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);

        if(OperatingSystem.isWindows()) {
            table.setLinesVisible(false);
        } else {
            table.setLinesVisible(true);
        }

        TableColumn columnFieldName = new TableColumn(table, SWT.NONE);
        columnFieldName.setText("Column Name");
        final TableColumn columnJdbcType = new TableColumn(table, SWT.NONE);
        columnJdbcType.setText("SQL Type");
        final TableColumn columnTargetFieldName = new TableColumn(table, SWT.NONE);
        columnTargetFieldName.setText("Field name");
        final TableColumn columnTargetType = new TableColumn(table, SWT.NONE);
        columnTargetType.setText("Mongo Type");

        // Weights 30/15/30/15 split the table width 2:1:2:1, so a 600-pixel table gives columns of
        // 200, 100, 200 and 100 pixels.
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(columnFieldName, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(columnJdbcType, new ColumnWeightData(15));
        tableColumnLayout.setColumnData(columnTargetFieldName, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(columnTargetType, new ColumnWeightData(15));

        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new SchemaContentProvider());
        // Needed for the tooltips that label providers return, such as the conversion error text
        // from ErrorHighlightLabelProvider.
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);

        final TableViewerColumn tableViewerColumnFieldName = new TableViewerColumn(tableViewer, columnFieldName);
        tableViewerColumnFieldName.setLabelProvider(new ColumnNameLabelProvider());

        final TableViewerColumn columnViewerSqlType = new TableViewerColumn(tableViewer, columnJdbcType);
        columnViewerSqlType.setLabelProvider(new SqlTypeColumnLabelProvider());

        final TableViewerColumn tableViewerColumnTargetName = new TableViewerColumn(tableViewer, columnTargetFieldName);
        // Colors field names that have entries in rowErrors, which showPreviewResult fills after
        // each conversion.
        tableViewerColumnTargetName.setLabelProvider(new ErrorHighlightLabelProvider(this));
        tableViewerColumnTargetName.setEditingSupport(new FieldNameEditingSupport(tableViewer)
                .withChangeListener(this::regeneratePreview));

        final TableViewerColumn tableViewerColumnTargetType = new TableViewerColumn(tableViewer, columnTargetType);
        tableViewerColumnTargetType.setLabelProvider(new FieldTypeColumnLabelProvider());
        tableViewerColumnTargetType.setEditingSupport(new MongoTypeEditingSupport(tableViewer)
                .withChangeListener(this::regeneratePreview));

        panel.setLayout(tableColumnLayout);

        // detail is SWT.CHECK only when a row's checkbox was toggled, so plain row selection
        // neither rebuilds the preview nor saves any state.
        table.addListener(SWT.Selection, event -> {
            if(event.detail == SWT.CHECK) {
                regeneratePreview();

                // There is no store before a schema has loaded; the value is saved under the
                // column's key, and onSchemaLoaded reads it back with true as the default.
                if(selectionStore != null) {
                    TableItem item = (TableItem)event.item;
                    selectionStore.getChild("checked").setProperty(
                            ((SchemaColumnItem)item.getData()).getKey(),
                            item.getChecked());
                }
            }
        });
    }

    /**
     * Creates the preview panel with the JSON and the navigation buttons for previewing the number of the
     * preview document.
     */
    protected void createPreviewSection(Composite scrollTableArea) {
        final Composite previewPanel = new Composite(scrollTableArea, SWT.NONE);
        previewPanel.setLayoutData(LayoutDataBuilder.data().grab(true, true).create());
        previewPanel.setLayout(LayoutBuilder.grid().create());

        Composite topPreviewLine = new Composite(previewPanel, SWT.NONE);
        topPreviewLine.setLayoutData(LayoutDataBuilder.data().grab(true, false).create());
        topPreviewLine.setLayout(LayoutBuilder.grid().columns(2).create());

        final Label labelPreviewJson = new Label(topPreviewLine, SWT.LEFT);
        labelPreviewJson.setText("JSON output preview");
        labelPreviewJson.setLayoutData(LayoutDataBuilder.data().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

        final Composite previewNavigation = new Composite(topPreviewLine, SWT.RIGHT);
        previewNavigation.setLayoutData(LayoutDataBuilder.data().create());
        // Four columns, filled in order by the caption, the left arrow, the page number and the
        // right arrow.
        previewNavigation.setLayout(LayoutBuilder.grid().columns(4).create());

        Label labelPreviewCount = new Label(previewNavigation, SWT.NONE);
        labelPreviewCount.setText("Document number: ");
        labelPreviewCount.setLayoutData(LayoutDataBuilder.data().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());

        // The left arrow steps back and the right arrow added below steps forward; refreshPreview
        // wraps both at the ends.
        addArrowButton(previewNavigation, true, this::showPreviousDocument);

        pageLabel = new Label(previewNavigation, SWT.NONE);
        pageLabel.setLayoutData(LayoutDataBuilder.data().align(SWT.CENTER, SWT.CENTER).create());
        pageLabel.setText("---");
        pageLabel.setAlignment(SWT.CENTER);

        addArrowButton(previewNavigation, false, this::showNextDocument);

        // preview editor
        previewEditor = new DocumentEditor(previewPanel, SWT.BORDER, 41, null);
        previewEditor.setLayoutData(LayoutDataBuilder.data().grab(true, true).hint(SWT.DEFAULT, convertHeightInCharsToPixels(6)).create());
    }

    protected void showNextDocument() {
        // With no documents the index is left unchanged, and refreshPreview then shows the empty
        // state.
        if(previewDocuments.isEmpty() == false) {
            previewIndex++;
        }
        refreshPreview();
    }

    protected void showPreviousDocument() {
        if(previewDocuments.isEmpty() == false) {
            previewIndex--;
        }
        refreshPreview();
    }

    protected void refreshPreview() {
        IDocument document = previewEditor.getDocument();
        final String prevPageLabelText = pageLabel.getText();

        if(previewDocuments.isEmpty()) {
            pageLabel.setText("-");
            document.set("");
        } else {
            // floorMod wraps in both directions: with three documents, index -1 becomes 2 and
            // index 3 becomes 0.
            previewIndex = Math.floorMod(previewIndex, previewDocuments.size());
            document.set((String) previewDocuments.get(previewIndex));
            // The shown number is one-based, so index 0 displays as "1".
            pageLabel.setText("" + (previewIndex + 1));
        }
        // text changed in length, so the surrounding layout has to be recomputed
        if(prevPageLabelText.length() != pageLabel.getText().length()) {
            // The label's third ancestor is previewPanel (navigation row, then top line, then
            // panel), so the whole preview area is laid out again, for example when "---" becomes
            // "1" or "9" becomes "10".
            pageLabel.getParent().getParent().getParent().layout(true, true);
        }
    }

    /**
     * Adds a flat toolbar holding one push item with a left or right arrow image, and the item
     * runs action when clicked.
     */
    private static void addArrowButton(final Composite panel, boolean left, final Runnable action) {
        ToolBar toolbar = new ToolBar(panel, SWT.FLAT);
        toolbar.setLayoutData(LayoutDataBuilder.data().create());

        ToolItem arrowButton = new ToolItem(toolbar, SWT.PUSH);
        if(left) {
            arrowButton.setImage(
                    ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_left_tz.png"));
        } else {
            arrowButton.setImage(
                    ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_right_tz.png"));
        }

        arrowButton.addSelectionListener(new RunnableSelectionListener(action));
    }

    protected void loadSelectedSchema(boolean force) {
        // Reloads when getSelectedTable returns a different object than the last one requested, or
        // when force is set.
        if(selectedNode != getSelectedTable() || force) {
            selectedNode = getSelectedTable();
            final SqlConnection connection = ((TableInfo)selectedNode.getData()).getConnection();

            // Clearing the input first leaves the column table empty while the new schema is
            // loading.
            getTableViewer().setInput(null);
            // Cancels the wait on the previous table's schema if one is still pending.
            if(schemaFuture != null) {
                schemaFuture.cancel(true);
            }
            // Captured so the callback can check whether its table is still the selected one when
            // it finally runs.
            final DataSourceNode node = selectedNode;

            // wait for the result of the table metadata scan
            schemaFuture = ((TableInfo)selectedNode.getData()).getTableSchemaFuture().whenComplete((schema, error) -> {
                if (error instanceof CancellationException) {
                    // if cancelled exceptionally we probably don't need to wait for a result
                    return;
                }
                // The callback can run on any thread, so the UI work is posted to the display
                // thread and skipped once the table is disposed or another table was selected.
                getShell().getDisplay().asyncExec(() -> {
                    if (!WidgetUtils.isDisposed(getTable()) && node == selectedNode) {
                        onSchemaLoaded(schema, error, connection);
                    }
                });
            });
        }
    }

    /**
     * Called from the display-thread callback in loadSelectedSchema. On success the order matters:
     * the store must be set before applySettings reads it, and the input must be set before
     * getItems returns the rows whose checkboxes are restored.
     */
    protected void onSchemaLoaded(SqlSchema schema, Throwable error, SqlConnection connection) {
        if(error != null) {
            getTableViewer().setInput(null);
            DialogUtils.showError(getShell(), "SQL Table Schema", "Error reading schema", error);
        } else {
            // create page selection store grouped by connection and schema
            selectionStore = getSettings()
                    .getChild(connection.getConnectionProfile().getId().toString())
                    .getChild(schema.getId());
            // Restores the saved null, error, array and embedded-document options into
            // importSettings and the controls.
            applySettings();

            getTableViewer().setInput(schemaModel = new SchemaPreviewModel(connection, schema, selectionStore));
            PropertyStore checkedFields = selectionStore.getChild("checked");
            // Columns with no saved state start out checked.
            Stream.of(getTable().getItems())
                .forEach(item -> item.setChecked(
                        checkedFields.getBoolean(((SchemaColumnItem)item.getData()).getKey(), true)));
            // Rebuilds elements from the restored checkboxes and starts the first preview for this
            // schema.
            regeneratePreview();
        }
    }

    // conversion errors of the last preview, used to highlight the affected columns
    final Map rowErrors = Collections.synchronizedMap(new HashMap());

    /**
     * Read-only view of the columns that were checked at the last regeneratePreview.
     */
    public List getElements() {
        return Collections.unmodifiableList(elements);
    }

    /**
     * Build the mapped schema based on the user's selection and provides it to the next wizard page.
     */
    public SqlSchema buildSelectedSchema() {
        // Null until a schema has been loaded.
        return schemaModel == null ? null : schemaModel.buildSchema(elements);
    }

    /**
     * EmbeddedDocsListener calls this from the same package; it must run on the display thread
     * because it reads the table items.
     */
    final void regeneratePreview() {
        // The option controls exist before any schema has loaded.
        if(schemaModel == null) {
            return;
        }
        // A cancelled older run returns early on its CancellationException, so an unfinished stale
        // conversion doesn't reach showPreviewResult.
        if(previewFuture != null) {
            previewFuture.cancel(true);
        }

        // collect checked items and convert to fields
        elements = Stream.of(getTable().getItems())
                .filter(TableItem::getChecked)
                .map(Widget::getData)
                .map(SchemaColumnItem.class::cast)
                .collect(Collectors.toList());

        // The conversion of the checked columns, called with the argument 10, runs on
        // previewExecutor so the display thread doesn't wait for it.
        previewFuture = AsyncUtils
                .supplyAsync(() -> schemaModel.convertRows(elements, 10, importSettings), previewExecutor);
        // This callback runs on the worker thread, or on this thread if the conversion had already
        // finished, so showPreviewResult posts its UI work itself.
        previewFuture.whenComplete((documents, error) -> {
            if(error instanceof CancellationException) {
                return;
            }
            // unwrap CompletionException to get the target exceptions
            final Throwable errorValue;
            if (error instanceof CompletionException && error.getCause() != null) {
                errorValue = error.getCause();
            } else {
                errorValue = error;
            }

            showPreviewResult(documents, errorValue);
        });
    }

    protected void showPreviewResult(List documents, Throwable error) {
        // rowErrors is written here, possibly off the display thread, and read by the label
        // provider on it, which is why it is a synchronized map.
        rowErrors.clear();
        // Conversion errors are mapped to columns and shown by highlighting rather than by a
        // dialog, as the check below skips them.
        if (error instanceof DocumentConversionException) {
            rowErrors.putAll(((DocumentConversionException) error).getRowErrors());
        }

        getShell().getDisplay().asyncExec(() -> {
            if (error != null) {
                if (!(error instanceof DocumentConversionException)) {
                    Logger.debug(error, "create JSON preview");
                    DialogUtils.showError(getShell(), "Create JSON", "Error creating preview", error);
                }
                // Any error empties the preview.
                setPreviewDocuments(Collections.emptyList());
            } else if (documents != null) {
                setPreviewDocuments(documents);
                // A successful conversion with no rows shows a notice as well as the empty
                // preview.
                if (documents.isEmpty()) {
                    DialogUtils.openInformation(getShell(), "SQL to Mongo", "No documents found");
                }
            } else {
                // Reached only when both documents and error are null.
                setPreviewDocuments(Collections.emptyList());
            }

            // Refreshing the viewer repaints field-name colors and tooltips from the updated
            // rowErrors.
            getTableViewer().refresh();
        });
    }

    /**
     * Update the documents shown within the JSON preview.
     */
    protected void setPreviewDocuments(final List documents) {
        // Must run on the display thread because refreshPreview updates widgets; each document is
        // written to text once here, so paging only swaps strings.
        previewDocuments.clear();
        documents.stream().map((bson) -> {
            return jsonWriter.createWriter().write(bson).text;
        }).forEach(previewDocuments::add);

        refreshPreview();
    }

    /**
     * Reloads the schema only if the selected table changed, then lets the superclass refresh.
     */
    @Override
    public void refresh() {
        loadSelectedSchema(false);
        super.refresh();
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing the page with a different table than the one loaded triggers a reload; showing
        // it again for the same table keeps the current state.
        if(visible && selectedNode != getSelectedTable()) {
            refresh();
        }
        super.setVisible(visible);
    }

    /**
     * Provides the node of the selected table
     * 
     * @return The selected table
     */
    abstract protected DataSourceNode getSelectedTable();

    protected Table getTable() {
        return table;
    }

    protected TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Returns a separate options object built from the current settings, so later changes on this
     * page go to a different instance.
     */
    public RowToDocumentOptions copyImportSettings() {
        return new RowToDocumentOptions(importSettings);
    }
}
