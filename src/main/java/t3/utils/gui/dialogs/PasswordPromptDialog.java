/*
 * Shows a dialog with a masked single-line field, an optional message above it and an error label
 * below it. createDialogArea builds the widgets and hooks every edit to validateInput, which runs
 * the validator and enables or disables OK. createButtonsForButtonBar runs the check once more,
 * because the OK button exists only from that point on. okPressed copies the field's characters
 * into password before the base class closes the dialog. Callers read getPassword after the dialog
 * closes and call dispose to zero the kept array.
 */
package t3.utils.gui.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a password in a masked field. The entry is read as characters when OK is pressed and is
 * not kept as a String; dispose() wipes it.
 */
public class PasswordPromptDialog extends Dialog {

    private final String title;
    private final String message;
    private final String initialValue;
    private final IInputValidator validator;

    private Text passwordText;
    private Label errorLabel;
    /**
     * Filled only by okPressed, so it stays null after Cancel; dispose zeroes it and sets it back
     * to null.
     */
    private char[] password;

    /**
     * The validator may be null. When set, OK is enabled only while it returns null for the entry.
     */
    public PasswordPromptDialog(Shell parent, String title, String message, String initialValue,
            IInputValidator validator) {
        super(parent);
        this.title = title;
        this.message = message;
        this.initialValue = initialValue;
        this.validator = validator;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        if (message != null) {
            Label label = new Label(area, SWT.WRAP);
            label.setText(message);
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            // The width hint makes a long message wrap at the standard JFace message width instead
            // of widening the dialog.
            data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
            label.setLayoutData(data);
        }
        passwordText = new Text(area, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (initialValue != null) {
            passwordText.setText(initialValue);
        }
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener is added after the initial text is set, so that setText triggers no
        // validation while the OK button does not exist yet.
        passwordText.addModifyListener(e -> validateInput());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        passwordText.setFocus();
        // getButton(OK_ID) returns the button only after the base class has created it. An initial
        // value the validator rejects therefore starts with OK disabled.
        validateInput();
    }

    private void validateInput() {
        if (validator == null) {
            return;
        }
        // The field is read as characters, and the array is zeroed after the check. The validator
        // itself receives a String built from it.
        char[] chars = passwordText.getTextChars();
        String error = validator.isValid(new String(chars));
        Arrays.fill(chars, '\0');
        errorLabel.setText(error == null ? "" : error);
        getButton(IDialogConstants.OK_ID).setEnabled(error == null);
    }

    @Override
    protected void okPressed() {
        // The characters must be read before super.okPressed closes the dialog, because the Text
        // widget goes away with the shell.
        password = passwordText.getTextChars();
        super.okPressed();
    }

    /**
     * A copy of the password entered, or null when the dialog was cancelled or disposed.
     */
    public char[] getPassword() {
        // Each call hands out a fresh copy, so a caller that wipes its array leaves the kept one
        // intact until dispose.
        return password == null ? null : password.clone();
    }

    public void dispose() {
        if (password != null) {
            Arrays.fill(password, '\0');
            password = null;
        }
    }
}
