package app.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Reads the clipboard's text.
 */
public final class ClipboardHelper {
    private ClipboardHelper() {
    }

    /** The clipboard's text, or "" when it holds none. */
    public static String readClipboard(Display display) {
        Clipboard clipboard = new Clipboard(display);
        try {
            Object text = clipboard.getContents(TextTransfer.getInstance());
            return text instanceof String ? (String) text : "";
        } finally {
            clipboard.dispose();
        }
    }
}
