/*
 * How an SSH login authenticates: by password or by private key.
 */
package t3.utils.connman;

public enum SshAuthType {
    PASSWORD,
    PRIVATE_KEY
}
