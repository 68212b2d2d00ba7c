/*
 * Writes a Binary or raw byte array as an extended JSON object holding the base64 payload and the
 * subtype as two lowercase hex digits.
 */
package t3.utils.json.bson;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.ExportFieldMode;

class BinaryJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        byte type = 0;
        byte[] data = null;
        if (obj instanceof Binary) {
            Binary b = (Binary) obj;
            data = b.getData();
            type = b.getType();
        } else if (obj instanceof byte[]) {
            data = (byte[]) obj;
            type = 0;
        }

        this.append(out, "{ \"$binary\" : \"");
        // An object that is neither Binary nor byte[] leaves data null, which gives an empty
        // payload and subtype "00".
        if (null != data) {
            this.append(out, BaseEncoding.base64().encode(data));
        }

        this.append(out, "\", \"$type\" : \"");
        // subtype as two hex digits
        this.append(out, String.format("0x%2s", Integer.toHexString(type & 0xFF)).replace(' ', '0').substring(2));
        // The subtype is padded to two digits: type 5 gives "5", then "0x 5", "0x05" and finally
        // "05", while a stored -128 becomes 128 and then "80".
        this.append(out, "\" }");
    }
}
