package t3.utils.mongo.json.types;

import org.bson.types.Binary;

/**
 * Binary data of subtype 0 given as a plain byte array.
 */
public class BinaryWrapper extends Binary {

    public BinaryWrapper(byte[] data) {
        super(data);
    }
}
