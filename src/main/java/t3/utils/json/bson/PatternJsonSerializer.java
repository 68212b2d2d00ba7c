/*
 * Writes a java.util.regex Pattern as two keys. The pattern text is escaped by JsonEscaper so it
 * can sit in a JSON string, and the pattern's flag bits become the $options text through
 * FlagFormatter.
 */
package t3.utils.json.bson;

import java.util.regex.Pattern;

import app.utils.ExportFieldMode;
import app.utils.FlagFormatter;
import t3.utils.escape.JsonEscaper;

/**
 * $regex form with $options flags.
 */
class PatternJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final Pattern p = (Pattern) obj;
        this.append(out, "{ \"$regex\" : \"" + JsonEscaper.INSTANCE.escape(p.pattern()) + "\", \"$options\" : \"" + FlagFormatter.toFlagString(p.flags()) + "\" }");
    }
}
