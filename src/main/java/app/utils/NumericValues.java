package app.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;

/**
 * Numeric views of BSON values (Integer, Long, Double, Decimal128, ...).
 */
public final class NumericValues {

	private NumericValues() {
	}

	/** The value as a number; empty for null and for anything that is not a Number. */
	public static Optional<Number> asNumber(Object value) {
		return value instanceof Number ? Optional.of((Number) value) : Optional.empty();
	}

	/** The number narrowed or widened to Double, Long or Integer. */
	public static <T> T convert(Class<T> type, Number num) {
		if (type == Double.class)
			return type.cast(num.doubleValue());
		if (type == Long.class)
			return type.cast(num.longValue());
		if (type == Integer.class)
			return type.cast(num.intValue());
		throw new IllegalArgumentException("Cannot convert a number to " + type.getName());
	}

	/** Plain decimal text without exponent, e.g. 1.5E+3 gives "1500"; NaN and infinities as named. */
	public static String toDecimalString(Number num) {
		BigDecimal decimal = toBigDecimal(num);
		return decimal == null ? num.toString() : decimal.toPlainString();
	}

	private static BigDecimal toBigDecimal(Number num) {
		if (num instanceof BigDecimal)
			return (BigDecimal) num;
		if (num instanceof Decimal128)
			return ((Decimal128) num).isFinite() ? ((Decimal128) num).bigDecimalValue() : null;
		if (num instanceof Double || num instanceof Float) {
			double d = num.doubleValue();
			return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
		}
		return new BigDecimal(num.toString());
	}
}
