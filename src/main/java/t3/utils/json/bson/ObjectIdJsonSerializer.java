/*
 * Casts the value to ObjectId and writes its hex string quoted inside $oid. A value of any other
 * type fails the cast.
 */
package t3.utils.json.bson;

import org.bson.types.ObjectId;

import app.utils.ExportFieldMode;

/**
 * $oid form.
 */
class ObjectIdJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$oid\" : \"" + ((ObjectId) obj).toHexString() + "\" }");
    }
}
