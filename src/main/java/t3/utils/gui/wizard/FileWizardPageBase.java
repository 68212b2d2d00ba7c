/*
 * Puts a File radio button before the inherited path row and a clipboard radio button after it.
 * The path field is disabled while the clipboard is chosen. saveInputs reads the choice into
 * clipboardSelected when the wizard leaves the page. The validation, path and target getters then
 * use only that kept value, not the live buttons.
 */
package t3.utils.gui.wizard;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.layout.LayoutBuilder;
import t3.utils.properties.PropertyStore;

/**
 * A choice between a file and the clipboard. With the clipboard chosen the path is neither needed
 * nor checked, and getSelectedPath() is null.
 */
public abstract class FileWizardPageBase extends TargetPathPage {

    private Button clipboardButton;
    private boolean clipboardSelected;

    protected FileWizardPageBase(String title, PropertyStore settings) {
        super(title, settings);
    }

    @Override
    protected void addContent(Composite parent, LayoutBuilder layout) {
        Button fileButton = new Button(parent, SWT.RADIO);
        fileButton.setText("File");
        super.addContent(parent, layout);
        clipboardButton = new Button(parent, SWT.RADIO);
        clipboardButton.setText(getClipboardLabel());

        // The buttons start from the kept choice, which is false until saveInputs has run.
        fileButton.setSelection(!clipboardSelected);
        clipboardButton.setSelection(clipboardSelected);
        pathText.setEnabled(!clipboardSelected);
        // Only the clipboard button has a listener. Choosing File clears the clipboard button,
        // which fires this same event and enables the field again.
        clipboardButton.addListener(SWT.Selection, e -> pathText.setEnabled(!clipboardButton.getSelection()));
    }

    /** The text of the clipboard choice. */
    protected abstract String getClipboardLabel();

    @Override
    public boolean saveInputs() {
        // Read before super.saveInputs, so the choice is in place when getValidationError runs
        // next.
        clipboardSelected = clipboardButton.getSelection();
        return super.saveInputs();
    }

    public boolean isClipboardSelected() {
        return clipboardSelected;
    }

    @Override
    public String getValidationError() {
        return clipboardSelected ? "" : super.getValidationError();
    }

    @Override
    public Path getSelectedPath() {
        return clipboardSelected ? null : super.getSelectedPath();
    }

    @Override
    public String getTargetSelection() {
        return clipboardSelected ? getClipboardLabel() : super.getTargetSelection();
    }
}
