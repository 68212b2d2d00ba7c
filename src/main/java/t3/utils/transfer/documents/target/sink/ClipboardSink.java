/*
 * Buffers all written text in memory and, on flush, copies the whole buffer to the system
 * clipboard as plain text. open and close both empty the buffer, so text from an earlier run does
 * not carry over.
 */
package t3.utils.transfer.documents.target.sink;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Collects the text and puts it on the clipboard when flushed, on the UI thread.
 */
public class ClipboardSink implements DocumentSink {
    private final Shell shell;
    private final StringBuilder text = new StringBuilder();

    public ClipboardSink(Shell shell) {
        this.shell = shell;
    }

    @Override
    public void open() {
        text.setLength(0);
    }

    @Override
    public void write(String part) {
        text.append(part);
    }

    @Override
    public void flush() {
        // Without a shell, the default display is used. syncExec runs the copy on the UI thread
        // and waits for it. The finally disposes the clipboard even when setContents throws.
        Display display = shell != null ? shell.getDisplay() : Display.getDefault();
        display.syncExec(() -> {
            Clipboard clipboard = new Clipboard(display);
            try {
                clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
            } finally {
                clipboard.dispose();
            }
        });
    }

    @Override
    public void close() {
        text.setLength(0);
    }
}
