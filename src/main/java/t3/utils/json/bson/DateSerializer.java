/*
 * Writes a date in shell form ISODate("..."). The date is converted with the application's time
 * zone, read on every write, and formatted with the ISO formatter each instance builds once.
 */
package t3.utils.json.bson;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import app.utils.ExportFieldMode;
import t3.utils.settings.AppSettings;
import t3.utils.time.DateUtils;

class DateSerializer extends BaseSerializer {

    private final DateTimeFormatter formatter = DateUtils.createIsoFormatter();

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "ISODate(\"");
        DateTime dt = DateUtils.toDateTime(obj, AppSettings.getInstance().getTimeZone());
        this.append(out, this.formatter.print(dt));
        this.append(out, "\")");
    }
}
