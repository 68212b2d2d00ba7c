package app.utils.export;

import java.util.function.Supplier;

/**
 * One export unit: what (scope, query, skip and limit, documents), how (format and its options)
 * and where (the target).
 */
public class ExportSettings {
    private final ExportScope scope;
    private final DataFormat format;
    private final ExportOptions options;
    private final DataSource target;
    private final String queryString;
    private final int skip;
    private final int limit;
    private final Supplier<?> documentSupplier;

    public ExportSettings(ExportScope scope, DataFormat format, ExportOptions options, DataSource target, String queryString, int skip,
            int limit, Supplier<?> documentSupplier) {
        this.scope = scope;
        this.format = format;
        this.options = options;
        this.target = target;
        this.queryString = queryString;
        this.skip = skip;
        this.limit = limit;
        this.documentSupplier = documentSupplier;
    }

    public ExportScope getScope() { return scope; }
    public DataFormat getExportFormat() { return format; }
    public ExportOptions getExportOptions() { return options; }
    public DataSource getTarget() { return target; }
    public String getQueryString() { return queryString; }
    public int getSkip() { return skip; }
    public int getLimit() { return limit; }
    public Supplier<?> getDocumentSupplier() { return documentSupplier; }

    /** True when the documents come from a query rather than a whole collection. */
    public boolean isQueryBased() {
        return scope == ExportScope.CURRENT_QUERY_RESULT;
    }
}
