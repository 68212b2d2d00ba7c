/*
 * Base label provider that draws units whose state is CheckState.FALSE in light gray (200, 200,
 * 200) and otherwise keeps the default foreground.
 */
package app.utils.export;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.CheckState;
import t3.utils.gui.ColorUtils;

public class DisabledForegroundProvider extends ColumnLabelProvider {
    @Override
    public Color getForeground(Object element) {
        return ((TextImportUnit) element).getState().equals(CheckState.FALSE) ?
                ColorUtils.rgb(200, 200, 200) : super.getForeground(element);
    }
}
