package t3.utils.connman;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

/**
 * The MongoDB back-end: a MongoClient on the config's server or replica set seeds, with its
 * credentials and TLS, through an SSH tunnel (JSch) when the config enables one.
 */
public class MongoClientBackend implements ConnectionBackend {

    /** Server selection and socket connect give up after this, so a dead server fails, not hangs. */
    static final int TIMEOUT_MILLIS = 5000;

    @Override
    public MongoConnection connect(ConnectionConfig config) throws ConnectionException {
        // With no tracker, step only writes to the debug log and finished is never called.
        return connectTracked(config, null);
    }

    @Override
    public MongoConnection connectTracked(ConnectionConfig config, ProgressTracker tracker) throws ConnectionException {
        // Both start as null so the catch block can close only what was actually opened before the
        // failure.
        Session ssh = null;
        MongoClient client = null;
        try {
            List<ServerAddress> servers = addresses(config);
            if (config.isSshEnabled()) {
                step(tracker, "Opening SSH tunnel through " + config.getSshServer());
                ssh = openTunnel(config);
                // Only the first address is forwarded, so a MULTI config over SSH reaches a single
                // seed through the tunnel. Local port 0 lets JSch pick a free port, and the
                // loopback address then replaces the whole server list.
                ServerAddress target = servers.get(0);
                int localPort = ssh.setPortForwardingL("127.0.0.1", 0, target.getHost(), target.getPort());
                servers = List.of(new ServerAddress("127.0.0.1", localPort));
            }
            step(tracker, "Connecting to " + config.getServer());
            MongoClientOptions options = options(config);
            MongoCredential credential = credential(config);
            // The seed-list constructor is used only for MULTI without a tunnel. A single server,
            // or the tunnel's loopback address, goes through the one-address constructor.
            if (config.getTopology() == ConnectionTopology.MULTI && ssh == null) {
                client = credential == null ? new MongoClient(servers, options) : new MongoClient(servers, credential, options);
            } else {
                client = credential == null ? new MongoClient(servers.get(0), options) : new MongoClient(servers.get(0), credential, options);
            }
            // buildInfo forces a real round trip, so an unreachable or rejecting server fails
            // here, inside the try. Server selection gives up after TIMEOUT_MILLIS.
            Document build = client.getDatabase("admin").runCommand(new Document("buildInfo", 1));
            // The lambda needs an effectively final variable because ssh is reassigned above.
            // Closing the connection's tunnel disconnects this session.
            final Session tunnel = ssh;
            MongoConnection connection = new MongoConnection(config, client, tunnel == null ? null : tunnel::disconnect);
            connection.setServerInfo(new MongoConnection.ServerInfo(config.getServer(), build.getString("version")));
            step(tracker, "Connected to MongoDB " + build.getString("version"));
            connection.setDatabaseNames(databaseNames(client, config));
            if (tracker != null) {
                tracker.finished(null);
            }
            return connection;
        } catch (JSchException | RuntimeException | GeneralSecurityException | IOException e) {
            if (client != null) {
                client.close();
            }
            if (ssh != null) {
                ssh.disconnect();
            }
            ConnectionException error = new ConnectionException("Failed to connect to " + config + ": " + e.getMessage(), e);
            if (tracker != null) {
                tracker.finished(error);
            }
            throw error;
        }
    }

    private static void step(ProgressTracker tracker, String message) {
        Logger.debug(message);
        if (tracker != null) {
            tracker.step(message);
        }
    }

    /**
     * A MULTI seed is parsed by ServerAddress(String) as "host" or "host:port". The single-server
     * branch always adds one address, so only an empty MULTI seed list reaches the exception.
     */
    private static List<ServerAddress> addresses(ConnectionConfig config) {
        List<ServerAddress> servers = new ArrayList<>();
        if (config.getTopology() == ConnectionTopology.MULTI) {
            for (String seed : config.getSeedServers()) {
                servers.add(new ServerAddress(seed));
            }
        } else {
            servers.add(new ServerAddress(config.getHost(), config.getPort()));
        }
        if (servers.isEmpty()) {
            throw new IllegalArgumentException("no server given");
        }
        return servers;
    }

