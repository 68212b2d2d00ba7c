package t3.utils.time;

import org.bson.types.BSONTimestamp;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class DateUtils {

	private DateUtils() {
	}

	/** ISO 8601 with milliseconds and offset, e.g. 2020-05-01T12:00:00.000Z or ...+02:00. */
	public static DateTimeFormatter createIsoFormatter() {
		return ISODateTimeFormat.dateTime();
	}

	/**
	 * The instant of a date value (Date, Calendar, epoch millis, DateTime, ISO text, BSONTimestamp)
	 * in the given zone; a null zone means the JVM's default zone.
	 */
	public static DateTime toDateTime(Object value, DateTimeZone zone) {
		if (value instanceof BSONTimestamp)
			return new DateTime(((BSONTimestamp) value).getTime() * 1000L, zone);
		return new DateTime(value, zone);
	}
}
