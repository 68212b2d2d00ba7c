/*
 * Anything that can list the import units to show in a preview.
 */
package app.utils.export;

import java.util.List;

public interface PreviewableUnitSource {
    List<? extends TargetedImportUnit> getPreviewableImportUnits();
}
