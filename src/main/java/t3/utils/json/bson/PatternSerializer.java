package t3.utils.json.bson;

import java.util.regex.Pattern;

import app.utils.ExportFieldMode;
import app.utils.FlagFormatter;

/**
 * Shell regex literal, /pattern/flags; an unescaped slash in the pattern is escaped.
 */
class PatternSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final Pattern p = (Pattern) obj;
        this.append(out, "/" + p.pattern().replaceAll("(?<!\\\\)/", "\\\\/") + "/" + FlagFormatter.toFlagString(p.flags()));
    }
}
