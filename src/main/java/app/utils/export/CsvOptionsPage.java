/*
 * Wizard page that edits the CSV reading settings held in the CSV page's shared CsvOptions object.
 * createContent fills the widgets from that object, and saveInputs copies the widget values back.
 * getValidationError then tries to read the selected data with those settings and loads the
 * preview page, so unreadable data keeps the user on this page and shows the reader's message.
 * performFinish writes the settings into the page's settings store. options() asks
 * importWizard.csvPage on every call, so that page must exist before any of these methods run.
 */
package app.utils.export;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.csv.DocumentReaderFromCsv;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * How the CSV file is read: delimiter, quote, header row, lines to skip, trimming, empty fields,
 * and whether arrays and sub-documents are detected.
 */
public class CsvOptionsPage extends BaseWizardPage {
    /**
     * The tab is shown as the two characters backslash and t, which saveInputs turns back into a
     * real tab. The combo is a plain drop-down, not read-only, so any typed text is accepted too.
     */
    private static final String[] DELIMITERS = { ",", ";", "\\t", "|" };
    final ImportWizard importWizard;
    private Combo delimiterCombo, emptyFieldCombo;
    private Text encapsulatorText;
    private Button headerCheck, trimLeadingCheck, trimTrailingCheck, arraysCheck, nestedCheck;
    private Spinner skipLinesSpinner;

    CsvOptionsPage(ImportWizard importWizard) {
        super("CSV Import Options", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    /**
     * Every read and write goes to the one CsvOptions object kept by the CSV page, so changes made
     * here are seen by the preview page and by anything else that reads that page's options.
     */
    private CsvOptions options() {
        return importWizard.csvPage.getCsvOptions();
    }

    @Override
    protected void createContent(Composite parent) {
        CsvOptions o = options();
        Composite grid = new Composite(parent, SWT.NONE);
        grid.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        grid.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        new Label(grid, SWT.NONE).setText("Delimiter:");
        delimiterCombo = new Combo(grid, SWT.DROP_DOWN);
        delimiterCombo.setItems(DELIMITERS);
        // A tab delimiter is shown in its escaped form so it matches the \t item; any other
        // character is shown as itself.
        delimiterCombo.setText(o.delimiter == '\t' ? "\\t" : String.valueOf(o.delimiter));
        new Label(grid, SWT.NONE).setText("Encapsulator:");
        encapsulatorText = new Text(grid, SWT.BORDER);
        encapsulatorText.setTextLimit(1);
        // A null encapsulator is shown as an empty field, and the one-character limit matches
        // saveInputs, which keeps only the first character.
        encapsulatorText.setText(o.encapsulator == null ? "" : String.valueOf(o.encapsulator));
        new Label(grid, SWT.NONE).setText("Skip first <n> lines:");
        skipLinesSpinner = new Spinner(grid, SWT.BORDER);
        skipLinesSpinner.setSelection(o.skipLines);
        new Label(grid, SWT.NONE).setText("Empty fields:");
        emptyFieldCombo = new Combo(grid, SWT.READ_ONLY);
        // Items are added in enum order, so a combo index equals a strategy's ordinal; the select
        // below and saveInputs both rely on that.
        Arrays.stream(CsvOptions.EmptyFieldImportStrategy.values()).forEach(s -> emptyFieldCombo.add(s.getDescription()));
        emptyFieldCombo.select(o.emptyFieldImportStrategy.ordinal());
        // The checkboxes go into parent, below the two-column grid, not inside it. The options
        // keep negated flags (noHeader, noArrays, noNestedFields), so those three boxes show and
        // store the inverse.
        headerCheck = check(parent, "First line holds the column names", !o.noHeader);
        trimLeadingCheck = check(parent, "Trim leading spaces", o.trimLeadingSpaces);
        trimTrailingCheck = check(parent, "Trim trailing spaces", o.trimTrailingSpaces);
        arraysCheck = check(parent, "Detect arrays ([a, b])", !o.noArrays);
        nestedCheck = check(parent, "Make sub-documents of dotted column names (a.b)", !o.noNestedFields);
    }

    private static Button check(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    @Override
    public boolean saveInputs() {
        CsvOptions o = options();
        // For example, choosing \t yields a one-character tab string, typing ;; keeps only ';',
        // and an empty combo falls back to a comma.
        String delimiter = delimiterCombo.getText().replace("\\t", "\t");
        o.delimiter = delimiter.isEmpty() ? ',' : delimiter.charAt(0);
        o.encapsulator = encapsulatorText.getText().isEmpty() ? null : encapsulatorText.getText().charAt(0);
        o.skipLines = skipLinesSpinner.getSelection();
        // getSelectionIndex gives -1 when nothing is selected; Math.max turns that into the first
        // strategy rather than an out-of-range index.
        o.emptyFieldImportStrategy = CsvOptions.EmptyFieldImportStrategy.values()[Math.max(0, emptyFieldCombo.getSelectionIndex())];
        o.noHeader = !headerCheck.getSelection();
        o.trimLeadingSpaces = trimLeadingCheck.getSelection();
        o.trimTrailingSpaces = trimTrailingCheck.getSelection();
        o.noArrays = !arraysCheck.getSelection();
        o.noNestedFields = !nestedCheck.getSelection();
        return true;
    }

    /** Reads the header row of the file (the clipboard when path is null) with the current options. */
    public void readFileHeaders(Path path) throws IOException {
        CsvOptions o = options();
        // try-with-resources closes the reader on every path, including when the empty-data
        // IOException is thrown inside the block.
        try (DocumentReaderFromCsv reader = new DocumentReaderFromCsv(TextImportUnit.contentOf(path), o)) {
            reader.init();
            // The data counts as empty only when the options hold no header names after init and
            // not even one row can be read.
            if (o.csvHeaders.isEmpty() && reader.readRows(1).isEmpty()) {
                throw new IOException("The CSV data is empty");
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Unchecked reader errors are rewrapped so that getValidationError, which catches only
            // IOException, can show their message.
            throw new IOException("Cannot read the CSV data: " + e.getMessage(), e);
        }
    }

    @Override
    public String getValidationError() {
        // The data is read twice: once to check that it holds data, then again to fill the preview
        // page, whose columns and rows are therefore rebuilt each time this page is validated. An
        // empty string means no error.
        try {
            readFileHeaders(importWizard.csvPage.getSelectedPath());
            importWizard.csvPreviewPage.loadPreview(importWizard.csvPage.getSelectedPath());
        } catch (IOException e) {
            return e.getMessage();
        }
        return "";
    }

    @Override
    public boolean performFinish() {
        // Writes the shared options into this page's settings; finishing never fails here.
        options().save(getSettings());
        return true;
    }

    /**
     * Navigation is fixed: the CSV page comes before this page and the preview page comes after
     * it, whatever options are chosen.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return importWizard.csvPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return importWizard.csvPreviewPage;
    }
}
