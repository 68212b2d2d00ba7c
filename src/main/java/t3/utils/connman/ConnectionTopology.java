package t3.utils.connman;

/**
 * SINGLE talks to one server directly; MULTI is a replica set reached through its seed servers.
 */
public enum ConnectionTopology {
    SINGLE,
    MULTI
}
