package app.veltavio;

/**
 * A finished SQL text, ready to run.
 */
@FunctionalInterface
public interface SqlStatement {

    String toSqlString();
}
