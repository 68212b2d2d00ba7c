/*
 * Writes a DBRef in shell form DBRef(collection, id), or DBRef(collection, id, database) when a
 * database is named. Each argument is written by the shared serializer, and the whole call is
 * enclosed by beginInline and endInline.
 */
package t3.utils.json.bson;

import com.mongodb.DBRef;

import app.utils.ExportFieldMode;

class DBRefSerializer extends ContainerSerializer {

    DBRefSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.beginInline();
        DBRef ref = (DBRef) obj;
        this.append(out, "DBRef(");
        this.serializer.write(ref.getCollectionName(), out, ctx);
        this.append(out, ", ");
        this.serializer.write(ref.getId(), out, ctx);
        if (ref.getDatabaseName() != null) {
            this.append(out, ", ");
            this.serializer.write(ref.getDatabaseName(), out, ctx);
        }

        this.append(out, ")");
        this.endInline();
    }
}
