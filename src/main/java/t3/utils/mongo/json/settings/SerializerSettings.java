package t3.utils.mongo.json.settings;

import java.util.ArrayList;

/**
 * Layout settings and the writing state shared by all serializers of one registry: the indent
 * level and how deep the output is inside an inline value, where no line breaks are written.
 */
public class SerializerSettings {
    private final String lineBreak;
    private final String indentUnit;
    private OutputMode outputMode = OutputMode.PORTABLE;
    private final ArrayList binaries = new ArrayList();
    private int indent;
    private int inline;

    public SerializerSettings(String lineBreak, String indentUnit) {
        this.lineBreak = lineBreak;
        this.indentUnit = indentUnit;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    public ArrayList getBinaries() {
        return binaries;
    }

    public String getLineBreak() {
        return inline > 0 ? "" : lineBreak;
    }

    public String getIndent() {
        return inline > 0 ? "" : indentUnit.repeat(Math.max(0, indent));
    }

    public void changeIndent(int delta) {
        indent += delta;
    }

    public void changeInline(int delta) {
        inline += delta;
    }
}
