package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A small window with a help text, placed below a toolbar. It closes when it loses the focus.
 */
public final class HelpPopup {

    private HelpPopup() {
    }

    /**
     * Creates the popup hidden; the caller shows it.
     */
    public static Shell create(Shell parent, String text, int width, int height, ToolBar anchor) {
        Shell shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.CLOSE);
        shell.setLayout(new FillLayout());
        shell.setText("Help");
        Label label = new Label(shell, SWT.WRAP);
        label.setText(text);

        Rectangle bounds = anchor.getBounds();
        Point location = anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        shell.setBounds(location.x, location.y, width, height);
        shell.addListener(SWT.Deactivate, e -> shell.dispose());
        return shell;
    }
}
