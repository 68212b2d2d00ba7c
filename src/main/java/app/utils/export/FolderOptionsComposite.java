/*
 * Two checkboxes for a folder export, one for a folder per database and one for overwriting files.
 * They start from the defaults of a new FolderOptions, and getOptions reads the boxes back into a
 * fresh object each time.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.layout.LayoutBuilder;

/**
 * The choices of a folder export: a folder per database, overwriting files.
 */
public class FolderOptionsComposite extends Composite {
    private final Button databaseFolders;
    private final Button overwrite;

    public FolderOptionsComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().create());
        databaseFolders = new Button(this, SWT.CHECK);
        databaseFolders.setText("A folder per database (<database>/<collection>.json)");
        overwrite = new Button(this, SWT.CHECK);
        overwrite.setText("Overwrite existing files");
        // Both boxes start checked, since a new FolderOptions has both fields true.
        setOptions(new FolderOptions());
    }

    public FolderOptions getOptions() {
        FolderOptions options = new FolderOptions();
        options.databaseFolders = databaseFolders.getSelection();
        options.overwriteFiles = overwrite.getSelection();
        return options;
    }

    public void setOptions(FolderOptions options) {
        databaseFolders.setSelection(options.databaseFolders);
        overwrite.setSelection(options.overwriteFiles);
    }

    public FolderOptionsStatus getStatus() {
        // Only the overwrite box decides the status; whether folders per database is checked does
        // not change it.
        return overwrite.getSelection() ? FolderOptionsStatus.COMPLETE : FolderOptionsStatus.NOTHING_TO_OVERWRITE;
    }
}
