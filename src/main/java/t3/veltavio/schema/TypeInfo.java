package t3.veltavio.schema;

/**
 * The type a database reports for a column.
 */
public interface TypeInfo
{
}
