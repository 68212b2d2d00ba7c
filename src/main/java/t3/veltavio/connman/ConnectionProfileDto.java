/*
 * Holds the editable fields of a SQL connection profile behind ConnectionDefinition. The id is
 * created on the first getId when none is set, setEntries stores a copy of the server list, and
 * the transient password is left out of Java serialization. getDisplayName and toString build a
 * one-line label from the name, the user and the first server entry. The label also shows the
 * database or, for Oracle formats, the service name.
 */
package t3.veltavio.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.veltavio.SqlFormat;
import t3.utils.connman.ConnectionDefinition;
import t3.utils.proxy.ProxySettings;
import t3.utils.settings.AdvancedSettings;

/**
 * A SQL connection profile in use. The entries are the servers as "host" or "host:port"; the
 * password is only held for the connection being opened and is never stored.
 */
public class ConnectionProfileDto
    implements ConnectionDefinition
{
    private UUID connectionGuid;
    private String name = "";
    private String userName = "";
    /**
     * Java serialization skips transient fields; JdbcConnectionProvider sends the password only
     * when it is not null.
     */
    private transient String password;
    private AdvancedSettings advancedSettings = new AdvancedSettings();
    private ProxySettings proxySettings = new ProxySettings();
    /**
     * Each instance gets its own random id unless setServerUuid replaces it.
     */
    private UUID serverUuid = UUID.randomUUID();
    /**
     * A raw list of server entries; URLs, the dialog and labels use only the first entry.
     */
    private List entries = new ArrayList();
    /**
     * Package-private, so classes in this package can set it directly. Null means no type chosen:
     * the dialog then selects the first SqlFormat, and the label treats it as not Oracle.
     */
    SqlFormat sqlFormat;
    private String database = "";
    private String serviceName = "";

    /**
     * Profiles stored without an id get one here, so that settings kept per profile find it again.
     */
    @Override
    public UUID getId()
    {
        // The id is replaced only when null, so later calls return the same value until
        // setConnectionGuid changes it.
        if ( connectionGuid == null )
        {
            connectionGuid = UUID.randomUUID();
        }
        return connectionGuid;
    }

    public void setConnectionGuid( UUID connectionGuid )
    {
        this.connectionGuid = connectionGuid;
    }

    /**
     * The profile a connection was opened from.
     */
    public ConnectionProfileDto getProfile()
    {
        return this;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * The name, with the user, the first server and the database when details are asked for.
     */
    public String getDisplayName( boolean details )
    {
        if ( !details )
        {
            return name;
        }
        // Example: name "dev", user "sa", entries ["db1:1433"] and database "sales" give "dev
        // (sa@db1:1433/sales)". With no user and no database the label is "dev (db1:1433)".
        String server = entries.isEmpty() ? "" : String.valueOf( entries.get( 0 ) );
        String db = sqlFormat != null && sqlFormat.isOracle() ? serviceName : database;
        // userName and the chosen database or service name must be non-null here, since isEmpty is
        // called on them.
        return name + " (" + ( userName.isEmpty() ? "" : userName + "@" ) + server + ( db.isEmpty() ? "" : "/" + db ) + ")";
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    @Override
    public Object getSettings()
    {
        // getSettings returns the same AdvancedSettings object as getAdvancedSettings, typed as
        // Object for the interface.
        return advancedSettings;
    }

    public AdvancedSettings getAdvancedSettings()
    {
        return advancedSettings;
    }

    public void setAdvancedSettings( AdvancedSettings advancedSettings )
    {
        this.advancedSettings = advancedSettings;
    }

    public ProxySettings getProxySettings()
    {
        return proxySettings;
    }

    public void setProxySettings( ProxySettings proxySettings )
    {
        this.proxySettings = proxySettings;
    }

    public UUID getServerUuid()
    {
        return serverUuid;
    }

    public void setServerUuid( UUID serverUuid )
    {
        this.serverUuid = serverUuid;
    }

    public List getEntries()
    {
        return entries;
    }

    public void setEntries( List entries )
    {
        // The copy keeps later changes to the caller's list from reaching the profile. getEntries,
        // by contrast, returns the internal list itself.
        this.entries = new ArrayList( entries );
    }

    public SqlFormat getSqlFormat()
    {
        return sqlFormat;
    }

    public void setSqlFormat( SqlFormat sqlFormat )
    {
        this.sqlFormat = sqlFormat;
    }

    public String getDatabase()
    {
        return database;
    }

    public void setDatabase( String database )
    {
        this.database = database;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName( String serviceName )
    {
        this.serviceName = serviceName;
    }

    @Override
    public String toString()
    {
        return getDisplayName( true );
    }
}
