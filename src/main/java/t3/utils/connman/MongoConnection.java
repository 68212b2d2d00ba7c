/*
 * Wraps one MongoClient with its config and optional tunnel closer, and caches per-database name
 * lists, index names and dbStats. Each load method returns cached data when present. Otherwise it
 * hands a loader to a shared thread pool and returns null; the loader fills the cache map and then
 * calls the callback with null or the error, after which the getters see the data. Every
 * background request is recorded in a RequestRegistry between begin and complete.
 * MongoClientBackend sets the server info and database names after connecting and calls markClosed
 * when closing.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.utils.NamedThread;
import app.utils.PendingRequest;
import app.utils.RequestRegistry;
import t3.utils.connman.servers.ReplicaSetMember;
import t3.utils.connman.servers.ServerConnection;
import t3.utils.document.DocumentChange;
import t3.utils.document.TimestampedDocument;

/**
 * An open connection (or, without a client, an unconnected placeholder for its config). Names of
 * collections, views, system collections, GridFS buckets and indexes are loaded off the calling
 * thread and cached; the load methods return the cached list, or null and call back when loaded.
 */
public class MongoConnection {

    /**
     * One cached thread pool is shared by every connection, and it creates threads as requests
     * arrive.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(NamedThread.threadFactory("MongoConnection::loader"));

    private final ConnectionConfig config;
    private final MongoClient client;
    private final AutoCloseable tunnel;
    /**
     * Written by close and read from the UI and loader threads, so closed and serverInfo are
     * volatile.
     */
    private volatile boolean closed = false;
    private volatile ServerInfo serverInfo = null;
    /**
     * Readers may iterate while clearCache replaces the contents, which happens as a clear
     * followed by an addAll.
     */
    private final List<String> databaseNames = new CopyOnWriteArrayList<>();
    /**
     * Collections and stats are keyed by database name. Indexes are keyed by "db.coll".
     */
    private final Map<String, CollectionNames> collections = new ConcurrentHashMap<>();
    private final Map<String, List<String>> indexes = new ConcurrentHashMap<>();
    private final Map<String, t3.utils.document.Document> stats = new ConcurrentHashMap<>();
    private final RequestRegistry requests = new RequestRegistry();

    public MongoConnection(ConnectionConfig config, MongoClient client, AutoCloseable tunnel) {
        this.config = config;
        this.client = client;
        this.tunnel = tunnel;
    }

    /**
     * These four getters return the same config.
     */
    public ConnectionConfig getConfig() { return config; }
    public ConnectionConfig getConnectionInfo() { return config; }
    public ConnectionConfig getConnectionData() { return config; }
    public ConnectionConfig getSettings() { return config; }

    public String getLabel() {
        return config == null ? "(no connection)" : config.getName();
    }

    public String getDisplayName() { return getLabel(); }
    public String getName() { return getLabel(); }

    public MongoClient getClient() { return client; }
    AutoCloseable getTunnel() { return tunnel; }

    /**
     * A placeholder without a client is never connected.
     */
    public boolean isConnected() {
        return client != null && !closed;
    }

    void markClosed() {
        closed = true;
    }

    /** Prefix of the tree paths of this connection's databases. */
    public String getBasePath() {
        return "/" + getLabel();
    }

    public ConnectionSettings getColorStore() {
        return config.getSettings();
    }

    public ServerInfo getServerInfo() { return serverInfo; }
    void setServerInfo(ServerInfo info) { this.serverInfo = info; }

    /** The authenticated user, or null without authentication. */
    public User getUser() {
        // An LDAP user's database is "$external". Any other authenticated user's database is the
        // config database.
        if (config == null || config.getAuthMode() == AuthMode.NONE || config.getUserName().isEmpty()) {
            return null;
        }
        return new User(config.getUserName(), config.getAuthMode() == AuthMode.LDAP ? "$external" : config.getDatabase());
    }

    public List<String> getDatabaseNames() { return Collections.unmodifiableList(databaseNames); }

    void setDatabaseNames(List<String> names) {
        databaseNames.clear();
        databaseNames.addAll(names);
    }

    /** Drops the cached names and stats, and reads the database names from the server again. */
    public void clearCache() {
        // The maps are emptied at once, so the next load call fetches again. The database names
        // are reread synchronously on the calling thread.
        collections.clear();
        indexes.clear();
        stats.clear();
        if (isConnected()) {
            setDatabaseNames(MongoClientBackend.databaseNames(client, config));
        }
    }

    public boolean isServerVersionAtLeast(int major, int minor) {
        // Before setServerInfo has run, every version check is false.
        return serverInfo != null && serverInfo.isVersionAtLeast(major, minor);
    }

    /**
     * Runs the task now when connected; an unconnected placeholder never runs it.
     */
    public void runWhenConnected(Runnable task) {
        if (isConnected()) {
            task.run();
        }
    }

