package t3.utils.export.formatoptions;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.DelegatingConverter;
import app.utils.FieldConverter;

/**
 * XStream converter for {@link SqlOptions}; like SqlOptions.save it leaves out the selected
 * fields and their mappings.
 */
public class SqlOptionsConverter extends DelegatingConverter {

    protected SqlOptionsConverter() {
        super(SqlOptions.class);
    }

    @Override
    protected void registerSuppliers(Map suppliers) {
        suppliers.put(1, (Supplier<FieldConverter>) () -> new OptionFieldsConverter("tableName", "schemaName", "useDropTableStmt",
                "useCreateTableStmt", "useAutoPrimaryKey", "sqlFormat"));
    }
}
