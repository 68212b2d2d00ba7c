/*
 * Shows the unit's source through its toString as both the cell text and the tooltip, grayed for
 * unchecked units.
 */
package app.utils.export;

public class SourceLabelProvider extends DisabledForegroundProvider {
    @Override
    public String getText(Object element) {
        return ((TextImportUnit) element).getSource().toString();
    }
    @Override
    public String getToolTipText(Object element) {
        return ((TextImportUnit) element).getSource().toString();
    }
}
