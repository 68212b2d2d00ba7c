/*
 * Labels a unit by its source name, with a tooltip combining that name, the target
 * database.collection pair and the insertion mode; unchecked units are grayed.
 */
package app.utils.export;

public class ImportUnitLabelProvider extends DisabledForegroundProvider {
    @Override
    public String getText(Object element) {
        return ((TextImportUnit) element).getSource().getName();
    }
    @Override
    public String getToolTipText(Object element) {
        final TextImportUnit textUnit = ((TextImportUnit) element);
        return textUnit.getSource().getName() + "\n\n" +
                "Import in '" + textUnit.getTargetDatabaseName() + "." + textUnit.getTargetCollectionName() + "'\n\n" +
                "Insertion mode: " + textUnit.getInsertionMode();
    }
}
