/*
 * Shows the insertion mode's long description in the cell, while the tooltip uses the mode's plain
 * string and invites a click to change it.
 */
package app.utils.export;

public class ModeLabelProvider extends DisabledForegroundProvider {
    @Override
    public String getText(Object element) {
        return ((TextImportUnit) element).getInsertionMode().toLongDescription();
    }
    @Override
    public String getToolTipText(Object element) {
        return "Mode: " + ((TextImportUnit) element).getInsertionMode() + "\n\nClick to change";
    }
}
