package t3.utils.connman;

/**
 * How a connect was started. CONNECT and DIRECT_CONNECT put the config first in the recent list;
 * TEST is the editor's connection test.
 */
public enum ConnectMode {
    CONNECT,
    DIRECT_CONNECT,
    TEST
}
