package t3.utils.json.bson;

import java.util.regex.Pattern;

import org.bson.BSON;

import app.utils.ExportFieldMode;

/**
 * Shell regex literal, /pattern/flags; an unescaped slash in the pattern is escaped.
 */
class PatternSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final Pattern p = (Pattern) obj;
        this.append(out, "/" + p.pattern().replaceAll("(?<!\\\\)/", "\\\\/") + "/" + BSON.regexFlags(p.flags()));
    }
}
