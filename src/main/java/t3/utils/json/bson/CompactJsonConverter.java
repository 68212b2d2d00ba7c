/*
 * Converts a value to text with a registry from createCompactSerializer and returns that text with
 * the binaries list the serializer's settings hold after the write. The one-argument form uses
 * mode NONE.
 */
package t3.utils.json.bson;

import java.util.ArrayList;

import app.utils.ConvertResult;
import app.utils.ExportFieldMode;
import app.utils.JsonConverter;

public class CompactJsonConverter implements JsonConverter {

    @Override
    public ConvertResult convert(final Object value) {
        return this.convert(value, ExportFieldMode.NONE);
    }

    @Override
    public ConvertResult convert(final Object value, final ExportFieldMode contextHint) {
        StringBuilder text = new StringBuilder();
        // Each call builds its own registry, so the lookup cache that registry fills is not shared
        // between conversions.
        JsonSerializer ser = SerializerFactory.createCompactSerializer();
        ser.write(value, text, contextHint);
        ArrayList binaries = ser.getSettings().getBinaries();
        ConvertResult result = new ConvertResult();
        result.text = text.toString();
        result.binaries = binaries;
        return result;
    }
}
