/*
 * Exposes a value as raw, text, number and date forms; each non-raw getter defaults to its raw
 * counterpart.
 */
package app.veltavio;

public interface ValueSource {


    Object getRawValue();

    default Object getValue() {
        return getRawValue();
    }

    Object getRawText();

    default Object getText() {
        return getRawText();
    }

    Object getRawNumber();

    default Object getNumber() {
        return getRawNumber();
    }

    Object getRawDate();

    default Object getDate() {
        return getRawDate();
    }
}
