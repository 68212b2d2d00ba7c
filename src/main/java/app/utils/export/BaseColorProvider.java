/*
 * Sets only the foreground of ExportNode elements, testing for unchecked before changed; every
 * background is null.
 */
package app.utils.export;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.CheckState;
import t3.utils.gui.ColorUtils;

/**
 * Colours of an ExportTreeEditor's nodes: unchecked nodes are greyed, renamed ones blue.
 */
public class BaseColorProvider implements IColorProvider {
    @Override
    public Color getForeground(Object element) {
        ExportNode node = (ExportNode) element;
        if (node.getState() == CheckState.FALSE) return ColorUtils.rgb(160, 160, 160);
        // A checked or partly checked node that is not unchanged turns blue, and null keeps the
        // default colour.
        return node.isUnchanged() ? null : ColorUtils.rgb(0, 0, 200);
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }
}
