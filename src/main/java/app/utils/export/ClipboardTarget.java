package app.utils.export;

/**
 * The clipboard as the target of an export.
 */
public class ClipboardTarget implements DataSource {

    @Override
    public String getName() {
        return "Clipboard";
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
