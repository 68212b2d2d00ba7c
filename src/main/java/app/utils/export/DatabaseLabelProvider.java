/*
 * Renders a unit's target database name as the cell text and in a click-to-change tooltip,
 * inheriting gray text for unchecked units.
 */
package app.utils.export;

public class DatabaseLabelProvider extends DisabledForegroundProvider {
    @Override
    public String getText(Object element) {
        return ((TextImportUnit) element).getTargetDatabaseName();
    }
    @Override
    public String getToolTipText(Object element) {
        return "Will be inserted in database '" + ((TextImportUnit) element).getTargetDatabaseName() + "'\n\n" +
               "Click to change";
    }
}
