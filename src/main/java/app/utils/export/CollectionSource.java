/*
 * Names a collection by its connection, database name and collection name, all fixed at
 * construction through of. The name is "database.collection". toString adds the connection's
 * display name when a connection is set, and the import summary appends toString.
 */
package app.utils.export;

import java.util.Objects;

import t3.utils.connman.MongoConnection;

/**
 * A collection of a connection, as the source of an import or the target of an export.
 */
public class CollectionSource implements DataSource {
    private final MongoConnection connection;
    private final String database;
    private final String collection;

    private CollectionSource(MongoConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }

    public static CollectionSource of(MongoConnection connection, String database, String collection) {
        return new CollectionSource(connection, database, collection);
    }

    public MongoConnection getConnection() { return connection; }
    public String getDatabase() { return database; }
    public String getCollection() { return collection; }

    @Override
    public String getName() {
        return database + "." + collection;
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CollectionSource)) return false;
        CollectionSource that = (CollectionSource) o;
        // Connections compare by identity and names by value. hashCode leaves the connection out,
        // so sources that differ only in connection share a hash but are not equal, which still
        // fits the equals and hashCode contract.
        return connection == that.connection && Objects.equals(database, that.database) && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(database, collection);
    }

    @Override
    public String toString() {
        // Example: "shop.orders @ Local" with a connection, or just "shop.orders" without one.
        return getName() + (connection == null ? "" : " @ " + connection.getDisplayName());
    }
}
