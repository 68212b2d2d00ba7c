/*
 * Defines one callback for each of the nine SqlType constants, and SqlType.visit returns whatever
 * the callback for its constant returns.
 */
package t3.veltavio.schema;

public interface SqlTypeVisitor
{
    Object textType();
    Object boolType();
    Object bytesType();
    Object objectIdType();
    Object timestampType();
    Object doubleType();
    Object int32Type();
    Object jsonType();
    Object int64Type();
}
