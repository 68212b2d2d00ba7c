/*
 * Supplies the rows of a full SELECT over a SQL table as records. The constructor applies the
 * import options to the schema's column data types, but the query itself runs in
 * setMessageConsumer, which TransferTask.run calls before size. size therefore throws until that
 * call has happened, and close does nothing while no query result exists.
 */
package t3.utils.transfer.source;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.veltavio.SqlConnection;
import app.veltavio.SqlResultReader;
import app.veltavio.StatementBuilder;
import app.veltavio.TableInfo;
import app.veltavio.TableSchemaSource;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlSchema;
import t3.utils.document.DocumentImportMode;
import app.utils.export.SqlLiveTableImportUnit;

public class SqlQuerySource implements RecordSource {

    private final SqlLiveTableImportUnit importUnit;

    SqlResultReader queryResult;

    public SqlQuerySource(SqlLiveTableImportUnit importUnit) {
        this.importUnit = importUnit;
        new DocumentImportMode(this.importUnit.getImportOptions()).apply( this.importUnit.getSchema().getColumns().stream().map(SqlColumn::getDataType));
    }

    @Override
    public void setMessageConsumer(Consumer messageConsumer) {
        SqlSchema schema = importUnit.getSchema();
        SqlConnection connection = ((TableInfo) importUnit.getSqlTableSource().getData()).getConnection();
        StatementBuilder builder = connection.getStatementBuilder();
        builder.setTableSchema(schema);
        // The status message goes out before the query is built and run, so the caller sees it
        // while the query works.
        messageConsumer.accept("Performing SQL query...");
        // Requests every schema column by name.
        TableSchemaSource select = builder.buildSelect(schema.getName(),
                Collections.emptyList(),
                schema.getColumns().stream().map(SqlColumn::getName).collect(Collectors.toList()),
                -1
        );
        // The wrapped result is kept for size, iteration and close.
        queryResult = new SqlResultReader(connection.query(select, Collections.emptyList()), importUnit.getImportOptions());
    }

    @Override
    public void close() {
        // The null check lets close be called when the query never ran.
        if (queryResult != null) {
            queryResult.close();
        }
    }

    @Override
    public long size() {
        // Guards against a call before setMessageConsumer; TransferTask.run avoids this by setting
        // the consumer first.
        if (queryResult == null) throw new IllegalStateException("Query has not been made yet");
        return queryResult.getSize();
    }

    @Override
    public String getDisplayString() {
        TableInfo tableInfo = importUnit.getSchema().getTableInfo();
        return String.format("%s.%s @ %s", tableInfo.getSchemaName(), tableInfo.getName(), tableInfo.getConnection().getConnectionProfile().getDisplayName(true));
    }

    @Override
    public RecordIterator createIterator() {
        return new SqlRecordIterator(this);
    }
}
