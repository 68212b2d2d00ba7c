/*
 * Holds one connection's editable properties, with defaults for a local standalone server without
 * authentication, TLS or SSH. The four secrets are SecretField objects that change through
 * set(chars, store). copyFrom and the copy constructor produce copies that share neither the seed
 * list nor any secret object with their source. getServer and toDisplayString build the address
 * shown to users from the topology.
 */
package t3.utils.connman;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.graphics.RGB;

import com.google.common.base.Strings;

/**
 * A stored MongoDB connection: servers, topology, authentication, TLS and SSH tunnel.
 */
public class ConnectionConfig implements ConnectionDefinition {

    /**
     * Each new instance gets a random id; the copy constructor overwrites it, so a copy keeps the
     * id of its source.
     */
    private UUID id = UUID.randomUUID();
    private String name = "New Connection";
    private ConnectionTopology topology = ConnectionTopology.SINGLE;
    private String host = "localhost";
    private int port = 27017;
    private List<String> seedServers = new ArrayList<>();
    private String replicaSetName = "";
    private AuthMode authMode = AuthMode.NONE;
    private String userName = "";
    private String database = "admin";
    private SecretField password = new SecretField();
    private boolean sslEnabled = false;
    private boolean clientCertEnabled = false;
    private String clientCertPath = "";
    private SecretField certPassword = new SecretField();
    private boolean sshEnabled = false;
    private String sshHost = "";
    private int sshPort = 22;
    private String sshUser = "";
    private SshAuthType sshAuthType = SshAuthType.PASSWORD;
    private SecretField sshPassword = new SecretField();
    private String sshKeyPath = "";
    private SecretField sshPassphrase = new SecretField();
    /**
     * Null means no color has been chosen.
     */
    private RGB color = null;
    /**
     * Settings start out set, but setSettings can store null, so getSettings recreates them when
     * needed.
     */
    private ConnectionSettings settings = new ConnectionSettings();

    public ConnectionConfig() {
    }

    /**
     * A copy with the same id and fresh settings.
     */
    public ConnectionConfig(ConnectionConfig other) {
        // copyFrom runs first and the id is assigned afterwards. Settings are not copied, so the
        // copy keeps the fresh ConnectionSettings from its field initializer.
        copyFrom(other);
        this.id = other.id;
    }

    /**
     * Takes every property but the id and the settings.
     */
    public void copyFrom(ConnectionConfig o) {
        name = o.name;
        topology = o.topology;
        host = o.host;
        port = o.port;
        // The seed list and each SecretField are rebuilt, so editing the copy's seeds or secrets
        // leaves the source unchanged. All other fields are assigned directly.
        seedServers = new ArrayList<>(o.seedServers);
        replicaSetName = o.replicaSetName;
        authMode = o.authMode;
        userName = o.userName;
        database = o.database;
        password = new SecretField(o.password);
        sslEnabled = o.sslEnabled;
        clientCertEnabled = o.clientCertEnabled;
        clientCertPath = o.clientCertPath;
        certPassword = new SecretField(o.certPassword);
        sshEnabled = o.sshEnabled;
        sshHost = o.sshHost;
        sshPort = o.sshPort;
        sshUser = o.sshUser;
        sshAuthType = o.sshAuthType;
        sshPassword = new SecretField(o.sshPassword);
        sshKeyPath = o.sshKeyPath;
        sshPassphrase = new SecretField(o.sshPassphrase);
        color = o.color;
    }

    /**
     * LDAP authentication is a MongoDB Enterprise feature and needs the enterprise licence.
     */
    public boolean requiresLicense() {
        return authMode == AuthMode.LDAP;
    }

