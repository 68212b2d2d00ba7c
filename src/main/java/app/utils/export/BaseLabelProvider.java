package app.utils.export;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageLoader;

/**
 * Labels of the database and collection nodes of an ExportTreeEditor: the node's name and a
 * database or collection icon.
 */
public class BaseLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        return ((ExportNode) element).getName();
    }

    @Override
    public Image getImage(Object element) {
        return ImageLoader.getImage(element instanceof DatabaseNode ? "/t3/utils/fc/connection/16x16/database.png" : "/t3/utils/fc/connection/16x16/collection.png");
    }

    @Override
    public String getToolTipText(Object element) {
        ExportNode node = (ExportNode) element;
        return node.isUnchanged() ? node.getName() : node.getOriginalName() + " \u2192 " + node.getName();
    }
}