    /**
     * For key authentication the identity is registered before the session is created. A null
     * passphrase is passed on as null. A password is set only in PASSWORD mode and only when the
     * field holds one.
     */
    private static Session openTunnel(ConnectionConfig config) throws JSchException {
        JSch jsch = new JSch();
        if (config.getSshAuthType() == SshAuthType.PRIVATE_KEY) {
            char[] passphrase = config.getSshPassphraseField().get();
            jsch.addIdentity(config.getSshKeyPath(), passphrase == null ? null : new String(passphrase).getBytes(StandardCharsets.UTF_8));
        }
        Session session = jsch.getSession(config.getSshUser(), config.getSshServer(), config.getSshPort());
        if (config.getSshAuthType() == SshAuthType.PASSWORD && config.getSshPasswordField().hasValue()) {
            session.setPassword(new String(config.getSshPasswordField().get()));
        }
        session.setConfig("StrictHostKeyChecking", "no");
        // The SSH connect also gives up after TIMEOUT_MILLIS.
        session.connect(TIMEOUT_MILLIS);
        return session;
    }

    private static MongoClientOptions options(ConnectionConfig config) throws GeneralSecurityException, IOException {
        MongoClientOptions.Builder builder = MongoClientOptions.builder()
                .serverSelectionTimeout(TIMEOUT_MILLIS)
                .connectTimeout(TIMEOUT_MILLIS);
        // A replica set name is required only for MULTI with a non-empty name. The driver then
        // accepts only members of that set.
        if (config.getTopology() == ConnectionTopology.MULTI && !config.getReplicaSetName().isEmpty()) {
            builder.requiredReplicaSetName(config.getReplicaSetName());
        }
        if (config.isSslEnabled()) {
            builder.sslEnabled(true);
            // Without a client certificate, or with an empty path, TLS uses the driver's default
            // SSL context.
            if (config.isClientCertEnabled() && !Strings.isNullOrEmpty(config.getClientCertPath())) {
                builder.sslContext(clientCertContext(config));
            }
        }
        return builder.build();
    }

