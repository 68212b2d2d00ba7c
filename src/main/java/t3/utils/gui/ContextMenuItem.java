package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item of a context menu. With showAccelerator set, the accelerator is also written after
 * the text, as menus on some platforms show nothing of it otherwise.
 */
public class ContextMenuItem extends MenuItem {

    private final boolean showAccelerator;
    private String text = "";

    public ContextMenuItem(Menu parent, int style) {
        this(parent, style, false);
    }

    public ContextMenuItem(Menu parent, int style, boolean showAccelerator) {
        super(parent, style);
        this.showAccelerator = showAccelerator;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        updateText();
    }

    @Override
    public void setAccelerator(int accelerator) {
        super.setAccelerator(accelerator);
        updateText();
    }

    private void updateText() {
        int accelerator = getAccelerator();
        super.setText(showAccelerator && accelerator != 0
                ? text + '\t' + LegacyActionTools.convertAccelerator(accelerator) : text);
    }

    @Override
    protected void checkSubclass() {
        // subclassing is allowed
    }
}
