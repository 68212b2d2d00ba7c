package app.utils.export;

import java.util.List;

/**
 * The JSON import: the checked files and clipboard texts of the JSON page, each into its target.
 */
public class JsonImportSource implements ImportUnit {
    private final ImportWizard wizard;
    private final List<TextImportUnit> units;

    public JsonImportSource(ImportWizard wizard) {
        this.wizard = wizard;
        this.units = wizard.jsonPage.getSelectedDumpUnits();
    }

    public List<TextImportUnit> getUnits() {
        return units;
    }

    @Override
    public List<TextImportUnit> getPreviewableImportUnits() {
        return units;
    }

    @Override
    public DataFormat getFormat() {
        return wizard.format;
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append("JSON sources:\n");
        units.forEach(u -> u.generateImportSummary(summary));
        summary.append("\n");
    }
}
