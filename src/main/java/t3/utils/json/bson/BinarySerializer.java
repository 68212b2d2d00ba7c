/*
 * Writes a Binary or raw byte array in shell form BinData(subtype, "base64"), shortening long
 * payloads when the caller asks for cut-off blobs.
 */
package t3.utils.json.bson;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.ExportFieldMode;

class BinarySerializer extends BaseSerializer {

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

        this.append(out, "BinData(");
        // Only PORTABLE mode writes arguments; any other mode yields the bare "BinData()".
        switch (this.getSettings().getOutputMode()) {
            case PORTABLE:
                // The subtype is written as unsigned decimal, so a stored -128 prints as 128.
                this.append(out, String.valueOf(type & 0xFF));
                this.append(out, ", \"");
                if (null != data) {
                    // With CUT_OFF_BINARY_BLOBS only the first 24 bytes are encoded: a 100-byte
                    // payload gives 32 base64 characters followed by ".. 76 more bytes". Payloads
                    // of 24 bytes or fewer are written whole.
                    if (ctx != ExportFieldMode.CUT_OFF_BINARY_BLOBS || data.length <= 24) {
                        this.append(out, BaseEncoding.base64().encode(data));
                    } else {
                        this.append(out, BaseEncoding.base64().encode(data, 0, 24));
                        this.append(out, ".. " + (data.length - 24) + " more bytes");
                    }
                }
                this.append(out, "\"");
                break;
            default:
                break;
        }

        this.append(out, ")");
    }
}
