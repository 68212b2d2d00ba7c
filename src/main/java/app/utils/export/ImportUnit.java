package app.utils.export;

/**
 * A unit of data to import, providing an import summary and preview information.
 */
public interface ImportUnit extends ImportSummarySource, PreviewableUnitSource
{
}
