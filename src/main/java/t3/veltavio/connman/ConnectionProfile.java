/*
 * Keeps a connection profile's settings in fields that XStream writes under the short aliases
 * given in the annotations, and converts between those fields and a ConnectionProfileDto. The DTO
 * constructor fills every field from the DTO's getters, and createDto hands the same fields back
 * through its setters. The enabled flag is not part of that exchange: the constructor forces it to
 * true and createDto never passes it on.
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

public class ConnectionProfile
    implements ConnectionProfileSource
{
    /**
     * Stays null for a profile made with the no-arg constructor until XStream or the DTO
     * constructor assigns it.
     */
    @XStreamAlias( "WB" )
    private UUID connectionGuid = null;

    @XStreamAlias( "XS" )
    private String name = "";

    @XStreamAlias( "userName" )
    private String userName = "";

    @XStreamAlias( "XT" )
    private AdvancedSettings advancedSettings = new AdvancedSettings();

    @XStreamAlias( "XU" )
    private boolean enabled = false;

    @XStreamAlias( "XV" )
    private ProxySettings proxySettings = new ProxySettings();

    /**
     * A profile made with the no-arg constructor gets a fresh random UUID; the DTO constructor
     * replaces it with the DTO's value.
     */
    @XStreamAlias( "XW" )
    private UUID serverUuid = UUID.randomUUID();

    /**
     * Raw List defaulting to Collections.emptyList(), which is immutable, so adding to the default
     * list throws UnsupportedOperationException; callers must replace the list instead.
     */
    @XStreamAlias( "XX" )
    private List entries = Collections.emptyList();

    @XStreamAlias( "NH" )
    private SqlFormat sqlFormat;

    @XStreamAlias( "database" )
    private String database = "";

    @XStreamAlias( "serviceName" )
    private String serviceName = "";

    /**
     * XStreamOmitField keeps this field out of serialization, so its alias never appears in stored
     * XML.
     */
    @XStreamOmitField
    @XStreamAlias( "Og" )
    private int unused;

    public ConnectionProfile()
    {
    }

    /**
     * The stored form of a profile; the password is not part of it.
     */
    public ConnectionProfile( final ConnectionProfileDto dto )
    {
        this.connectionGuid = dto.getId();
        this.name = dto.getName();
        this.userName = dto.getUserName();
        this.advancedSettings = dto.getAdvancedSettings();
        // The DTO carries no enabled flag, so every profile built from a DTO starts enabled,
        // whatever was stored before.
        this.enabled = true;
        this.proxySettings = dto.getProxySettings();
        this.serverUuid = dto.getServerUuid();
        this.entries = dto.getEntries();
        this.sqlFormat = dto.getSqlFormat();
        this.database = dto.getDatabase();
        this.serviceName = dto.getServiceName();
    }

    @Override
    public ConnectionProfileDto createDto()
    {
        // Each field except enabled and unused is handed over; a round trip through the DTO
        // constructor and createDto therefore always ends with enabled set to true.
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
