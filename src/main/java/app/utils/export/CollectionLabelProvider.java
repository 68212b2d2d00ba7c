/*
 * Renders a unit's target collection name as the cell text and in a click-to-change tooltip,
 * inheriting gray text for unchecked units.
 */
package app.utils.export;

public class CollectionLabelProvider extends DisabledForegroundProvider {
    @Override
    public String getText(Object element) {
        return ((TextImportUnit) element).getTargetCollectionName();
    }
    @Override
    public String getToolTipText(Object element) {
        return "Will be inserted in collection '" + ((TextImportUnit) element).getTargetCollectionName() + "'\n\n" +
               "Click to change";
    }
}