    /** TLS with the client certificate of a PKCS#12 file. */
    private static SSLContext clientCertContext(ConnectionConfig config) throws GeneralSecurityException, IOException {
        // The same password opens the PKCS#12 file and unlocks its private key.
        char[] password = config.getCertPasswordField().get();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(config.getClientCertPath())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source make SSLContext fall back to its defaults, so
        // server certificates are checked against the JVM's default trust store.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * An empty user name means no credential, so the client connects unauthenticated. NORMAL
     * authenticates against the config database, or "admin" when that is empty. LDAP uses PLAIN
     * against "$external". Any other mode also gives no credential. A null password becomes an
     * empty array.
     */
    private static MongoCredential credential(ConnectionConfig config) {
        String user = config.getUserName();
        if (user.isEmpty()) {
            return null;
        }
        char[] password = config.getPasswordField().get();
        switch (config.getAuthMode()) {
        case NORMAL:
            return MongoCredential.createCredential(user, Strings.isNullOrEmpty(config.getDatabase()) ? "admin" : config.getDatabase(),
                    password == null ? new char[0] : password);
        case LDAP:
            return MongoCredential.createPlainCredential(user, "$external", password == null ? new char[0] : password);
        default:
            return null;
        }
    }

    /** All database names, or the authentication database when listing them is not allowed. */
    static List<String> databaseNames(MongoClient client, ConnectionConfig config) {
        List<String> names = new ArrayList<>();
        try {
            // Only a MongoCommandException, such as a refused listDatabases, falls back to the
            // configured database alone. Any other exception propagates to the caller.
            client.listDatabaseNames().into(names);
        } catch (com.mongodb.MongoCommandException e) {
            Logger.warn("listDatabases refused: {}", e.getErrorMessage());
            names.add(config.getDatabase());
        }
        return names;
    }

    @Override
    public boolean checkConnection(MongoConnection connection, boolean throwOnFailure) throws ConnectionException {
        // A null or closed connection is treated like a failed ping. throwOnFailure chooses
        // between returning false and throwing a ConnectionException that wraps the cause.
        try {
            if (connection == null || !connection.isConnected()) {
                throw new IllegalStateException("not connected");
            }
            connection.getClient().getDatabase("admin").runCommand(new Document("ping", 1));
            return true;
        } catch (RuntimeException e) {
            if (throwOnFailure) {
                throw new ConnectionException("Connection " + connection + " is not alive", e);
            }
            return false;
        }
    }

    @Override
    public void close(MongoConnection connection) {
        // The connection is marked closed first, so isConnected is false before the client goes
        // away. A tunnel close failure is only logged and never escapes close.
        connection.markClosed();
        if (connection.getClient() != null) {
            connection.getClient().close();
        }
        if (connection.getTunnel() != null) {
            try {
                connection.getTunnel().close();
            } catch (Exception e) {
                Logger.warn(e, "closing the SSH tunnel failed");
            }
        }
    }

    @Override
    public ConnectionConfig parseConfig(String uri) {
        ConnectionString cs;
        try {
            cs = new ConnectionString(uri.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        ConnectionConfig config = new ConnectionConfig();
        // The config name is the host list joined with commas.
        config.setName(String.join(",", cs.getHosts()));
        if (cs.getHosts().size() == 1 && cs.getRequiredReplicaSetName() == null) {
            ServerAddress address = new ServerAddress(cs.getHosts().get(0));
            config.setHost(address.getHost());
            config.setPort(address.getPort());
        } else {
            config.setTopology(ConnectionTopology.MULTI);
            config.setSeedServers(cs.getHosts());
            config.setReplicaSetName(cs.getRequiredReplicaSetName());
        }
        MongoCredential credential = cs.getCredential();
        if (credential != null) {
            // The PLAIN mechanism is read as LDAP. Its source is "$external", so the config
            // database is left unchanged in that case.
            boolean ldap = "PLAIN".equals(credential.getMechanism());
            config.setAuthMode(ldap ? AuthMode.LDAP : AuthMode.NORMAL);
            config.setUserName(credential.getUserName());
            config.setDatabase(ldap ? config.getDatabase() : credential.getSource());
            config.setPassword(credential.getPassword(), false);
        }
        // getSslEnabled is null when the string has no ssl option, and that counts as false.
        config.setSslEnabled(Boolean.TRUE.equals(cs.getSslEnabled()));
        return config;
    }

    @Override
    public List<ConnectionConfig> parseConfigs(String text) {
        List<ConnectionConfig> configs = new ArrayList<>();
        // \R splits on any line break. Blank lines and lines that do not parse are skipped without
        // notice.
        for (String line : text.split("\\R")) {
            ConnectionConfig config = line.isBlank() ? null : parseConfig(line);
            if (config != null) {
                configs.add(config);
            }
        }
        return configs;
    }

    /**
     * withPlaceholders writes "&lt;password&gt;" where a password goes, withHidden the password
     * itself; pathDatabase (may be null) is the database of the path.
     */
    @Override
    public String formatUri(ConnectionConfig config, boolean withPlaceholders, boolean withHidden, String pathDatabase) {
        StringBuilder sb = new StringBuilder("mongodb://");
        if (config.getAuthMode() != AuthMode.NONE && !config.getUserName().isEmpty()) {
            sb.append(encode(config.getUserName()));
            if (withHidden && config.hasPassword()) {
                sb.append(':').append(encode(new String(config.getPasswordField().get())));
            } else if (withPlaceholders) {
                sb.append(":<password>");
            }
            sb.append('@');
        }
        sb.append(config.getServer()).append('/').append(Strings.nullToEmpty(pathDatabase));
        List<String> params = new ArrayList<>();
        if (config.getAuthMode() == AuthMode.NORMAL) {
            params.add("authSource=" + encode(config.getDatabase()));
        } else if (config.getAuthMode() == AuthMode.LDAP) {
            params.add("authMechanism=PLAIN");
            // "%24" is the percent-encoded '$' of "$external".
            params.add("authSource=%24external");
        }
        if (config.getTopology() == ConnectionTopology.MULTI && !config.getReplicaSetName().isEmpty()) {
            params.add("replicaSet=" + encode(config.getReplicaSetName()));
        }
        if (config.isSslEnabled()) {
            params.add("ssl=true");
        }
        if (!params.isEmpty()) {
            sb.append('?').append(String.join("&", params));
        }
        return sb.toString();
    }

    @Override
    public String formatList(Collection configs, boolean withPlaceholders, boolean withHidden) {
        // The collection is raw, so each element is cast to ConnectionConfig. Each URI is
        // formatted without a path database, one per line.
        return (String)configs.stream()
                .map(c -> formatUri((ConnectionConfig)c, withPlaceholders, withHidden, null))
                .collect(Collectors.joining("\n"));
    }

    /**
     * URLEncoder does form encoding and turns a space into '+'. Replacing that with "%20" keeps
     * the result valid in a URI, e.g. "a b" becomes "a%20b". A literal '+' has already become
     * "%2B", so the replace leaves it alone.
     */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
