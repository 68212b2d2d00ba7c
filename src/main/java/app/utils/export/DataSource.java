package app.utils.export;

/**
 * Where the data of an import or export unit comes from, as the summary pages name it.
 */
public interface DataSource {

    String getName();

    void generateImportSummary(StringBuilder summary);
}
