/*
 * A mutable holder for row-to-document conversion options, exposed through the ConversionOptions
 * getters. The defaults are EXACT arrays, NULL for bad fields, NULL for null SQL fields and
 * sub-documents allowed, and a copy constructor duplicates another instance. The setters do no
 * checks, so null values are kept.
 */
package t3.veltavio.schema;

import app.veltavio.ConversionOptions;
import t3.utils.document.ArrayCreationStrategy;
import t3.utils.export.sqlmongo.ErrorHandling;
import t3.utils.export.sqlmongo.NullHandling;

public class RowToDocumentOptions
    implements ConversionOptions
{
    /**
     * These initializers are the values PropertyStoreRowToDocumentOptions falls back to when its
     * store has no entry.
     */
    private ArrayCreationStrategy arrayStrategy = ArrayCreationStrategy.EXACT;
    private ErrorHandling badFieldStrategy = ErrorHandling.NULL;
    private NullHandling nullSqlFieldStrategy = NullHandling.NULL;
    private boolean allowSubDocuments = true;

    public RowToDocumentOptions()
    {
    }

    /**
     * Reads the other instance's fields directly, not its getters, so copying a store-backed
     * subclass takes its in-memory values, not what its store currently holds; a null argument
     * throws NullPointerException.
     */
    public RowToDocumentOptions( RowToDocumentOptions other )
    {
        this.arrayStrategy = other.arrayStrategy;
        this.badFieldStrategy = other.badFieldStrategy;
        this.nullSqlFieldStrategy = other.nullSqlFieldStrategy;
        this.allowSubDocuments = other.allowSubDocuments;
    }

    @Override
    public ArrayCreationStrategy getArrayStrategy()
    {
        return arrayStrategy;
    }

    @Override
    public boolean isAllowSubDocuments()
    {
        return allowSubDocuments;
    }

    /**
     * The error policy is the value stored by setBadFieldStrategy.
     */
    @Override
    public ErrorHandling getErrorPolicy()
    {
        return badFieldStrategy;
    }

    /**
     * The null policy is the value stored by setNullSqlFieldStrategy.
     */
    @Override
    public NullHandling getNullPolicy()
    {
        return nullSqlFieldStrategy;
    }

    public void setArrayStrategy( final ArrayCreationStrategy arrayStrategy )
    {
        this.arrayStrategy = arrayStrategy;
    }

    public void setBadFieldStrategy( final ErrorHandling badFieldStrategy )
    {
        this.badFieldStrategy = badFieldStrategy;
    }

    public void setAllowSubDocuments( final boolean allowSubDocuments )
    {
        this.allowSubDocuments = allowSubDocuments;
    }

    public void setNullSqlFieldStrategy( final NullHandling nullSqlFieldStrategy )
    {
        this.nullSqlFieldStrategy = nullSqlFieldStrategy;
    }
}