    /**
     * A cache hit returns a fresh list. A miss starts a load and returns null, and the caller must
     * wait for the callback. A second call before that load finishes starts another load, because
     * nothing is cached until it completes.
     */
    public List<String> fetchCollectionNames(String db, boolean includeSystem, Consumer<Throwable> callback) {
        CollectionNames names = collections.get(db);
        if (names != null) {
            return names.collections(includeSystem);
        }
        loadCollections(db, callback);
        return null;
    }

    public Object loadCollectionNames(String db, boolean includeSystem, Consumer<Throwable> callback) {
        return fetchCollectionNames(db, includeSystem, callback);
    }

    /** Cached collection names (empty until loaded). */
    public List<String> getCollectionNames(String db, boolean includeSystem) {
        CollectionNames names = collections.get(db);
        return names == null ? new ArrayList<>() : names.collections(includeSystem);
    }

    /**
     * Views, system collections and buckets all come from the same listCollections load, so a miss
     * on any of them loads everything for that database.
     */
    public Object loadViewNames(String db, Consumer<Throwable> callback) {
        return collections.containsKey(db) ? getViewNames(db) : fetchCollectionNames(db, false, callback);
    }

    public List<String> getViewNames(String db) {
        CollectionNames names = collections.get(db);
        // View names keep listCollections order, because the LinkedHashMap is not sorted the way
        // the regular and system lists are.
        return names == null ? new ArrayList<>() : new ArrayList<>(names.views.keySet());
    }

    /** The collection a view reads from, or null. */
    public String getViewSource(String db, String view) {
        CollectionNames names = collections.get(db);
        // A view listed without options maps to null, and so does an unknown view.
        return names == null ? null : names.views.get(view);
    }

    public Object loadSystemCollectionNames(String db, Consumer<Throwable> callback) {
        return collections.containsKey(db) ? getSystemCollectionNames(db) : fetchCollectionNames(db, false, callback);
    }

    public List<String> getSystemCollectionNames(String db) {
        CollectionNames names = collections.get(db);
        return names == null ? new ArrayList<>() : new ArrayList<>(names.system);
    }

    public Object loadBucketNames(String db, Consumer<Throwable> callback) {
        return collections.containsKey(db) ? getBucketNames(db) : fetchCollectionNames(db, false, callback);
    }

    public List<String> getBucketNames(String db) {
        CollectionNames names = collections.get(db);
        return names == null ? new ArrayList<>() : names.buckets();
    }

    /**
     * Index names of a collection whose name contains the query text (all for null).
     */
    public List<String> loadIndexNames(String db, String coll, Object indexQuery, Consumer<Throwable> callback) {
        // The cache holds every index name of the collection, and the query filter is applied on
        // each read. Changing the query therefore never needs a reload.
        List<String> names = getIndexNames(db, coll, indexQuery);
        if (names != null) {
            return names;
        }
        load("listIndexes", db + "." + coll, () -> {
            List<String> all = new ArrayList<>();
            client.getDatabase(db).getCollection(coll).listIndexes().forEach((Consumer<Document>) d -> all.add(d.getString("name")));
            indexes.put(db + "." + coll, all);
        }, callback);
        return null;
    }

