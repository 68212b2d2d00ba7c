package app.veltavio;

/**
 * A database schema, known by its name.
 */
public interface SchemaInfo extends Named {
}
