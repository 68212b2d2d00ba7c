/*
 * Writes a date as { "$date" : "..." } using the ISO formatter each instance builds once. The time
 * zone is read from the application settings on every write, so a changed setting applies to the
 * next value.
 */
package t3.utils.json.bson;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import app.utils.ExportFieldMode;
import t3.utils.settings.AppSettings;
import t3.utils.time.DateUtils;

class DateJsonSerializer extends BaseSerializer {

    private final DateTimeFormatter formatter = DateUtils.createIsoFormatter();

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$date\" : ");
        this.append(out, "\"");
        DateTime dt = DateUtils.toDateTime(obj, AppSettings.getInstance().getTimeZone());
        this.append(out, this.formatter.print(dt));
        this.append(out, "\"");
        this.append(out, " }");
    }
}
