/*
 * Registers under key 1 a supplier of OptionFieldsConverter that stores the exportFormat,
 * exportAsArray and commaBetweenDocuments fields of JsonOptions.
 */
package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.DelegatingConverter;
import app.utils.FieldConverter;

/**
 * XStream converter for {@link JsonOptions}.
 */
public class JsonOptionsConverter extends DelegatingConverter {

    protected JsonOptionsConverter() {
        super(JsonOptions.class);
    }

    @Override
    protected void registerSuppliers(Map suppliers) {
        suppliers.put(1, (Supplier<FieldConverter>) () -> new OptionFieldsConverter("exportFormat", "exportAsArray", "commaBetweenDocuments"));
    }
}
