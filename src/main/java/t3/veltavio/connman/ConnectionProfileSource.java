package t3.veltavio.connman;

/**
 * A stored form of a SQL connection profile.
 */
public interface ConnectionProfileSource
{
    ConnectionProfileDto createDto();
}
