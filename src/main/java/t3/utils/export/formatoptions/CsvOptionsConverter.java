/*
 * Binds CsvOptions to the delegating converter base and registers one field-converter supplier
 * under the value converter's key.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.DelegatingConverter;
import app.utils.FieldConverter;

/**
 * XStream converter for {@link CsvOptions}.
 */
public class CsvOptionsConverter extends DelegatingConverter {

    protected CsvOptionsConverter() {
        super(CsvOptions.class);
    }

    @Override
    protected void registerSuppliers(Map suppliers) {
        // The cast gives the constructor reference a target type, which the raw map cannot.
        suppliers.put(CsvOptionsValueConverter.KEY, (Supplier<FieldConverter>) CsvOptionsValueConverter::new);
    }

}
