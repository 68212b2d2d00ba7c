package app.utils.export;

/**
 * Something an import summary describes: its format and its lines of the summary.
 */
public interface ImportSummarySource {

    void generateImportSummary(StringBuilder summary);

    DataFormat getFormat();
}
