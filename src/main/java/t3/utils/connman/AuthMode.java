package t3.utils.connman;

/**
 * NORMAL is user/password against a database (SCRAM); LDAP sends the password to $external (PLAIN).
 */
public enum AuthMode {
    NONE,
    NORMAL,
    LDAP
}
