/*
 * Implemented by the registry and every per-type serializer, write appends a value's text to out
 * under a field mode, which lets containers hand nested values back to the registry.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.mongo.json.settings.SerializerSettings;

public interface JsonSerializer {

    void write(Object val, StringBuilder out, ExportFieldMode ctx);

    String serialize(Object val);

    void setSettings(SerializerSettings settings);

    SerializerSettings getSettings();
}
