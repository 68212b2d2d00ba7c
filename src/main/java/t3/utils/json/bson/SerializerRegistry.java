/*
 * Dispatches each value to the serializer registered for its class, trying the exact class, then
 * superclasses below Object, then registered interfaces. Every indirect match is cached under the
 * value's own class, so later lookups hit at once. A byte[] with no match falls back to the
 * BinaryWrapper entry.
 */
package t3.utils.json.bson;

import java.util.HashMap;
import java.util.Map;

import app.utils.ExportFieldMode;
import t3.utils.mongo.json.types.BinaryWrapper;

public class SerializerRegistry extends BaseSerializer {
    private Map serializers = new HashMap(10);

    public SerializerRegistry() {
        // HashMap allows a null key, so a null value finds NullSerializer through the same get as
        // any class.
        this.serializers.put(null, new NullSerializer(this));
    }

    public void registerSerializer(final Class cls, final JsonSerializer ser) {
        ser.setSettings(this.getSettings());
        this.serializers.put(cls, ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        JsonSerializer ser = this.findSerializer(obj);
        if (ser == null && obj.getClass().isArray() && obj instanceof byte[]) {
            ser = (JsonSerializer) this.serializers.get(BinaryWrapper.class);
        }

        if (ser == null) {
            // An unmatched type writes a quoted placeholder, (cannot serialize type class ...), in
            // place of a value instead of failing.
            append(out, "\"(cannot serialize type " + obj.getClass() + ")\"");
        } else {
            ser.write(obj, out, ctx);
        }
    }

    private JsonSerializer findSerializer(final Object obj) {
        Class clss = null;
        if (obj != null) {
            clss = obj.getClass();
        }

        JsonSerializer ser;
        do {
            ser = (JsonSerializer) this.serializers.get(clss);
            if (ser != null) {
                if (obj != null && clss != obj.getClass()) {
                    this.serializers.put(obj.getClass(), ser);
                }

                return ser;
            }

            // The walk stops before Object, so an Object entry would match only plain Object
            // instances, checked on the first get.
            clss = clss.getSuperclass();
        } while (clss != null && clss != Object.class);

        // no class in the hierarchy is registered: try the registered interfaces
        for (Object item : this.serializers.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Class key = (Class) entry.getKey();
            if (key != null && key.isInterface() && key.isInstance(obj)) {
                JsonSerializer found = (JsonSerializer) entry.getValue();
                this.serializers.put(obj.getClass(), found);
                return found;
            }
        }

        return null;
    }
}
