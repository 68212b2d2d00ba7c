package t3.utils.gui.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import app.utils.ErrorUtils;
import t3.utils.settings.AppSettings;

/**
 * Message dialogs of the program. The kind arguments are MessageDialog's (3 = QUESTION).
 */
public final class DialogUtils {

    private static final String PLUGIN_ID = "t3";

    private DialogUtils() {
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    /** The error's own message is shown under the message. */
    public static void showError(Shell shell, String title, String message, Throwable error) {
        showError(shell, title, error == null ? message : message + "\n\n" + ErrorUtils.getMessage(error));
    }

    /** An error dialog whose details part holds the stack trace. */
    public static void showErrorWithDetails(Shell shell, String title, String message, Throwable error) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, ErrorUtils.getMessage(error), error);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        for (String line : trace.toString().split("\\R")) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
        }
        ErrorDialog.openError(shell, title, message, status);
    }

    public static void showException(Shell shell, String title, String message, Throwable error) {
        showErrorWithDetails(shell, title, message, error);
    }

    public static void showException(Shell shell, String title, Throwable error) {
        showErrorWithDetails(shell, title, ErrorUtils.getMessage(error), error);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void openInformation(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static boolean openConfirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** Returns the index of the chosen button, or -1 when the dialog is closed without one. */
    public static int showQuestion(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        return new MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }

    /**
     * A question with a "Don't ask again" box. Once ticked, the chosen button is kept in the settings
     * under dontAskKey and returned from then on without asking. Closing the dialog without a button
     * gives cancelIndex.
     */
    public static int showDialog(Shell shell, String title, String message, int kind, String dontAskKey,
                                 String[] buttons, int defaultIndex, int cancelIndex) {
        AppSettings settings = AppSettings.getInstance();
        int remembered = settings.getRememberedAnswer(dontAskKey);
        if (remembered >= 0 && remembered < buttons.length) {
            return remembered;
        }
        LinkedHashMap<String, Integer> ids = new LinkedHashMap<>();
        for (int i = 0; i < buttons.length; i++) {
            ids.put(buttons[i], i);
        }
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, title, null, message, kind, ids,
                defaultIndex, "Don't ask again", false);
        int answer = dialog.open();
        if (answer == SWT.DEFAULT || answer < 0 || answer >= buttons.length) {
            return cancelIndex;
        }
        if (dialog.getToggleState()) {
            settings.setRememberedAnswer(dontAskKey, answer);
        }
        return answer;
    }
}
