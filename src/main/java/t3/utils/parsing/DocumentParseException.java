package t3.utils.parsing;

/**
 * A document text could not be parsed; the position is the index of the offending character.
 */
public class DocumentParseException extends Exception {
    private final int position;

    public DocumentParseException(String message, int position) {
        super(message);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
