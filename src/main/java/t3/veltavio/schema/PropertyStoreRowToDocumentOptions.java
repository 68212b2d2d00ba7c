/*
 * Backs the row-to-document options with a child PropertyStore named "RowToDocumentOptions" so
 * that choices persist. Each getter reads the store first and falls back to the in-memory value
 * from RowToDocumentOptions when the stored entry yields null. Each setter updates the in-memory
 * value first and then writes the serialization string to the store. The constructor copies the
 * stored values into memory, so both sides agree from the start.
 */
package t3.veltavio.schema;

import t3.utils.document.ArrayCreationStrategy;
import t3.utils.export.sqlmongo.ErrorHandling;
import t3.utils.export.sqlmongo.NullHandling;
import t3.utils.properties.PropertyStore;

public class PropertyStoreRowToDocumentOptions
    extends RowToDocumentOptions
{
    protected static final String ARRAY_STRATEGY_KEY = "ArrayStrategy";
    protected static final String BAD_FIELD_STRATEGY_KEY = "BadFieldStrategy";
    protected static final String ALLOW_SUB_DOCUMENTS_KEY = "isAllowSubDocuments";
    protected static final String NULL_SQL_FIELD_STRATEGY_KEY = "NullSqlFieldStrategy";

    /**
     * The child store, not the host passed in, so all keys are scoped under
     * "RowToDocumentOptions".
     */
    protected final PropertyStore propertyStore;

    public PropertyStoreRowToDocumentOptions( final PropertyStore propertyStoreHost )
    {
        this.propertyStore = propertyStoreHost.getChild( "RowToDocumentOptions" );

        // Load the stored values into the in-memory options
        super.setArrayStrategy( getArrayStrategy() );
        // Uses the super setters so that loading does not write the values straight back to the
        // store. At this point the super getters still return the base defaults, which become the
        // fallback for missing entries.
        super.setBadFieldStrategy( getErrorPolicy() );
        super.setNullSqlFieldStrategy( getNullPolicy() );
        super.setAllowSubDocuments( isAllowSubDocuments() );
    }

    @Override
    public ArrayCreationStrategy getArrayStrategy()
    {
        // A null parse result falls back to the in-memory strategy. Because the store is read on
        // every call, an entry changed in the store elsewhere takes effect without calling the
        // setter.
        ArrayCreationStrategy arrayStrategy = this.propertyStore.get( ARRAY_STRATEGY_KEY,
            ArrayCreationStrategy::fromSerializationString );
        return arrayStrategy != null ? arrayStrategy : super.getArrayStrategy();
    }

    @Override
    public boolean isAllowSubDocuments()
    {
        // The in-memory value is the default that getBoolean receives for a missing entry.
        return this.propertyStore.getBoolean( ALLOW_SUB_DOCUMENTS_KEY, super.isAllowSubDocuments() );
    }

    @Override
    public ErrorHandling getErrorPolicy()
    {
        // A null parse result falls back to the in-memory error policy.
        ErrorHandling badFieldStrategy = this.propertyStore.get( BAD_FIELD_STRATEGY_KEY,
            ErrorHandling::fromSerializationString );
        return badFieldStrategy != null ? badFieldStrategy : super.getErrorPolicy();
    }

    @Override
    public void setArrayStrategy( final ArrayCreationStrategy arrayStrategy )
    {
        super.setArrayStrategy( arrayStrategy );
        // The argument must be non-null; a null argument throws NullPointerException here, after
        // the in-memory value has already changed.
        this.propertyStore.setProperty( ARRAY_STRATEGY_KEY, arrayStrategy.getSerializationString() );
    }

    @Override
    public void setBadFieldStrategy( final ErrorHandling badFieldStrategy )
    {
        super.setBadFieldStrategy( badFieldStrategy );
        this.propertyStore.setProperty( BAD_FIELD_STRATEGY_KEY, badFieldStrategy.getSerializationString() );
    }

    @Override
    public void setAllowSubDocuments( final boolean allowSubDocuments )
    {
        super.setAllowSubDocuments( allowSubDocuments );
        // Stored as a boxed Boolean, which the getter reads back through getBoolean.
        this.propertyStore.setProperty( ALLOW_SUB_DOCUMENTS_KEY, Boolean.valueOf( allowSubDocuments ) );
    }

    @Override
    public NullHandling getNullPolicy()
    {
        // A null parse result falls back to the in-memory null policy.
        NullHandling nullSqlFieldStrategy = this.propertyStore.get( NULL_SQL_FIELD_STRATEGY_KEY,
            NullHandling::fromSerializationString );
        return nullSqlFieldStrategy != null ? nullSqlFieldStrategy : super.getNullPolicy();
    }

    @Override
    public void setNullSqlFieldStrategy( final NullHandling nullSqlFieldStrategy )
    {
        super.setNullSqlFieldStrategy( nullSqlFieldStrategy );

        // As with the other setters, the in-memory value is set before this write; a null argument
        // fails here and leaves the store unchanged.
        this.propertyStore.setProperty( NULL_SQL_FIELD_STRATEGY_KEY, nullSqlFieldStrategy.getSerializationString() );
    }
}
