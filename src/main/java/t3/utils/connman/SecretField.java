package t3.utils.connman;

/**
 * A password of a config. The value goes into the store file only when it is to be kept; a secret
 * that is set but not kept has to be asked for on connect, and then the field is not empty.
 */
public class SecretField {

    private transient char[] value = null;
    private char[] keptValue = null;
    private boolean defined = false;

    public SecretField() {
    }

    public SecretField(SecretField other) {
        value = other.value == null ? null : other.value.clone();
        keptValue = other.keptValue == null ? null : other.keptValue.clone();
        defined = other.defined;
    }

    /**
     * A null or empty value clears the secret.
     */
    public void set(char[] chars, boolean keep) {
        defined = chars != null && chars.length > 0;
        value = defined ? chars.clone() : null;
        keptValue = defined && keep ? chars.clone() : null;
    }

    public char[] get() {
        return value != null ? value : keptValue;
    }

    public boolean isKept() {
        return keptValue != null;
    }

    public boolean hasValue() {
        char[] v = get();
        return v != null && v.length > 0;
    }

    /**
     * True when nothing is missing: the secret is not used, or its value is known.
     */
    public boolean isEmpty() {
        return !defined || hasValue();
    }

    /**
     * Marks the secret as used without a value, so connecting asks for it.
     */
    public void require() {
        defined = true;
    }
}
