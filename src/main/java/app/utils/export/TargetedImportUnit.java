/*
 * An import unit with a source, a target database and collection, and a summary writer; by default
 * it previews itself as a one-element list.
 */
package app.utils.export;

import java.util.Collections;
import java.util.List;

public interface TargetedImportUnit extends PreviewableUnitSource {
    String getTargetDatabaseName();
    String getTargetCollectionName();

    DataSource getSource();

    void generateImportSummary(StringBuilder summary);

    @Override
    default List getPreviewableImportUnits() {
        return Collections.singletonList(this);
    }
}
