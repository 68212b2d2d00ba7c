/*
 * Holds the same profile fields as ConnectionProfile under different XStream aliases and turns
 * them into a ConnectionProfileDto. It has no DTO constructor, so its fields come only from the
 * initializers or from XStream. createDto passes on every field except enabled and unused.
 */
package t3.veltavio.connman;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.veltavio.SqlFormat;
import t3.utils.proxy.ProxySettings;
import t3.utils.settings.AdvancedSettings;

public class ConnectionProfileAlt
    implements ConnectionProfileSource
{
    /**
     * The aliases differ from ConnectionProfile's except for userName, database and serviceName,
     * so the two classes use mostly different element names in XML.
     */
    @XStreamAlias( "WP" )
    private UUID connectionGuid = null;

    @XStreamAlias( "Yt" )
    private String name = "";

    @XStreamAlias( "userName" )
    private String userName = "";

    @XStreamAlias( "Yu" )
    private AdvancedSettings advancedSettings = new AdvancedSettings();

    @XStreamAlias( "Yv" )
    private boolean enabled = false;

    @XStreamAlias( "Yw" )
    private ProxySettings proxySettings = new ProxySettings();

    /**
     * Each instance made by the constructor gets its own random UUID.
     */
    @XStreamAlias( "Yx" )
    private UUID serverUuid = UUID.randomUUID();

    /**
     * Immutable empty default; replace the list rather than add to it.
     */
    @XStreamAlias( "Yy" )
    private List entries = Collections.emptyList();

    @XStreamAlias( "NK" )
    private SqlFormat sqlFormat;

    @XStreamAlias( "database" )
    private String database = "";

    @XStreamAlias( "serviceName" )
    private String serviceName = "";

    /**
     * Excluded from serialization by XStreamOmitField, so its alias is never written.
     */
    @XStreamOmitField
    @XStreamAlias( "Oj" )
    private int unused;

    @Override
    public ConnectionProfileDto createDto()
    {
        // The enabled flag is not transferred, so the DTO never learns whether this profile was
        // enabled.
        final ConnectionProfileDto dto = new ConnectionProfileDto();
        dto.setServiceName( this.serviceName );
        dto.setDatabase( this.database );
        dto.setSqlFormat( this.sqlFormat );
        dto.setEntries( this.entries );
        dto.setServerUuid( this.serverUuid );
        dto.setAdvancedSettings( this.advancedSettings );
        dto.setUserName( this.userName );
        dto.setName( this.name );
        dto.setConnectionGuid( this.connectionGuid );
        dto.setProxySettings( this.proxySettings );
        return dto;
    }
}
