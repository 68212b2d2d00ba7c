package t3.utils.document;

/**
 * Several values shown together, held as an anonymous array and written as that array's elements.
 */
public class DocumentValue {
    private final ArrayField array;

    public DocumentValue(ArrayField array) {
        this.array = array;
    }

    public ArrayField getArray() {
        return array;
    }
}
