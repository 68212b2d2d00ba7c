/*
 * Holds one SQL table import: the source table node, its column schema, conversion options, target
 * namespace and insertion mode, all fixed at construction. generateImportSummary writes these out
 * as readable text, and the getters give the target names and the source to the preview and import
 * code.
 */
package app.utils.export;

import app.veltavio.ConversionOptions;
import app.veltavio.TableInfo;
import t3.veltavio.schema.SqlSchema;

/**
 * A single SQL table to import into a target collection.
 */
public class SqlLiveTableImportUnit implements ImportSummarySource, ImportUnit, TargetedImportUnit
{
	/**
	 * Every field is final and set once by the constructor, which does not check any of them for
	 * null.
	 */
	private final String targetDatabaseName;
	private final String targetCollectionName;

	private final InsertionMode documentInsertionMode;
	private final DataSourceNode sqlTableSource;
	private final SqlSchema schema;
	private final ConversionOptions importOptions;

	final ImportWizard importWizard;

	public SqlLiveTableImportUnit(ImportWizard iw, String targetDB, String targetColl, InsertionMode mode, DataSourceNode src, SqlSchema tableSchema, ConversionOptions opt) {
		importWizard = iw;
		targetDatabaseName = targetDB;
		targetCollectionName = targetColl;

		documentInsertionMode = mode;
		sqlTableSource = src;
		schema = tableSchema;
		importOptions = opt;
	}

	@Override
	public DataFormat getFormat() {
		return DataFormat.SQL_LIVE_TABLE;
	}

	@Override
	public void generateImportSummary(StringBuilder b) {
		b.append("From SQL:\n\t");
		// Expects sqlTableSource's data to be a TableInfo, otherwise the cast throws; this writes
		// a line such as "dbo . orders @ " followed by the connection's display name.
		b.append(((TableInfo) sqlTableSource.getData()).getSchemaName());
		b.append(" . ");
		b.append(((TableInfo) sqlTableSource.getData()).getName());
		b.append(" @ ");
		b.append(((TableInfo) sqlTableSource.getData()).getConnection().getConnectionProfile().getDisplayName(true));

		b.append("\n\nInto Collection: ");
		b.append(targetDatabaseName);
		b.append(".");
		b.append(targetCollectionName);

		b.append("\n");
		schema.getColumns().forEach(c -> {
			b.append("\t");
			// A column is printed under its SQL name, with "  as  " and its Mongo name only when
			// they differ; for example, order_id mapped to orderId prints "order_id  as  orderId".
			String sqlName = c.getName(), mongoName = c.getMongoName();
			b.append(sqlName);
			if(!sqlName.equals(mongoName)){
				b.append("  as  ");
				b.append(mongoName);
			}
			b.append("\n");
		});

		b.append("\nOptions:");
		b.append("\n\t");
		b.append(documentInsertionMode.toLongDescription());
		b.append("\n\tOn bad fields: ");
		b.append(importOptions.getErrorPolicy().getUserFriendlyDescription());
		b.append("\n\tNested sub-document detection: ");
		// Prints "enabled" or "disabled" rather than the raw boolean.
		b.append(importOptions.isAllowSubDocuments() ? "enabled" : "disabled");
		b.append("\n\tArray detection: ");
		b.append(importOptions.getArrayStrategy().getUserFriendlyDescription());

		b.append("\n\n");
	}

	// PreviewableUnitSource

	@Override
	public String getTargetDatabaseName() {
		return targetDatabaseName;
	}

	@Override
	public String getTargetCollectionName() {
		return targetCollectionName;
	}

	public DataSourceNode getSqlTableSource() {
		return sqlTableSource;
	}

	public InsertionMode getInsertionMode() { return documentInsertionMode; }

	public SqlSchema getSchema() {
		return schema;
	}

	public ConversionOptions getImportOptions() {
		return importOptions;
	}

	@Override
	public DataSource getSource() {
		// The table node is the source that the preview page records against the target
		// collection.
		return getSqlTableSource();
	}
}
