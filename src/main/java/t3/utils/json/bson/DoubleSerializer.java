package t3.utils.json.bson;

import java.math.BigDecimal;

import app.utils.ExportFieldMode;

/**
 * A double with a decimal point and no exponent, e.g. 1.0 or 0.00001; NaN and Infinity as such.
 */
class DoubleSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final double d = ((Number) obj).doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            this.append(out, String.valueOf(d));
            return;
        }
        String text = new BigDecimal(Double.toString(d)).toPlainString();
        this.append(out, text.indexOf('.') < 0 ? text + ".0" : text);
    }
}
