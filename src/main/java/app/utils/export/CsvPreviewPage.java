/*
 * Wizard page that lists each CSV column with a conversion type and a skip box, and shows the
 * first rows converted to JSON under those choices. loadPreview, called from the options page's
 * validation, reads up to PREVIEW_ROWS rows and keeps the reader for conversion. refresh then
 * builds one row of widgets per field name. Every change to a widget saves the choices into the
 * shared CsvOptions and redraws the preview. The options' conversionTypes and skipFields arrays
 * are indexed by column.
 */
package app.utils.export;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.csv.DocumentReaderFromCsv;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * The columns of the CSV data, each with the type it is imported as (or skipped), and the first
 * rows as the documents they become.
 */
public class CsvPreviewPage extends BaseWizardPage {
    /**
     * Only this many rows are converted for the preview and checked by getValidationError; later
     * rows are not tried here.
     */
    private static final int PREVIEW_ROWS = 10;
    final ImportWizard importWizard;
    /**
     * Empty until loadPreview runs, so a refresh before that builds no column widgets.
     */
    private List<String> fieldNames = Collections.emptyList();
    private List<List<String>> rows = Collections.emptyList();
    private DocumentReaderFromCsv reader;
    private Composite columnsPanel;
    private Text previewText;
    /**
     * Entry i of both lists belongs to column i of the options arrays; saveInputs pairs them by
     * that index.
     */
    final List<Combo> typeCombos = new ArrayList<>();
    final List<Button> skipChecks = new ArrayList<>();

    CsvPreviewPage(ImportWizard importWizard) {
        super("CSV Columns and Preview", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    private CsvOptions options() {
        return importWizard.csvPage.getCsvOptions();
    }

    /** Reads the first rows of the file (the clipboard when path is null) and sizes the column types to them. */
    public void loadPreview(Path path) throws IOException {
        CsvOptions o = options();
        reader = new DocumentReaderFromCsv(TextImportUnit.contentOf(path), o);
        // The field keeps the reader even though this block closes it, because convertRows later
        // calls its toObject on the stored rows.
        try (DocumentReaderFromCsv r = reader) {
            r.init();
            rows = r.readRows(PREVIEW_ROWS);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IOException("Cannot read the CSV data: " + e.getMessage(), e);
        }
        // The column count is the larger of the header count and the longest preview row. For
        // example, 3 headers with rows of 2 and 4 values give 4 columns; no headers and no rows
        // give 0.
        int columns = Math.max(o.csvHeaders.size(), rows.stream().mapToInt(List::size).max().orElse(0));
        fieldNames = reader.getFieldNames(columns);
        // Existing choices are kept when the column count still matches, so validating the options
        // page again does not reset the user's types. Any change in width resets every column to
        // AUTO and not skipped.
        if (o.conversionTypes == null || o.conversionTypes.length != columns) {
            o.conversionTypes = new ConversionType[columns];
            Arrays.fill(o.conversionTypes, ConversionType.AUTO);
            o.skipFields = new Boolean[columns];
            Arrays.fill(o.skipFields, false);
        }
    }

    @Override
    protected void createContent(Composite parent) {
        // Only the empty panel and the preview box are made here; the column widgets are added in
        // refresh, once the field names are known.
        columnsPanel = new Composite(parent, SWT.NONE);
        columnsPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(3).create());
        columnsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        new Label(parent, SWT.NONE).setText("Preview:");
        previewText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        previewText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    @Override
    public void refresh() {
        // Old widgets and list entries are removed first, so a changed column count leaves no
        // stale combos that saveInputs would read.
        for (Control c : columnsPanel.getChildren()) c.dispose();
        typeCombos.clear();
        skipChecks.clear();
        CsvOptions o = options();
        for (int i = 0; i < fieldNames.size(); i++) {
            new Label(columnsPanel, SWT.NONE).setText(fieldNames.get(i));
            Combo type = new Combo(columnsPanel, SWT.READ_ONLY);
            // Items are added in enum order, so a combo index and a type's ordinal agree, both for
            // select and for saveInputs.
            Arrays.stream(ConversionType.values()).forEach(t -> type.add(t.name()));
            // Indexes o.conversionTypes with the same i as fieldNames; loadPreview sized that
            // array to the column count it passed to getFieldNames.
            type.select(o.conversionTypes[i].ordinal());
            type.addListener(SWT.Selection, e -> showPreview());
            Button skip = new Button(columnsPanel, SWT.CHECK);
            skip.setText("Skip");
            // Boolean.TRUE.equals treats a null entry as not skipped.
            skip.setSelection(Boolean.TRUE.equals(o.skipFields[i]));
            skip.addListener(SWT.Selection, e -> showPreview());
            typeCombos.add(type);
            skipChecks.add(skip);
        }
        // The layout is redone from the parent so the rebuilt panel's new size is applied.
        columnsPanel.getParent().layout(true, true);
        showPreview();
        super.refresh();
    }

    private void showPreview() {
        // The current widget values are saved first, so the conversion runs with what the user
        // sees.
        saveInputs();
        StringBuilder text = new StringBuilder();
        String error = convertRows(text);
        // On error the box shows only the message, not the rows that converted before the failing
        // one.
        previewText.setText(error.isEmpty() ? text.toString() : error);
    }

    /** Converts the preview rows into text; the first conversion error, or "". */
    private String convertRows(StringBuilder text) {
        // Stops at the first failing row and numbers rows from 1; for example, a failure in the
        // third preview row reads "Row 3 can't be converted: ...".
        for (int r = 0; r < rows.size(); r++) {
            try {
                text.append(reader.toObject(rows.get(r)).toJson()).append('\n');
            } catch (RuntimeException e) {
                return "Row " + (r + 1) + " can't be converted: " + e.getMessage();
            }
        }
        return "";
    }

    @Override
    public boolean saveInputs() {
        CsvOptions o = options();
        // The loop is bounded by both lengths, so it writes nothing before any widgets exist and
        // never writes past the arrays.
        for (int i = 0; i < typeCombos.size() && i < o.conversionTypes.length; i++) {
            // A selection index of -1 becomes index 0, the first type.
            o.conversionTypes[i] = ConversionType.values()[Math.max(0, typeCombos.get(i).getSelectionIndex())];
            o.skipFields[i] = skipChecks.get(i).getSelection();
        }
        return true;
    }

    @Override
    public String getValidationError() {
        // A null reader means loadPreview has never succeeded. Otherwise the preview rows are
        // converted into a throwaway builder, only to find the first error.
        return reader == null ? "No CSV data read" : convertRows(new StringBuilder());
    }

    /**
     * Back leads to the CSV options page; Next leads to the wizard's general preview page.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return importWizard.csvOptionsPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return importWizard.previewPage;
    }
}
