/*
 * Copies any java.util.List into a new BasicBSONList and passes the copy to the BSON list writer.
 * Both list kinds therefore share one output form, and the caller's list is only read.
 */
package t3.utils.json.bson;

import java.util.List;

import org.bson.types.BasicBSONList;

import app.utils.ExportFieldMode;

/**
 * A plain list, written like a BSON list.
 */
class ListSerializer extends BsonListSerializer {

    ListSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final BasicBSONList list = new BasicBSONList();
        list.addAll((List) obj);
        super.write(list, out, ctx);
    }
}
