/*
 * Holds CSV import settings read from the wizard's CSV page, together with that page's text unit.
 * The text unit is the single previewable unit and also opens the import summary.
 */
package app.utils.export;

import java.util.Collections;
import java.util.List;

import t3.utils.export.formatoptions.CsvOptions;

public class CsvImportOptions extends CsvOptions implements ImportUnit
{
    private final TextImportUnit textImportUnit;
    final ImportWizard wizard;
    /**
     * The wizard's csvPage must already exist, because both the CSV options and the text unit are
     * read from it during construction.
     */
    public CsvImportOptions(ImportWizard wizard){
        super(wizard.csvPage.getCsvOptions());
        this.wizard = wizard;
        this.textImportUnit = this.wizard.csvPage.getDumpUnit();
    }

    @Override
    public final DataFormat getFormat() {
        return DataFormat.CSV;
    }
    public  TextImportUnit getDumpUnit() {
        return textImportUnit;
    }

    @Override
    public  List getPreviewableImportUnits(){
        return Collections.singletonList(getDumpUnit());
    }

    @Override
    public void generateImportSummary(StringBuilder summaryBuilder) {
        summaryBuilder.append("CSV file:\n");
        this.textImportUnit.generateImportSummary(summaryBuilder);
        summaryBuilder.append("\n");
        // The base CsvOptions summary is appended after the source description and a blank line.
        super.generateImportSummary(summaryBuilder);
    }
}
