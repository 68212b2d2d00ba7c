package app.utils.export;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;

/**
 * One text source mapped to a target collection: a JSON or CSV file, or text taken from the
 * clipboard. Clipboard units are not validated before import.
 */
public class TextImportUnit extends ImportMapping {
    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;
    private boolean validateJson;
    private final ContentSource content;

    public TextImportUnit(String db, String coll, Path file, boolean validateJson) {
        super(db, coll, FileImportSource.fromPath(file));
        this.content = new FileContentSource(file.toString());
        this.validateJson = validateJson;
    }

    public TextImportUnit(String db, String coll, String clipboardText, InsertionMode mode) {
        super(db, coll, new ClipboardTarget());
        this.content = new StringContentSource(clipboardText);
        this.insertionMode = mode;
    }

    /** A file, or the clipboard when file is null (a page that offers the clipboard). */
    public TextImportUnit(String db, String coll, Path file, InsertionMode mode) {
        super(db, coll, file == null ? new ClipboardTarget() : FileImportSource.fromPath(file));
        this.content = contentOf(file);
        this.insertionMode = mode;
    }

    /** The file's content, or the clipboard's text when file is null. */
    static ContentSource contentOf(Path file) {
        return file == null ? new StringContentSource(ClipboardHelper.readClipboard(Display.getCurrent())) : new FileContentSource(file.toString());
    }

    public ContentSource getContent() {
        return content;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    public boolean isValidateJson() {
        return validateJson;
    }

    public void setValidateJson(boolean validateJson) {
        this.validateJson = validateJson && !(getSource() instanceof ClipboardTarget);
    }

    public app.utils.CheckState getCheckState() {
        return getState();
    }

    public void setChecked(boolean checked) {
        setStateFromBoolean(checked);
    }

    @Override
    public void generateImportSummary(StringBuilder sb) {
        sb.append("\t");
        super.generateImportSummary(sb);
        sb.append("\t\t").append(insertionMode.toLongDescription()).append("\n");
    }
}
