/*
 * Options for turning SQL rows into documents. By default a failed value uses the default-value
 * error policy and a SQL null becomes a null field.
 */
package app.veltavio;

import t3.utils.document.DocumentOptions;
import t3.utils.export.sqlmongo.ErrorHandling;
import t3.utils.export.sqlmongo.NullHandling;

public interface ConversionOptions extends DocumentOptions {
    default ErrorHandling getErrorPolicy() {
        return ErrorHandling.DEFAULT_VALUE;
    }

    default NullHandling getNullPolicy() {
        return NullHandling.NULL;
    }
}
