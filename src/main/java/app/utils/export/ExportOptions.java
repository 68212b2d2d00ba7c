/*
 * An export option that can also write its settings into summary text.
 */
package app.utils.export;

import app.utils.ExportOption;

public interface ExportOptions extends ExportOption {
    void generateExportSummary(StringBuilder summaryBuilder);
}
