package t3.utils.gui.wizard;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.FileUtils;
import app.utils.export.DataSource;
import app.utils.export.FileImportSource;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.properties.PropertyStore;

/**
 * A page to choose a file or folder: a path field with a Browse button. The page message is
 * getDialogMessage(); the path is checked by validateInput when the wizard leaves the page.
 */
public abstract class PathSelectionPage extends BaseWizardPage {

    protected Text pathText;
    private String selectedPath = "";

    protected PathSelectionPage(String title, PropertyStore settings) {
        super(title, settings);
    }

    @Override
    protected void createContent(Composite parent) {
        addContent(parent, LayoutBuilder.fillDefaults().numColumns(2));
    }

    /** Adds the path field and its Browse button in a row laid out by layout. */
    protected void addContent(Composite parent, LayoutBuilder layout) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(layout.create());
        row.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        pathText = new Text(row, SWT.BORDER | SWT.SINGLE);
        pathText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        pathText.setText(selectedPath);

        Button browseButton = new Button(row, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, e -> {
            String path = openFileDialog();
            if (path != null) {
                pathText.setText(path);
            }
        });
    }

    /** Opens the file or folder dialog; the chosen path, or null when none was chosen. */
    protected abstract String openFileDialog();

    /** What to choose, shown as the page message. */
    protected abstract String getDialogMessage();

    /** Why the path can't be used, or "" when it can. */
    protected abstract String validateInput(String path);

    @Override
    public void refresh() {
        setMessage(getDialogMessage());
        super.refresh();
    }

    @Override
    public boolean saveInputs() {
        selectedPath = pathText.getText().trim();
        return true;
    }

    @Override
    public String getValidationError() {
        return validateInput(selectedPath);
    }

    /** The path kept by the last saveInputs, or null when none was entered. */
    public Path getSelectedPath() {
        return selectedPath.isEmpty() ? null : Paths.get(selectedPath);
    }

    /** The selected file or folder as an import source, or null when none was entered. */
    public DataSource getSelectedSource() {
        Path path = getSelectedPath();
        return path == null ? null : FileImportSource.fromPath(path);
    }

    /** Whether the selected file is gzip compressed. */
    public boolean isCompressed() {
        Path path = getSelectedPath();
        return path != null && FileUtils.isZipped(path);
    }
}
