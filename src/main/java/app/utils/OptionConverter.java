/*
 * Ties CommandOption to a delegating converter and registers OptionXmlConverter's constructor
 * under OPTION_TYPE_ID.
 */
package app.utils;

import java.util.Map;
import java.util.function.Supplier;

public class OptionConverter extends DelegatingConverter {
    protected OptionConverter() {
        super(CommandOption.class);
    }

    @Override
    protected void registerSuppliers(Map supplierMap) {
        supplierMap.put(OptionXmlConverter.OPTION_TYPE_ID, (Supplier<FieldConverter>) OptionXmlConverter::new);
    }
}
