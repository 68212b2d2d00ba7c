/*
 * A JFace dialog that is also the ProgressTracker for a connect. step and finished may be called
 * from any thread: they append lines under the object's lock and queue update on the display
 * thread. update copies the lines into the log. After a success it either closes the dialog
 * (auto-close) or enables OK; an error only adds an error line and leaves the dialog open.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the steps of a connect. OK is enabled once the connect succeeded (or the dialog closes by
 * itself with auto-close); Cancel runs the cancel listener.
 */
public class ProgressTrackerDialog extends Dialog implements ProgressTracker {

    private String title = "Connecting";
    private ConnectionConfig connection = null;
    private boolean autoClose = true;
    private Runnable cancelListener = null;
    private final List<String> lines = new ArrayList<>();
    private boolean finished = false;
    private Throwable error = null;
    private Text log;
    /**
     * The display is captured at construction, so background threads can queue updates onto it.
     */
    private final Display display;

    public ProgressTrackerDialog(Shell parentShell) {
        super(parentShell);
        display = parentShell != null ? parentShell.getDisplay() : Display.getCurrent();
    }

    public void setConnection(ConnectionConfig connection) { this.connection = connection; }
    public void setAutoClose(boolean autoClose) { this.autoClose = autoClose; }
    public void setTitle(String title) { this.title = title; }
    public void setCancelListener(Runnable cancelListener) { this.cancelListener = cancelListener; }

    @Override
    public synchronized void step(String message) {
        lines.add(message);
        updateLater();
    }

    @Override
    public synchronized void finished(Throwable error) {
        this.finished = true;
        this.error = error;
        if (error != null) {
            lines.add("Error: " + error.getMessage());
        }
        updateLater();
    }

    private void updateLater() {
        // Updates queued before the log exists do nothing. createButtonsForButtonBar queues one
        // more, so lines gathered before the dialog opened still appear.
        if (display != null && !display.isDisposed()) {
            display.asyncExec(this::update);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Connecting to " + (connection == null ? "server" : connection.toString()));
        log = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        data.heightHint = 140;
        log.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // OK stays disabled until a successful finish.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        updateLater();
    }

    private synchronized void update() {
        // The log is null before the dialog area is built and disposed after the dialog closes,
        // and either case skips the update.
        if (log == null || log.isDisposed()) {
            return;
        }
        log.setText(String.join("\n", lines));
        if (finished && error == null) {
            if (autoClose) {
                // okPressed closes the dialog. This call already runs on the UI thread through
                // asyncExec.
                okPressed();
            } else {
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
        }
    }

    @Override
    protected void cancelPressed() {
        // The cancel listener runs only while the connect is unfinished. The dialog closes either
        // way.
        if (cancelListener != null && !finished) {
            cancelListener.run();
        }
        super.cancelPressed();
    }
}