    @Override
    public UUID getId() { return id; }
    public void setId(UUID id) { this.id = id; }
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ConnectionTopology getTopology() { return topology; }
    public void setTopology(ConnectionTopology topology) { this.topology = topology; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    /** "host:port" entries of a replica set. */
    public List<String> getSeedServers() { return seedServers; }
    /**
     * The setter copies the list it is given, but getSeedServers returns the stored list itself,
     * so callers can change the seeds through it.
     */
    public void setSeedServers(List<String> servers) { this.seedServers = new ArrayList<>(servers); }
    /**
     * Both getReplicaSetName and getUserName turn null into an empty string. Callers such as
     * toDisplayString can therefore call isEmpty without a null check.
     */
    public String getReplicaSetName() { return Strings.nullToEmpty(replicaSetName); }
    public void setReplicaSetName(String replicaSetName) { this.replicaSetName = replicaSetName; }
    public AuthMode getAuthMode() { return authMode; }
    public void setAuthMode(AuthMode authMode) { this.authMode = authMode; }
    public String getUserName() { return Strings.nullToEmpty(userName); }
    public void setUserName(String userName) { this.userName = userName; }
    /** The authentication database. */
    public String getDatabase() { return database; }
    public void setDatabase(String database) { this.database = database; }
    public SecretField getPasswordField() { return password; }
    public void setPassword(char[] chars, boolean store) { password.set(chars, store); }
    public boolean hasPassword() { return password.hasValue(); }
    public boolean isSslEnabled() { return sslEnabled; }
    public void setSslEnabled(boolean sslEnabled) { this.sslEnabled = sslEnabled; }
    public boolean isClientCertEnabled() { return clientCertEnabled; }
    public void setClientCertEnabled(boolean enabled) { this.clientCertEnabled = enabled; }
    public String getClientCertPath() { return clientCertPath; }
    public void setClientCertPath(String path) { this.clientCertPath = path; }
    public SecretField getCertPasswordField() { return certPassword; }
    public void setCertPassword(char[] chars, boolean store) { certPassword.set(chars, store); }
    public boolean isSshEnabled() { return sshEnabled; }
    public void setSshEnabled(boolean sshEnabled) { this.sshEnabled = sshEnabled; }
    public String getSshServer() { return sshHost; }
    public void setSshServer(String sshHost) { this.sshHost = sshHost; }
    public int getSshPort() { return sshPort; }
    public void setSshPort(int sshPort) { this.sshPort = sshPort; }
    public String getSshUser() { return sshUser; }
    public void setSshUser(String sshUser) { this.sshUser = sshUser; }
    public SshAuthType getSshAuthType() { return sshAuthType; }
    public void setSshAuthType(SshAuthType type) { this.sshAuthType = type; }
    public SecretField getSshPasswordField() { return sshPassword; }
    public void setSshPassword(char[] chars, boolean store) { sshPassword.set(chars, store); }
    public String getSshKeyPath() { return sshKeyPath; }
    public void setSshKeyPath(String path) { this.sshKeyPath = path; }
    /**
     * True only when a path is set and, at call time, names an existing regular file; a missing
     * file or a directory gives false.
     */
    public boolean hasPrivateKey() { return !Strings.isNullOrEmpty(sshKeyPath) && new File(sshKeyPath).isFile(); }
    public SecretField getSshPassphraseField() { return sshPassphrase; }
    public void setSshKeyPassphrase(char[] chars, boolean store) { sshPassphrase.set(chars, store); }
    public RGB getColor() { return color; }
    public void setColor(RGB color) { this.color = color; }

    @Override
    public ConnectionSettings getSettings() {
        // The lazy creation covers a null stored through setSettings, so this getter never returns
        // null.
        if (settings == null) {
            settings = new ConnectionSettings();
        }
        return settings;
    }

    public void setSettings(ConnectionSettings settings) { this.settings = settings; }

    /**
     * Returns the same object that getSettings returns.
     */
    public ConnectionSettings getColorSwatch() { return getSettings(); }

    /**
     * "host:port" of a single server, or the seed servers joined with commas.
     */
    public String getServer() {
        // MULTI ignores host and port: the seeds ["a:27017","b:27018"] give "a:27017,b:27018", and
        // an empty seed list gives "". Any other topology gives host:port, which is
        // "localhost:27017" with the defaults.
        if (topology == ConnectionTopology.MULTI) {
            return String.join(",", seedServers);
        }
        return host + ":" + port;
    }

    public String toDisplayString(boolean withUser) {
        // The user prefix appears only when it is asked for, auth is not NONE and the user name is
        // not empty. For example, name "Prod" with user "reader", NORMAL auth and server db1:27017
        // gives "Prod (reader@db1:27017)".
        String user = withUser && authMode != AuthMode.NONE && !getUserName().isEmpty() ? getUserName() + "@" : "";
        return name + " (" + user + getServer() + ")";
    }

    @Override
    public String toString() {
        // Leaves out the user, so the defaults read "New Connection (localhost:27017)".
        return toDisplayString(false);
    }
}