    public List<String> getIndexNames(String db, String coll, Object indexQuery) {
        List<String> all = indexes.get(db + "." + coll);
        if (all == null) {
            return null;
        }
        // The match is a case-insensitive substring test. A null query becomes "", which matches
        // every name. Example: the query "ID" matches "_id_".
        String q = indexQuery == null ? "" : indexQuery.toString().toLowerCase();
        List<String> names = new ArrayList<>();
        for (String name : all) {
            if (name.toLowerCase().contains(q)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The last dbStats of the database, or null before requestStats has finished. */
    public t3.utils.document.Document getCachedStats(String db) {
        return stats.get(db);
    }

    public void requestStats(String db) {
        // No callback is passed, so callers poll getCachedStats until the result appears.
        if (!isConnected()) {
            return;
        }
        load("dbStats", db, () -> {
            TimestampedDocument doc = new TimestampedDocument();
            // Each top-level field of the dbStats reply becomes one DocumentChange of the stored
            // document.
            client.getDatabase(db).runCommand(new Document("dbStats", 1)).forEach((k, v) -> doc.add(new DocumentChange(k, v)));
            stats.put(db, doc);
        }, null);
    }

    /**
     * The collStats command and its result, the command limited to the given time.
     */
    public Pair<Document, Document> getCollectionStats(String db, String coll, int maxTimeMillis) {
        // This runs synchronously on the caller's thread. maxTimeMS asks the server to stop after
        // that time. On failure the command is still returned, paired with a null result.
        Document command = new Document("collStats", coll).append("maxTimeMS", maxTimeMillis);
        try {
            return new Pair<>(command, client.getDatabase(db).runCommand(command));
        } catch (RuntimeException e) {
            Logger.warn(e, "collStats failed for {}.{}", db, coll);
            return new Pair<>(command, null);
        }
    }

    /**
     * One entry per server: replica set members (ReplicaSetMember) for MULTI, else the one server.
     */
    public List<ServerConnection> getServerConnections() {
        List<ServerConnection> servers = new ArrayList<>();
        if (!isConnected()) {
            return servers;
        }
        // An empty replica set name is passed on as null.
        String setName = config.getReplicaSetName().isEmpty() ? null : config.getReplicaSetName();
        // The entry type follows the config topology, not how the client was built. A MULTI config
        // over SSH therefore gives one ReplicaSetMember at the loopback address.
        for (ServerAddress address : client.getServerAddressList()) {
            if (config.getTopology() == ConnectionTopology.MULTI) {
                servers.add(new ReplicaSetMember(this, address, setName));
            } else {
                servers.add(new ServerConnection(this, address));
            }
        }
        return servers;
    }

    private void loadCollections(String db, Consumer<Throwable> callback) {
        load("listCollections", db, () -> collections.put(db, CollectionNames.read(client, db)), callback);
    }

    /**
     * Runs the loader off the calling thread; the registry keeps the request and its duration.
     */
    private void load(String method, String key, Runnable loader, Consumer<Throwable> callback) {
        // The request is registered before the task is queued, so it is recorded even while it
        // waits for a thread. Both begin and complete run under the registry's lock.
        final PendingRequest request;
        synchronized (requests) {
            request = requests.begin(method, key);
        }
        LOADER.execute(() -> {
            Throwable error = null;
            try {
                loader.run();
            } catch (Throwable t) {
                Logger.warn(t, "{} failed for {}", method, key);
                error = t;
            }
            synchronized (requests) {
                requests.complete(request, error);
            }
            if (callback != null) {
                callback.accept(error);
            }
        });
    }

    @Override
    public String toString() {
        return getLabel();
    }

    /** The listCollections result of one database, split by kind. */
    private static class CollectionNames {
        final List<String> regular = new ArrayList<>();
        final List<String> system = new ArrayList<>();
        final Map<String, String> views = new java.util.LinkedHashMap<>();

        /**
         * An entry whose type is "view" is filed as a view with its viewOn source. Other names
         * starting with "system." go to system, and the rest are regular. Only the regular and
         * system lists are sorted.
         */
        static CollectionNames read(MongoClient client, String db) {
            CollectionNames names = new CollectionNames();
            client.getDatabase(db).listCollections().forEach((Consumer<Document>) d -> {
                String name = d.getString("name");
                if ("view".equals(d.getString("type"))) {
                    Document options = (Document)d.get("options");
                    names.views.put(name, options == null ? null : options.getString("viewOn"));
                } else if (name.startsWith("system.")) {
                    names.system.add(name);
                } else {
                    names.regular.add(name);
                }
            });
            Collections.sort(names.regular);
            Collections.sort(names.system);
            return names;
        }

        List<String> collections(boolean includeSystem) {
            // A new list is returned on each call, so callers may change it without touching the
            // cache.
            List<String> list = new ArrayList<>(regular);
            if (includeSystem) {
                list.addAll(system);
            }
            return list;
        }

        /** Prefixes that have both a .files and a .chunks collection. */
        List<String> buckets() {
            // Example: "fs.files" together with "fs.chunks" gives "fs". A ".files" collection
            // without its ".chunks" partner is left out. The result follows the sorted regular
            // list.
            List<String> list = new ArrayList<>();
            for (String name : regular) {
                if (name.endsWith(".files")) {
                    String prefix = name.substring(0, name.length() - ".files".length());
                    if (regular.contains(prefix + ".chunks")) {
                        list.add(prefix);
                    }
                }
            }
            return list;
        }
    }

    public static class ServerInfo {
        private final String address;
        private final String version;

        public ServerInfo(String address, String version) {
            this.address = address;
            // A null version is stored as "", so toShortString then shows only the address.
            this.version = version == null ? "" : version;
        }

        public String getVersion() { return version; }

        public boolean isVersionAtLeast(int major, int minor) {
            // Example: "4.2.1" against (4, 0) gives true, and against (4, 4) gives false. "5"
            // counts as 5.0. An empty or non-numeric leading part, such as "" or "4-rc", fails
            // parseInt and gives false.
            String[] parts = version.split("\\.");
            try {
                int serverMajor = Integer.parseInt(parts[0]);
                int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                return serverMajor > major || (serverMajor == major && serverMinor >= minor);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        public String toShortString() {
            return version.isEmpty() ? address : address + " (v" + version + ")";
        }
    }

    public static class User {
        private final String name;
        private final String database;

        public User(String name, String database) {
            this.name = name;
            this.database = database;
        }

        public String getName() { return name; }
        public String getDatabase() { return database; }
    }
}
