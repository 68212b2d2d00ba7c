package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.mongo.json.settings.SerializerSettings;

/**
 * Base of every serializer. The layout state lives in the settings, which the registry shares
 * with every serializer registered on it.
 */
abstract class BaseSerializer implements JsonSerializer {

    private SerializerSettings settings;

    @Override
    public SerializerSettings getSettings() {
        return settings;
    }

    @Override
    public void setSettings(final SerializerSettings settings) {
        this.settings = settings;
    }

    @Override
    public String serialize(final Object val) {
        StringBuilder out = new StringBuilder();
        write(val, out, ExportFieldMode.NONE);
        return out.toString();
    }

    protected void append(final StringBuilder out, final String text) {
        out.append(text);
    }

    protected void newLine(final StringBuilder out) {
        out.append(settings.getLineBreak());
    }

    protected void writeIndent(final StringBuilder out) {
        out.append(settings.getIndent());
    }

    protected void increaseIndent() {
        settings.changeIndent(1);
    }

    protected void decreaseIndent() {
        settings.changeIndent(-1);
    }

    /**
     * Until the matching endInline, no line breaks or indents are written.
     */
    protected void beginInline() {
        settings.changeInline(1);
    }

    protected void endInline() {
        settings.changeInline(-1);
    }
}
