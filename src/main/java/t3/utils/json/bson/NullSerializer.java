/*
 * Writes the literal null. The registry maps the null key to this serializer, so a null value
 * needs no class lookup.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

class NullSerializer extends BaseSerializer {

    final SerializerRegistry registry;

    NullSerializer(final SerializerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        append(out, "null");
    }
}
