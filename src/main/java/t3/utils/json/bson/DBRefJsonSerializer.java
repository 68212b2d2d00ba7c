/*
 * Writes a DBRef as an extended JSON object with "$ref" and "$id", adding "$db" only when the
 * reference names a database. Each value goes through the shared serializer, so an ObjectId id
 * takes that registry's ObjectId form.
 */
package t3.utils.json.bson;

import com.mongodb.DBRef;

import app.utils.ExportFieldMode;

class DBRefJsonSerializer extends ContainerSerializer {

    DBRefJsonSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        DBRef ref = (DBRef) obj;
        this.append(out, "{ \"$ref\" : ");
        this.serializer.write(ref.getCollectionName(), out, ctx);
        this.append(out, ", \"$id\" : ");
        this.serializer.write(ref.getId(), out, ctx);
        if (ref.getDatabaseName() != null) {
            this.append(out, ", \"$db\" : ");
            this.serializer.write(ref.getDatabaseName(), out, ctx);
        }

        this.append(out, " }");
    }
}
